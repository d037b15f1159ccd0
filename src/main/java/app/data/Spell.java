/*
 * Spell reads a 12-column row and exposes some columns under the names the screens use. activate
 * and unlock give the one-time state change. apply changes a hero according to target, recording
 * the old value in hero.reserved first.
 */
package app.data;

import app.battle.BattleField;
import app.battle.MathUtil;
import app.game.MainGame;
import ralrarex.android.resource2.StringCodec;

public final class Spell extends Entity {
    public static MainGame context;
    public static BattleField resources;
    public int mode;
    public String name;
    public int kind;
    public int level;
    public int target;
    public int cost;
    public int power;
    public int rangeX;
    public int rangeY;
    public String iconName;
    public String description;
    /** Columns under the names the screens read them by: effect amount, price, stage, icon. */
    public int amount;
    public int price;
    public int stage;
    public int slots;
    /** Times the event was held. */
    public int useCount;
    /** Set by the first activation; the lists clear it once shown. */
    public boolean isNew;

    public Spell() {
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Spell(String dataString) {
        context = MainGame.getInstance();
        resources = BattleField.instance();
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.target = Integer.parseInt(parts[4]);
        this.cost = Integer.parseInt(parts[5]);
        this.power = Integer.parseInt(parts[6]);
        this.rangeX = Integer.parseInt(parts[7]);
        this.rangeY = Integer.parseInt(parts[8]);
        this.iconName = parts[9];
        this.description = parts[10];
        this.flags = Integer.parseInt(parts[11]);
        this.amount = this.rangeX;
        this.price = this.power;
        this.stage = this.level;
        this.slots = this.kind;
    }

    public final void activate() {
        if (this.state == 0) {
            this.done = true;
            this.isNew = true;
        }
        this.state = 1;
    }

    public final void unlock() {
        activate();
    }

    /**
     * Target 0 raises morale; target 1 adds a penalty to stat cost; any other target does nothing.
     */
    public final void apply(Hero hero) {
        if (this.target == 0) {
            hero.reserved = hero.morale;
            // The factor comes from MathUtil.interpolate on the hero's morale, with bounds 15-55
            // and 1.0-0.5. It is multiplied by rangeX and truncated to int.
            float percent = MathUtil.interpolate(hero.morale, 15.0F, 55.0F, 1.0F, 0.5F, true);
            hero.addMorale((int)(percent * this.rangeX));
        } else if (this.target == 1) {
            hero.reserved = hero.baseValues[this.cost];
            // Integer division truncates. Example: rangeX 20 and a current-skill cost of 150 give
            // 20 * 150 / 100 = 30.
            int amount = this.rangeX * hero.getCurrentSkill().costs[this.cost] / 100;
            hero.addPenalty(this.cost, amount);
            // Runs after the penalty is added, so recomputed stats include it.
            hero.refreshStats();
        }
    }
}
