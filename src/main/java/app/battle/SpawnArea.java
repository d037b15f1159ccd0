/*
 * Runs one enemy spawn area on the battle map. createArea checks a grid position against zones and
 * existing areas, registers the area in MainGame.spawnAreas and, for type 0, spawns a rolled
 * number of enemies at once. update() is called each tick and drives a state machine: state 0
 * watches a type-0 area until its units are gone or it times out, state 3 keeps spawning from the
 * active Enemy's Facility until maxSpawns is reached, and state 1 waits until update() returns
 * true. Units are matched back to their area by areaId through MainGame.spawnedUnits, and
 * save/load store the UnitGroup as unit ids that rebuildGroupLists resolves again.
 */
package app.battle;

import app.data.Facility;
import app.data.Card;
import app.data.Hero;
import app.game.MainGame;
import app.screen.Action;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.BitFlags;

public final class SpawnArea {
    /**
     * Kept unique among the areas in game.spawnAreas when created; spawned units are matched to
     * their area by comparing this id, not by reference.
     */
    public int areaId;
    public int[] position;
    /** Same array as position. */
    public int[] tile;
    /**
     * Incremented by spawnUnit for every unit created and never lowered here, so it counts units
     * ever spawned by this area, not units still alive.
     */
    public int spawnedCount;
    /**
     * Cap on spawnedCount used in state 3; createArea does not set it, load reads it.
     */
    public int maxSpawns;
    /**
     * Sum of card priorities added by addKillBonus; half of it (integer division) is handed out as
     * experience when the area clears.
     */
    public int bonus;
    public int areaType;
    public int cooldown;
    /**
     * 0 watches a type-0 group, 1 is finishing, 2 is entered by type 1, 3 by type 2; setState also
     * zeroes stateTimer.
     */
    public int state;
    public int stateTimer;
    public UnitGroup group;
    public Vector units;
    public MainGame game;
    private BattleField battle;
    public Battler linkedUnit;
    /**
     * Counts state-0 updates in which the area has not cleared; at 600 the area despawns its units
     * and finishes.
     */
    public int elapsedTicks;
    /**
     * Battlers counted by update() inside the area's small rectangle; in state 3 this caps how
     * many units may be attached at once.
     */
    public int nearbyUnits;
    public int unitsInArea;
    /**
     * Sized gridHeight by gridWidth and indexed [row][column]; update() overwrites all four with
     * the map's light maps each tick, so each prev array ends up equal to its current one.
     */
    public int[][] gridTypes;
    public int[][] prevGridTypes;
    public int[][] gridHeights;
    public int[][] prevGridHeights;
    public int reserved;
    /**
     * When 1, every unit spawned by createArea gets kind 13 instead of a random kind.
     */
    public static int rareMode = 0;
    /**
     * Static scratch lists shared by every area; update() empties them before each use.
     */
    private static Vector spawnCandidates = new Vector();
    private static Vector selectedUnits = new Vector();
    /**
     * Cumulative percent bounds for the type-0 roll: 0-79 gives 1 unit, 80-94 gives 2, 95-99 gives
     * 3.
     */
    public static final int[] rollThresholdsA = new int[]{80, 95, 100};
    /**
     * Used once playData.values[1] reaches 4. It gives 1 unit 50%, 2 units 30%, 3 units 15%, 4 units
     * 5%.
     */
    public static final int[] rollThresholdsB = new int[]{50, 80, 95, 100};
    /**
     * Set by createArea when it refuses a position: 0 for the zone check, 1 for a type-0 overlap,
     * 2 for a type-2 neighbour.
     */
    public static int lastRejectReason = 0;
    /**
     * Labels indexed by areaType.
     */
    public static String[] areaTypeNames = new String[]{"街範囲内", "maaと被る_NORMAL", "maaと被る_QUEST"};
    public static int nextAreaId = 0;

    /**
     * tile is assigned the same array as position, so writes through either name are seen by both.
     */
    public SpawnArea() {
        this.game = MainGame.getInstance();
        this.battle = BattleField.instance();
        this.group = new UnitGroup();
        this.units = new Vector();
        this.position = new int[2];
        this.tile = this.position;
        this.areaId = 0;
        this.nearbyUnits = 0;
        this.unitsInArea = 0;
        this.spawnedCount = 0;
        this.bonus = 0;
        this.state = 0;
        this.stateTimer = 0;
        this.gridTypes = new int[GameMap.gridHeight][GameMap.gridWidth];
        this.prevGridTypes = new int[GameMap.gridHeight][GameMap.gridWidth];
        this.gridHeights = new int[GameMap.gridHeight][GameMap.gridWidth];
        this.prevGridHeights = new int[GameMap.gridHeight][GameMap.gridWidth];
    }

    /**
     * The id comes from Battler.allocId; the unit is registered in game.spawnedUnits and counted
     * here, but callers add it to this.units themselves.
     */
    private Battler spawnUnit(int[] pos, int kind) {
        int id = Battler.allocId();
        Battler unit = BattleField.createEnemy(id, kind, pos);
        unit.setPose(8);
        unit.attachTo(this);
        this.game.spawnedUnits.addElement(unit);
        ++this.spawnedCount;
        return unit;
    }

    public static SpawnArea createArea(int type, int[] pos) {
        MainGame game = MainGame.getInstance();
        // For every type, the three cells x-1..x+1 on row y-1 are tested; if any lies in a zone
        // the position is refused with reason 0.
        for(int i = 0; i < 3; ++i) {
            if (GameMap.isInsideZoneInclusive(pos[0] - 1 + i, pos[1] - 1)) {
                lastRejectReason = 0;
                return null;
            }
        }

        if (type == 0) {
            // Type 0 is refused once the spawned-unit count reaches BattleField.maxMonsters. This
            // returns without setting lastRejectReason.
            if (game.spawnedUnits.size() >= BattleField.maxMonsters) {
                return null;
            }

            // Each existing area is compared by 4x4 rectangles built from both positions; the
            // first overlap refuses with reason 1.
            for(int i = 0; i < game.spawnAreas.size(); ++i) {
                SpawnArea other = (SpawnArea)game.spawnAreas.elementAt(i);
                if (MathUtil.overlapsRectAligned(pos[0] - 2, pos[1] + 2, 4, 4, other.position[0] - 2, other.position[1] + 2, 4, 4, true)) {
                    lastRejectReason = 1;
                    return null;
                }
            }
        } else if (type == 1) {
        } else if (type == 2) {
            // Refused when pos is within 2 tiles of another area on both axes, a 5x5 square: with
            // another area at (10,10), (12,8) is refused but (13,10) is not.
            for(int i = 0; i < game.spawnAreas.size(); ++i) {
                SpawnArea other = (SpawnArea)game.spawnAreas.elementAt(i);
                if (pos[0] >= other.position[0] - 2 && pos[0] <= other.position[0] + 2 && pos[1] >= other.position[1] - 2 && pos[1] <= other.position[1] + 2) {
                    lastRejectReason = 2;
                    return null;
                }
            }
        }

        SpawnArea area = new SpawnArea();
        Vector areas = MainGame.getInstance().spawnAreas;
        // The modulo wraps the counter to 0 after Integer.MAX_VALUE - 1 instead of letting it turn
        // negative.
        nextAreaId = (nextAreaId + 1) % Integer.MAX_VALUE;

        // After each bump the scan restarts from the first area, since the new id may match an
        // area already checked.
        boolean unique;
        do {
            unique = true;

            for(int i = 0; i < areas.size(); ++i) {
                if (((SpawnArea)areas.elementAt(i)).areaId == nextAreaId) {
                    ++nextAreaId;
                    unique = false;
                    break;
                }
            }
        } while(!unique);

        area.areaId = nextAreaId;
        area.areaType = type;
        area.position[0] = pos[0];
        area.position[1] = pos[1];
        area.linkedUnit = null;
        game.spawnAreas.addElement(area);
        if (area.areaType == 0) {
            // The first threshold above the roll gives baseCount = index + 1; with table A a roll
            // of 87 fails 80, passes 95, and gives 2 units.
            int roll = MathUtil.randomIndex(100);
            int[] thresholds;
            // playData.values[1] + 1 < 5 means values[1] is at most 3, which selects the gentler
            // table A.
            if (game.playData.values[1] + 1 < 5) {
                thresholds = rollThresholdsA;
            } else {
                thresholds = rollThresholdsB;
            }

            int baseCount = 1;

            int nearCount;
            for(nearCount = 0; nearCount < thresholds.length; ++nearCount) {
                if (roll < thresholds[nearCount]) {
                    baseCount = nearCount + 1;
                    break;
                }
            }

            // nearCount is reused here to count battlers in the 3x3 block around pos.
            nearCount = 0;

            int i;
            for(i = 0; i < game.battlers.size(); ++i) {
                Battler unit = (Battler)game.battlers.elementAt(i);
                if (unit.tile[0] >= pos[0] - 1 && unit.tile[0] <= pos[0] + 1 && unit.tile[1] >= pos[1] - 1 && unit.tile[1] <= pos[1] + 1) {
                    ++nearCount;
                }
            }

            // Nearby battlers add a random extra capped at 3 by minInt; with none nearby the extra
            // is 0.
            if (nearCount > 0) {
                i = MathUtil.randomIndex(nearCount);
                i = MainGame.minInt(i, 3);
            } else {
                i = 0;
            }

            // Total = rolled base + nearby extra; base 2 with an extra of 1 spawns 3 units.
            i += baseCount;
            // While playData.values[1] is 0 and values[2] is under 7, exactly one unit is spawned,
            // overriding both the roll and the nearby bonus.
            if (game.playData.values[1] == 0 && game.playData.values[2] < 7) {
                i = 1;
            }

            // Every unit is placed on the area's own cell.
            for(nearCount = 0; nearCount < i; ++nearCount) {
                int kind = Battler.randomKind();
                if (rareMode == 1) {
                    kind = 13;
                }

                Battler unit = area.spawnUnit(area.position, kind);
                area.units.addElement(unit);
            }

            area.setState(0);
            game.animator.refresh();
            return area;
        } else {
            // Types 1 and 2 spawn nothing here; any other type stays in the constructor's state 0.
            if (area.areaType == 1) {
                area.setState(2);
            } else if (area.areaType == 2) {
                area.setState(3);
                game.animator.refresh();
            }

            return area;
        }
    }

    /**
     * Units with no area are ignored; the card is looked up in game.monsters by the unit's
     * heroIndex.
     */
    public static void addKillBonus(Battler unit) {
        SpawnArea area = unit.getArea();
        if (area != null) {
            MainGame game = MainGame.getInstance();
            Card card = game.monsters[unit.heroIndex];
            area.bonus += card.getPriorityA();
        }
    }

    /**
     * Flag 128 marks group membership, which UnitGroup.advance checks to keep or drop members.
     * Side 0 puts the unit in front and the partner in back, side 1 the reverse; other sides add
     * nothing but still set the group. A null area does nothing.
     */
    public static void linkUnits(SpawnArea area, Battler unit, Battler partner) {
        if (area != null) {
            unit.flags = BitFlags.add(unit.flags, 128);
            unit.layoutY = 0;
            UnitGroup grp = area.group;
            if (unit.side == 0) {
                grp.frontUnits.addElement(unit);
                grp.backUnits.addElement(partner);
            } else if (unit.side == 1) {
                grp.backUnits.addElement(unit);
                grp.frontUnits.addElement(partner);
            }

            unit.setGroup(grp);
        }
    }

    /**
     * The new area is discarded; a refusal leaves only lastRejectReason.
     */
    public static void spawnAtPosition(Battler unit) {
        if (Enemy.canSpawnAt(unit.tile)) {
            createArea(0, unit.tile);
        }
    }

    public static void initStatics() {
    }

    public static void resetStatics() {
    }

    /**
     * Resolves frontIds against game.battlers and backIds against game.spawnedUnits, taking the
     * first unit with a matching id; ids with no match are dropped. Those lists must already be
     * filled before this runs after load.
     */
    public final void rebuildGroupLists() {
        UnitGroup grp = this.group;
        grp.frontUnits = new Vector();

        int i;
        int j;
        for(i = 0; i < grp.frontIds.length; ++i) {
            j = grp.frontIds[i];

            for(int j_ = 0; j_ < grp.game.battlers.size(); ++j_) {
                Battler unit = (Battler)grp.game.battlers.elementAt(j_);
                if (j == unit.id) {
                    grp.frontUnits.addElement(unit);
                    break;
                }
            }
        }

        grp.backUnits = new Vector();

        for(i = 0; i < grp.backIds.length; ++i) {
            j = grp.backIds[i];

            for(int j_ = 0; j_ < grp.game.spawnedUnits.size(); ++j_) {
                Battler unit = (Battler)grp.game.spawnedUnits.elementAt(j_);
                if (j == unit.id) {
                    grp.backUnits.addElement(unit);
                    break;
                }
            }
        }

    }

    public final void setState(int state) {
        this.state = state;
        this.stateTimer = 0;
    }

    /**
     * Reads fields in the same order and widths that save writes them; counts and positions are
     * shorts, ids and timers ints.
     */
    public final void load(InputStream stream) throws IOException {
        this.areaId = DataStreams.readInt(stream);

        int i;
        for(i = 0; i < this.position.length; ++i) {
            this.position[i] = DataStreams.readShort(stream);
        }

        this.spawnedCount = DataStreams.readShort(stream);
        this.maxSpawns = DataStreams.readShort(stream);
        this.bonus = DataStreams.readInt(stream);
        this.areaType = DataStreams.readShort(stream);
        this.cooldown = DataStreams.readShort(stream);
        this.state = DataStreams.readShort(stream);
        this.stateTimer = DataStreams.readInt(stream);
        this.elapsedTicks = DataStreams.readInt(stream);
        UnitGroup grp = this.group;
        // Each id list is preceded by its short element count.
        i = DataStreams.readShort(stream);
        grp.frontIds = new int[i];

        int j;
        for(j = 0; j < i; ++j) {
            grp.frontIds[j] = DataStreams.readInt(stream);
        }

        j = DataStreams.readShort(stream);
        grp.backIds = new int[j];

        for(i = 0; i < j; ++i) {
            grp.backIds[i] = DataStreams.readInt(stream);
        }

        grp.spawnedCount = DataStreams.readShort(stream);
        grp.tick = DataStreams.readInt(stream);
        grp.phase = DataStreams.readShort(stream);
        grp.cycleIndex = DataStreams.readInt(stream);
        grp.interval = DataStreams.readInt(stream);
    }

    /**
     * Values written as shorts are cast and keep only their low 16 bits, so they round-trip only
     * within -32768..32767.
     */
    public final void save(OutputStream stream) throws IOException {
        DataStreams.writeInt(stream, this.areaId);

        int i;
        for(i = 0; i < this.position.length; ++i) {
            DataStreams.writeShort(stream, (short)this.position[i]);
        }

        DataStreams.writeShort(stream, (short)this.spawnedCount);
        DataStreams.writeShort(stream, (short)this.maxSpawns);
        DataStreams.writeInt(stream, this.bonus);
        DataStreams.writeShort(stream, (short)this.areaType);
        if (this.linkedUnit != null) {
            DataStreams.writeShort(stream, (short)this.linkedUnit.id);
        } else {
            DataStreams.writeShort(stream, (short)-1);
        }

        DataStreams.writeShort(stream, (short)this.state);
        DataStreams.writeInt(stream, this.stateTimer);
        DataStreams.writeInt(stream, this.elapsedTicks);
        UnitGroup grp = this.group;
        // Group lists are stored as unit ids, so after load they hold only frontIds and backIds
        // until rebuildGroupLists runs.
        DataStreams.writeShort(stream, (short)grp.frontUnits.size());

        for(i = 0; i < grp.frontUnits.size(); ++i) {
            Battler unit = (Battler)grp.frontUnits.elementAt(i);
            DataStreams.writeInt(stream, unit.id);
        }

        DataStreams.writeShort(stream, (short)grp.backUnits.size());

        for(i = 0; i < grp.backUnits.size(); ++i) {
            Battler unit = (Battler)grp.backUnits.elementAt(i);
            DataStreams.writeInt(stream, unit.id);
        }

        DataStreams.writeShort(stream, (short)grp.spawnedCount);
        DataStreams.writeInt(stream, grp.tick);
        DataStreams.writeShort(stream, (short)grp.phase);
        DataStreams.writeInt(stream, grp.cycleIndex);
        DataStreams.writeInt(stream, grp.interval);
    }

    /**
     * Returns true only in state 1 once stateTimer reaches 100; every other path returns false.
     */
    public final boolean update() {
        boolean result = false;
        ++this.stateTimer;
        if (this.state == 0) {
            // Same zone check as in createArea; once the row above the area enters a zone, the
            // area despawns its units and finishes.
            for(int i = 0; i < 3; ++i) {
                if (GameMap.isInsideZoneInclusive(this.position[0] - 1 + i, this.position[1] - 1)) {
                    this.despawnUnits();
                    this.setState(1);
                    this.game.animator.refresh();
                    return result;
                }
            }

            if (this.group != null) {
                this.group.advance();
            }

            // Battlers whose tile overlaps the 2x2 rectangle based at (x-1, y-1).
            this.nearbyUnits = 0;

            for(int i = 0; i < this.game.battlers.size(); ++i) {
                Battler unit = (Battler)this.game.battlers.elementAt(i);
                if (MathUtil.overlapsRectAligned(this.position[0] - 1, this.position[1] - 1, 2, 2, unit.tile[0], unit.tile[1], 0, 0, false)) {
                    ++this.nearbyUnits;
                }
            }

            // Spawned units whose area has this areaId, i.e. units still attached.
            this.unitsInArea = 0;

            for(int i = 0; i < this.game.spawnedUnits.size(); ++i) {
                SpawnArea area = ((Battler)this.game.spawnedUnits.elementAt(i)).getArea();
                if (area != null && area.areaId == this.areaId) {
                    ++this.unitsInArea;
                }
            }

            if (this.unitsInArea < 5 && this.spawnedCount < 5) {
                // advances the random sequence; the roll itself is not used
                MathUtil.randomIndex(1000);
            }

            for(int i = 0; i < this.gridTypes.length; ++i) {
                for(int j = 0; j < this.gridTypes[i].length; ++j) {
                    this.gridTypes[i][j] = this.game.gameMap.lightMapA[i][j];
                    this.prevGridTypes[i][j] = this.gridTypes[i][j];
                    this.gridHeights[i][j] = this.game.gameMap.lightMapB[i][j];
                    this.prevGridHeights[i][j] = this.gridHeights[i][j];
                }
            }

            // Cleared means at least one unit was spawned and none is still attached.
            if (this.spawnedCount > 0 && this.unitsInArea == 0) {
                this.setState(1);
                if (selectedUnits.size() > 0) {
                    selectedUnits.removeAllElements();
                }

                // baseX is the last entry of spawnTable row 6; it anchors the moveTo and
                // addTraining targets below.
                int baseX = Battler.spawnTable[6][Battler.spawnTable[6].length - 1];

                for(int j = 0; j < this.game.battlers.size(); ++j) {
                    Battler unit = (Battler)this.game.battlers.elementAt(j);
                    // Only active battlers in the 3x3 block around the area, with state other than
                    // 2, are rewarded.
                    if (unit.tile[0] >= this.position[0] - 1 && unit.tile[0] <= this.position[0] + 1 && unit.tile[1] >= this.position[1] - 1 && unit.tile[1] <= this.position[1] + 1 && !unit.inactive && unit.state != 2) {
                        selectedUnits.addElement(unit);
                    }
                }

                // Half the bonus with integer division: a bonus of 7 shares 3.
                int share = this.bonus * 50 / 100;

                for(int k = 0; k < selectedUnits.size(); ++k) {
                    Battler unit = (Battler)selectedUnits.elementAt(k);
                    // Offsets 10, 14, 18, ... stagger each unit's target and pose timing.
                    int offset = k * 4 + 10;
                    if (unit.rank >= 2) {
                        unit.setPose(10);
                    }

                    unit.clearTimers();
                    Hero hero = this.game.heroes[unit.heroIndex];
                    boolean reacts = false;
                    // The chance of pose 5 rises with the hero's battleCount: 15% at 0, 40% at 1,
                    // 60% from 2 on.
                    if (hero.battleCount == 0) {
                        if (MathUtil.randomIndex(100) < 15) {
                            reacts = true;
                        }
                    } else if (hero.battleCount == 1) {
                        if (MathUtil.randomIndex(100) < 40) {
                            reacts = true;
                        }
                    } else if (MathUtil.randomIndex(100) < 60) {
                        reacts = true;
                    }

                    if (reacts) {
                        unit.setPose(5, offset - 5);
                    }

                    // The hero's gained experience is read before resetExp clears it; expGained 20
                    // with share 3 passes 23 to both calls.
                    int exp = hero.expGained + share;
                    hero.resetExp();
                    unit.moveTo(baseX + 16 + offset - Hero.baseStatA, exp);
                    hero.addTraining(baseX + 16 + offset, exp);
                }

                // Event 91 fires only while it is not yet unlocked.
                if (!this.game.isUnlocked(91)) {
                    this.game.triggerEvent(91, null, null);
                }

                this.game.animator.refresh();
                return result;
            }

            // Reached only while the area has not cleared.
            ++this.elapsedTicks;
            if (this.elapsedTicks >= 600) {
                this.despawnUnits();
                this.setState(1);
                this.game.animator.refresh();
            }

            return result;
        }

        if (this.state == 1) {
            if (this.stateTimer >= 100) {
                result = true;
            }
        } else if (this.state == 3) {
            // Without an active enemy node the state-3 area clears all spawns and finishes without
            // rewards.
            Enemy enemy = this.battle.activeNode;
            if (enemy == null) {
                Enemy.clearSpawns();
                this.despawnUnits();
                this.setState(1);
                this.game.animator.refresh();
            } else {
                Facility fct = enemy.getDefinition();
                if (this.group != null) {
                    this.group.advance();
                }

                this.nearbyUnits = 0;

                for(int i = 0; i < this.game.battlers.size(); ++i) {
                    Battler unit = (Battler)this.game.battlers.elementAt(i);
                    if (MathUtil.overlapsRectAligned(this.position[0] - 1, this.position[1] - 1, 2, 2, unit.tile[0], unit.tile[1], 0, 0, false)) {
                        ++this.nearbyUnits;
                    }
                }

                this.unitsInArea = 0;

                for(int i = 0; i < this.game.spawnedUnits.size(); ++i) {
                    SpawnArea area = ((Battler)this.game.spawnedUnits.elementAt(i)).getArea();
                    if (area != null && area.areaId == this.areaId) {
                        ++this.unitsInArea;
                    }

                    if (area == null) {
                        System.out.println("■ERROR MAA.java proc_monsterAppear() maa == null となるモンスターの発生");
                    }
                }

                // At most one unit spawns per update, and only while below maxSpawns and while
                // fewer units are attached than battlers are nearby.
                if (this.spawnedCount < this.maxSpawns && this.unitsInArea < this.nearbyUnits) {
                    if (spawnCandidates.size() > 0) {
                        spawnCandidates.removeAllElements();
                    }

                    // Candidates are the neighbours from squareOffsets inside the map whose movers
                    // cell has state 4.
                    for(int i = 0; i < MathUtil.squareOffsets.length; ++i) {
                        // index 4 is the center cell
                        if (i != 4) {
                            int x = this.position[0] + MathUtil.squareOffsets[i][0];
                            int y = this.position[1] + MathUtil.squareOffsets[i][1];
                            if (x >= 0 && x < GameMap.mapWidth && y >= 0 && y < GameMap.mapHeight && this.game.movers[y][x].state == 4) {
                                spawnCandidates.addElement(new int[]{x, y});
                            }
                        }
                    }

                    if (spawnCandidates.size() != 0) {
                        int[] cell = (int[])spawnCandidates.elementAt(MathUtil.randomIndex(spawnCandidates.size()));
                        // A candidate inside a zone skips spawning this tick; no other cell is
                        // tried.
                        if (!GameMap.isInsideZone(cell[0], cell[1])) {
                            // True when this spawn reaches maxSpawns: with maxSpawns 5 and 4
                            // spawned, the fifth unit is the last.
                            boolean isLast = this.spawnedCount == this.maxSpawns - 1;
                            Battler unit = this.spawnUnit(cell, Battler.spawnKind(fct, isLast));
                            this.units.addElement(unit);
                            if (isLast && BitFlags.has(fct.flags, 2)) {
                                // Flag 16384 makes UnitGroup.advance roll this unit's tier from
                                // Battler.thresholdsAlt.
                                unit.flags = BitFlags.add(unit.flags, 16384);
                            }

                            unit.attachTo(this);
                            ++this.unitsInArea;
                        }
                    }
                }

                for(int i = 0; i < this.gridTypes.length; ++i) {
                    for(int j = 0; j < this.gridTypes[i].length; ++j) {
                        this.gridTypes[i][j] = this.game.gameMap.lightMapA[i][j];
                        this.prevGridTypes[i][j] = this.gridTypes[i][j];
                        this.gridHeights[i][j] = this.game.gameMap.lightMapB[i][j];
                        this.prevGridHeights[i][j] = this.gridHeights[i][j];
                    }
                }

                // Finishes only after all maxSpawns units have spawned and none is still attached.
                if (this.spawnedCount > 0 && this.spawnedCount >= this.maxSpawns && this.unitsInArea == 0) {
                    this.setState(1);
                    int baseX = Battler.spawnTable[6][Battler.spawnTable[6].length - 1];
                    // With no kill bonus and facility flag 2, the bonus falls back to the monster
                    // card's priority.
                    if (this.bonus <= 0 && BitFlags.has(fct.flags, 2)) {
                        this.bonus = this.game.monsters[fct.index].getPriorityA();
                    }

                    int share = this.bonus * 50 / 100;

                    // Each party hero is matched to the battler whose entity id equals the hero's
                    // id; heroes with no battler are skipped.
                    for(int k = 0; k < this.battle.partyIds.size(); ++k) {
                        int heroId = (Integer)this.battle.partyIds.elementAt(k);
                        Hero hero = this.game.heroes[heroId];
                        Battler unit = null;

                        for(int j = 0; j < this.game.battlers.size(); ++j) {
                            Battler candidate = (Battler)this.game.battlers.elementAt(j);
                            if (candidate.getEntity().id == hero.id) {
                                unit = candidate;
                                break;
                            }
                        }

                        if (unit != null) {
                            // Units in states 2, 16 or 0 are not healed or posed, but still
                            // receive experience below.
                            if (unit.state != 2 && unit.state != 16 && unit.state != 0) {
                                unit.setHealth(unit.maxHp());
                                unit.setPose(10);
                                boolean falls = false;
                                // The triggerDeath chance rises with battleCount: 15% at 0, 30% at
                                // 1, 60% from 2 on.
                                if (hero.battleCount == 0) {
                                    if (MathUtil.randomIndex(100) < 15) {
                                        falls = true;
                                    }
                                } else if (hero.battleCount == 1) {
                                    if (MathUtil.randomIndex(100) < 30) {
                                        falls = true;
                                    }
                                } else if (MathUtil.randomIndex(100) < 60) {
                                    falls = true;
                                }

                                if (falls) {
                                    unit.triggerDeath();
                                }
                            }

                            int exp = hero.expGained + share;
                            hero.resetExp();
                            unit.moveTo(baseX + 20 - Hero.baseStatA, exp);
                            hero.addTraining(baseX + 20, exp);
                            unit.flags = BitFlags.remove(unit.flags, 2048);
                        }
                    }

                    this.game.animator.refresh();
                    // Action 30 carries the shared bonus and action 31 the enemy plus two party
                    // ids, each tied to the facility.
                    Action act = new Action(30);
                    act.category = share;
                    act.armorRef = fct;
                    MainGame.addAction(act);
                    act = new Action(31);
                    act.player = enemy;
                    act.armorRef = fct;
                    // Two random picks from partyIds. This assumes the list is non-empty, since
                    // randomIndex(0) is what an empty list would reach here.
                    act.category = (Integer)this.battle.partyIds.elementAt(MathUtil.randomIndex(this.battle.partyIds.size()));
                    act.bagSlots = (Integer)this.battle.partyIds.elementAt(MathUtil.randomIndex(this.battle.partyIds.size()));
                    MainGame.addAction(act);
                    if (BitFlags.has(fct.flags, 2)) {
                        // The event number is derived from the facility's capacity plus 145.
                        this.game.triggerEvent(fct.capacity + 145, null, null);
                        Card card = this.game.monsters[fct.index];
                        this.game.triggerEvent(152, card.name, null);
                    }

                    this.game.triggerEvent(126, null, null);
                    this.battle.addExperience(fct.maxLevel);
                    Enemy.recordKill(fct);
                    Enemy.clearSpawns();
                    this.game.refreshBoard();
                    // On the first clear growth is applied with event 128; on later clears battle
                    // flag 16 is set if not already.
                    if (!this.game.isUnlocked(128)) {
                        this.battle.applyGrowth();
                        this.game.triggerEvent(128, null, null);
                    } else if (!this.battle.isFlagSet(16)) {
                        this.battle.setFlag(16);
                    }

                    if (!this.game.isUnlocked(205)) {
                        this.game.triggerEvent(205, null, null);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Marks this area's units to leave (pose 3, exitState 1) and releases their tracker slots;
     * they stay in game.spawnedUnits here.
     */
    public final void despawnUnits() {
        for(int i = 0; i < this.game.spawnedUnits.size(); ++i) {
            Battler unit = (Battler)this.game.spawnedUnits.elementAt(i);
            SpawnArea maa = unit.getArea();
            if (maa != null && maa.areaId == this.areaId) {
                unit.setPose(3);
                unit.exitState = 1;
                unit.tracker.release(unit.unitId);
            }
        }

    }
}
