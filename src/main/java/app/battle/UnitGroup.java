/*
 * Holds two opposing lists of linked battlers for a spawn area and runs an 80-tick cycle each time
 * advance() is called. Halfway through a cycle it flips phase and spaces out the front units. At
 * the end it drops members without flag 128, dissolves the group if either side is empty, spaces
 * the back units 40 further down and rolls each back unit's tier. SpawnArea.linkUnits fills the
 * lists; frontIds and backIds are filled by SpawnArea.load and resolved by rebuildGroupLists.
 */
package app.battle;

import app.game.MainGame;
import java.util.Vector;
import ralrarex.android.resource2.BitFlags;

public final class UnitGroup {
    public Vector frontUnits;
    public Vector backUnits;
    public int[] frontIds;
    public int[] backIds;
    /**
     * Only saved and loaded by SpawnArea.
     */
    public int spawnedCount;
    public MainGame game;
    private BattleField battle;
    public int tick;
    public int phase;
    public int cycleIndex;
    public int interval;

    public UnitGroup() {
        this.frontUnits = new Vector();
        this.backUnits = new Vector();
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.interval = 80;
    }

    /**
     * Returns true only in the tick where the group dissolves because one side is empty; otherwise
     * false.
     */
    public final boolean advance() {
        boolean back = true;
        ++this.tick;
        if (this.tick == this.interval / 2) {
            this.phase = 1 - this.phase;
            // 22 / size < 3 holds from 8 units up, which are spread over 10..32; fewer units are
            // placed 3 apart from 10, so 7 units end at 28.
            if (this.frontUnits.size() > 0 && 22 / this.frontUnits.size() < 3) {
                for(int i = 0; i < this.frontUnits.size(); ++i) {
                    Battler unit = (Battler)this.frontUnits.elementAt(i);
                    unit.layoutY = MathUtil.interpolateInt(i, 0, this.frontUnits.size(), 10, 32, true);
                }
            } else {
                for(int i = 0; i < this.frontUnits.size(); ++i) {
                    Battler unit = (Battler)this.frontUnits.elementAt(i);
                    unit.layoutY = 10 + i * 3;
                }
            }
        }

        if (this.tick >= this.interval) {
            this.tick = 0;
            // cycleIndex cycles 0, 1, 2; interval is reset to 80 at each cycle end.
            this.cycleIndex = (this.cycleIndex + 1) % 3;
            this.interval = 80;

            int i;
            // Walking backwards keeps removeElementAt from skipping the element after each removed
            // one.
            for(i = this.frontUnits.size() - 1; i >= 0; --i) {
                if (!BitFlags.has(((Battler)this.frontUnits.elementAt(i)).flags, 128)) {
                    this.frontUnits.removeElementAt(i);
                }
            }

            for(i = this.backUnits.size() - 1; i >= 0; --i) {
                if (!BitFlags.has(((Battler)this.backUnits.elementAt(i)).flags, 128)) {
                    this.backUnits.removeElementAt(i);
                }
            }

            // Remaining members lose flag 128 before the lists are cleared, so they are no longer
            // treated as linked.
            if (this.frontUnits.size() == 0 || this.backUnits.size() == 0) {
                if (this.frontUnits.size() > 0) {
                    for(i = 0; i < this.frontUnits.size(); ++i) {
                        Battler unit = (Battler)this.frontUnits.elementAt(i);
                        unit.flags = BitFlags.remove(unit.flags, 128);
                    }

                    this.frontUnits.removeAllElements();
                }

                if (this.backUnits.size() > 0) {
                    for(i = 0; i < this.backUnits.size(); ++i) {
                        Battler unit = (Battler)this.backUnits.elementAt(i);
                        unit.flags = BitFlags.remove(unit.flags, 128);
                    }

                    this.backUnits.removeAllElements();
                }

                return back;
            }

            if (this.backUnits.size() > 0 && 22 / this.backUnits.size() < 3) {
                for(i = 0; i < this.backUnits.size(); ++i) {
                    Battler unit = (Battler)this.backUnits.elementAt(i);
                    unit.layoutY = MathUtil.interpolateInt(i, 0, this.backUnits.size(), 10, 32, true) + 40;
                }
            } else {
                for(i = 0; i < this.backUnits.size(); ++i) {
                    Battler unit = (Battler)this.backUnits.elementAt(i);
                    unit.layoutY = 10 + i * 3 + 40;
                }
            }

            // A lone back unit keeps tier 0; otherwise tier is the first index whose threshold
            // exceeds a 0-99 roll, and stays 0 if none does.
            for(i = 0; i < this.backUnits.size(); ++i) {
                Battler unit = (Battler)this.backUnits.elementAt(i);
                unit.tier = 0;
                if (this.backUnits.size() != 1) {
                    int roll = MathUtil.randomIndex(100);
                    int t;
                    if (BitFlags.has(unit.flags, 16384)) {
                        for(t = 0; t < Battler.thresholdsAlt.length; ++t) {
                            if (roll < Battler.thresholdsAlt[t]) {
                                unit.tier = t;
                                break;
                            }
                        }
                    } else {
                        for(t = 0; t < Battler.thresholdsAlt.length; ++t) {
                            if (roll < Battler.thresholds[t]) {
                                unit.tier = t;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
