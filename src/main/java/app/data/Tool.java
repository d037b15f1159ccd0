/*
 * Tool reads a ten-column row: id, name, kind, level, cost, four values and flags. level is also
 * exposed as index. activate, unlock and use all perform the same one-time state change.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import ralrarex.android.resource2.StringCodec;

public final class Tool extends Entity {
    public static MainGame context;
    public static BattleField resources;
    public int[] values;
    public String name;
    public int kind;
    public int level;
    public int cost;
    /** Row of the product in its table (kind: 0 item, 1 weapon, 2 armour, 3 accessory, 4 building). */
    public int index;

    public Tool() {
        this.values = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Tool(String dataString) {
        this.values = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.cost = Integer.parseInt(parts[4]);
        int idx = 5;
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = Integer.parseInt(parts[idx++]);
        }
        this.flags = Integer.parseInt(parts[idx]);
        this.index = this.level;
    }

    /**
     * done is set only on the 0-to-1 transition; repeat calls keep state at 1.
     */
    public final void activate() {
        if (this.state == 0) {
            this.done = true;
        }
        this.state = 1;
    }

    public final void unlock() {
        activate();
    }

    /** The recipe's notice (调和, Action state 46) reveals it: 调和书 names it and 制作 (47) makes it. */
    public final void use() {
        activate();
    }
}
