/*
 * Stores a mission as parallel lists of condition kinds and targets and checks them against the
 * current battle field. isComplete clears and refills the shared static arrays goalsMet and counts
 * for one mission, so screens can read per-condition progress afterwards; start runs it only for
 * that purpose. advanceStage moves the field's day forward, capped at 5, and records two setup
 * values for it.
 */
package app.data;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.game.MainGame;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

/**
 * 任务/条件数据类
 */
public final class Mission extends Entity {

    public String label;
    public int[] kinds;
    public int[] targets;

    /**
     * Shared by all missions and set by any constructor; advanceStage reads gameData, so a Mission
     * must exist before it runs.
     */
    public static MainGame gameData;
    public static BattleField session;

    public static final String[][] titles = {
            {"月收入", ""},          // 0
            {"设施数", ""},          // 1
            {"居住数", ""},          // 2
            {"建设<0>", ""},         // 3
            {"任务完成数", ""},       // 4
            {"街道人气", ""},         // 5
            {"举办活动数", "次"}      // 6
    };
    public static final int[][] thresholds = {
            {15, 12}, {15, 12}, {15, 12}, {15, 12}, {15, 12}, {15, 12}, {15, 12}
    };
    public static int[] progress = new int[7];

    /**
     * Condition i writes goalsMet[i] and counts[i], so a mission may list at most four kinds.
     */
    public static boolean[] goalsMet = new boolean[4];
    /** 任务当前计数 */
    public static int[] counts = new int[4];
    /** The conditions met, as isComplete left them. */
    public static boolean[] cleared = goalsMet;

    public Mission() {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
    }

    /**
     * 构造函数
     * 格式: "id\tlabel\tkinds&\ttargets&\tflags"
     */
    public Mission(String data) {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
        String[] fields = StringCodec.split(data, "\t", true, false);
        int i = 0;
        this.id = Integer.parseInt(fields[i++]);
        this.label = fields[i++];
        this.kinds = StringCodec.splitInts(fields[i++], "&");
        this.targets = StringCodec.splitInts(fields[i++], "&");
        this.flags = Integer.parseInt(fields[i++]);
    }

    /**
     * 检查第index项任务的全部条件是否达成
     * @return true if all conditions of mission index are met
     */
    public static boolean isComplete(int index) {
        // Index 5 or higher is always incomplete, even when passAllMissions is 1.
        if (index >= 5) return false;
        BattleField bg = BattleField.instance();
        Mission mis = MainGame.getInstance().missions[index];
        // 清零
        for (int i = 0; i < goalsMet.length; i++) goalsMet[i] = false;
        for (int i = 0; i < counts.length; i++) counts[i] = 0;

        int residentials = 0, facilities = 0;
        // Only buildings not on the player side count: region type 3 or 9 counts toward
        // residentials, and type 12 toward facilities.
        for (int i = 0; i < bg.buildings.size(); i++) {
            BattleUnit cc = (BattleUnit) bg.buildings.elementAt(i);
            if (!cc.isPlayerSide()) {
                Card2 k = cc.getRegion();
                if (k.type == 3 || k.type == 9) residentials++;
                if (k.type == 12) facilities++;
            }
        }

        // Each condition stores one live value in counts[i] and is met once it reaches targets[i].
        // Kind 3 instead looks for any building on either side whose region id equals the target,
        // and leaves counts[i] at 0. Unknown kinds stay unmet.
        for (int i = 0; i < mis.kinds.length; i++) {
            switch (mis.kinds[i]) {
                case 0: counts[i] = bg.attack; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
                case 1: counts[i] = residentials; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
                case 2: counts[i] = facilities; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
                // 建造特定设施
                case 3: for (int j = 0; j < bg.buildings.size(); j++) if (((BattleUnit) bg.buildings.elementAt(j)).getRegion().id == mis.targets[i]) { goalsMet[i] = true; break; } break;
                case 4: counts[i] = bg.bonusA; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
                case 5: counts[i] = bg.exp; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
                case 6: counts[i] = bg.statF; if (counts[i] >= mis.targets[i]) goalsMet[i] = true; break;
            }
        }
        // When passAllMissions is 1 every mission passes. Otherwise each of the mission's kinds must be met.
        if (BattleField.passAllMissions != 1) {
            for (int i = 0; i < mis.kinds.length; i++) if (!goalsMet[i]) return false;
            return true;
        }
        // goalsMet and counts are still filled in this case, so shown progress keeps the real
        // values.
        return true;
    }

    /**
     * 推进到下一阶段
     * day = min(day + 1, 5)
     * cellHistory[0][day-1][0] = setup.values[1], cellHistory[0][day-1][1] = setup.values[2]
     */
    public static void advanceStage() {
        BattleField bg = BattleField.instance();
        // From day 2 the day becomes 3 and the two values go to cellHistory[0][2]; at day 5
        // nothing changes. The clamp keeps the row inside cellHistory[0] if it has fewer rows than
        // days.
        if (bg.day == 5) return;
        bg.day = MainGame.minInt(bg.day + 1, 5);
        bg.stage = bg.day;
        int lv = MainGame.clampInt(bg.day - 1, 0, bg.cellHistory[0].length - 1);
        bg.cellHistory[0][lv][0] = gameData.setup.values[1];
        bg.cellHistory[0][lv][1] = gameData.setup.values[2];
    }

    public final void reset() {
        state = 0;
        if (BitFlags.hasFlag(flags, 0x01)) {
            // state is 0 here, so an auto-start mission is always marked done.
            if (state == 0) done = true;
            state = 1;
        }
    }

    public final void readState(InputStream is) throws java.io.IOException {
        // Reads in the same order as writeState; unlike Facility, no stage is saved.
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
    }

    public final void writeState(OutputStream os) throws java.io.IOException {
        DataStreams.writeShort(os, (short) state);
        DataStreams.writeBoolean(os, done);
    }

    public static void advance() {
        advanceStage();
    }

    /** Checks the conditions of mission index (isComplete). */
    public static void start(int index) {
        isComplete(index);
    }
}
