/*
 * Parses one item row from a tab-separated line into public fields and switches it on through
 * reset; gameData and session are static, shared by every instance and reassigned by each
 * constructor.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import ralrarex.android.resource2.StringCodec;

public final class ItemRecord extends Entity {
    public int tier;
    public int capacity;
    public int[][] layout;
    public String label;
    public int level;

    public static MainGame gameData;
    public static BattleField session;

    public ItemRecord() {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
    }

    /**
     * 构造函数
     * 格式: "id\tlabel\tlevel\ttier\tcapacity\tlayout\tflags"
     */
    public ItemRecord(String data) {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
        String[] fields = StringCodec.split(data, "\t", true, false);
        int i = 0;
        this.id = Integer.parseInt(fields[i++]);
        this.label = fields[i++];
        this.level = Integer.parseInt(fields[i++]);
        this.tier = Integer.parseInt(fields[i++]);
        this.capacity = Integer.parseInt(fields[i++]);
        this.layout = Layout.parseGrid(fields[i++]);
        this.flags = Integer.parseInt(fields[i++]);
    }

    /**
     * Unlike the other records' reset, this never clears state: it always ends active, and done is
     * set only when the call finds state at 0.
     */
    public final void reset() {
        if (this.state == 0) {
            this.done = true;
        }
        this.state = 1;
    }
}
