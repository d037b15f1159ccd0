/*
 * Holds one facility row parsed from a tab-separated line, plus its saved progress: state and done
 * from the base entity, and its own stage. Bits in flags pick the behaviour: 0x01 makes reset
 * activate it, 0x02 names it after a card's rank, and 0x04 lets stage add a name suffix and raise
 * bonusValue.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

/**
 * 设施数据类
 */
public final class Facility extends Entity {

    private String title;
    public String label;
    public int tier;
    public int cost;
    public int capacity;
    public int workers;
    public int[] requirements;
    public int[] position;
    public int[] adjacency;
    public int index;
    private int bonus;
    public int[][] layout;
    public int maxLevel;
    public int rating;
    public int stage;
    /** 0 a quest, 1 a boss (the tier column), and the fee to recruit its party (workers, as 寻求！冒险者 shows it). */
    public int kind;
    public int price;

    /**
     * Static, so all facilities share one reference that each constructor reassigns; displayName
     * reads gameData, so some constructor must have run first.
     */
    public static MainGame gameData;
    public static BattleField session;

    // ── 静态列表 ──
    public static Vector pendingList = new Vector();
    public static int nextId = 0;
    public static int nextSlot = 0;
    public static Vector pendingSlots = new Vector();
    public Facility() {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
    }
    /**
     * 构造函数
     * 格式: "id\ttitle\tlabel\ttier\tcost\tcapacity\tworkers\treq&\tposX\tposY\tadj&\tindex\tbonus\tlayout\tmaxLevel\trating\tflags"
     */
    public Facility(String data) {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
        // The cursor i advances once per field through the seventeen columns above; a short line
        // throws ArrayIndexOutOfBoundsException and a non-numeric column throws
        // NumberFormatException.
        String[] fields = StringCodec.split(data, "\t", true, false);
        int i = 0;
        this.id = Integer.parseInt(fields[i++]);
        this.title = fields[i++];
        this.label = fields[i++];
        this.tier = Integer.parseInt(fields[i++]);
        this.cost = Integer.parseInt(fields[i++]);
        this.capacity = Integer.parseInt(fields[i++]);
        this.workers = Integer.parseInt(fields[i++]);
        this.requirements = StringCodec.splitInts(fields[i++], "&");
        this.position = new int[2];
        this.position[0] = Integer.parseInt(fields[i++]); // pos[0]
        this.position[1] = Integer.parseInt(fields[i++]); // pos[1]
        this.adjacency = StringCodec.splitInts(fields[i++], "&");
        this.index = Integer.parseInt(fields[i++]);
        this.bonus = Integer.parseInt(fields[i++]);
        this.layout = Layout.parseGrid(fields[i++]);
        this.maxLevel = Integer.parseInt(fields[i++]);
        this.rating = Integer.parseInt(fields[i++]);
        this.flags = Integer.parseInt(fields[i++]);
        // kind and price are copied from tier and workers once, so later changes to those fields
        // do not reach them.
        this.kind = this.tier;
        this.price = this.workers;
    }

    /**
     * 获取显示名称（按标志位附带等级后缀）
     */
    public final String displayName(boolean full) {
        // Card: 有等级的卡牌
        if (BitFlags.hasFlag(flags, 0x02)) {
            // With flag 0x02 set but a rank of 0, the stage branch is skipped because it is an
            // else-if, and the plain title is returned.
            Card k = gameData.monsters[index];
            if (k.rank > 0) {
                return full ? title + k.rank : title + (k.rank + 1);
            }
        }
        // 有关卡成长的: 名称带 +level
        else if (BitFlags.hasFlag(flags, 0x04) && ((full && stage - 1 > 0) || (!full && stage > 0))) {
            // Both forms double the stage and cap it at 10, with the full form one stage behind:
            // at stage 3 full gives +4 and short gives +6; at stage 6 short gives +10.
            int lv = full ? MainGame.minInt((stage - 1) * 2, 10) : MainGame.minInt(stage * 2, 10);
            return title + "+" + lv;
        }
        return title;
    }

    /**
     * 重置游戏状态
     * state=0, stage=0, 若有自启动flag则激活
     */
    public final void reset() {
        this.state = 0;
        this.stage = 0;
        // state was just zeroed, so the inner check always passes and an auto-start facility ends
        // done and active at stage 0.
        if (BitFlags.hasFlag(flags, 0x01)) {
            // activate
            if (state == 0) {
                done = true;
            }
            state = 1;
        }
    }

    /**
     * 读取游戏进度
     * 数据: state(Short), done(Boolean), stage(Int)
     */
    public final void readState(InputStream is) throws java.io.IOException {
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
        this.stage = DataStreams.readInt(is);
    }

    /**
     * 写入游戏进度
     * 数据: state(Short), done(Boolean), stage(Int)
     */
    public final void writeState(OutputStream os) throws java.io.IOException {
        DataStreams.writeShort(os, (short) state);
        DataStreams.writeBoolean(os, done);
        DataStreams.writeInt(os, stage);
    }

    /** 返回 displayName(false) 的显示名称 */
    public final String shortName() {
        return displayName(false);
    }

    /** 根据成长等级计算加成值 */
    public final int bonusValue() {
        // Uses the same capped doubling as the short name suffix, added to bonus: stage 2 with
        // bonus 5 gives 9. Without flag 0x04 the stage is ignored.
        return BitFlags.hasFlag(flags, 0x04) ? MainGame.minInt(stage * 2, 10) + bonus : bonus;
    }


    public final String getName() {
        return displayName(false);
    }

    public final void unlock() {
        // done is set only when unlocking from state 0; later calls just keep state at 1.
        if (this.state == 0) {
            this.done = true;
        }
        this.state = 1;
    }
}
