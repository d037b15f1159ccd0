/*
 * Card holds one row of a tab-separated card table, plus per-game state that is saved and
 * restored. The constructor reads 17 columns, looks up zone in groups by kind and row, and copies
 * some columns into fields under other names. load and save move state, done, x, y, w, h and
 * visible in the same order. reset zeroes them, and activates and shows the card when flag bit 1
 * is set. The static helpers build the baseX/baseY tables and scale a battler's stat.
 */
package app.data;

import app.battle.Battler;
import app.battle.BattleField;
import app.game.MainGame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

public final class Card extends Entity {
    public static Vector list1;
    public static Vector list2;
    public static Vector list3;
    public static Vector list4;
    public static Vector[] lists;
    public static MainGame context;
    public static BattleField resources;
    public static int widthA = 100;
    public static int widthB = 130;
    public static int widthC = 130;
    public static int widthD = 130;
    /**
     * Left at zero until initStatic copies widthA..widthD into it.
     */
    public static int[] baseX = new int[4];
    /**
     * Filled by initStatic as each width minus offset.
     */
    public static int[] baseY = new int[4];
    public static int offset = 70;
    public static final int[] heights = { 16, 20, 30, 40, 40, 40 };
    public static final int[] widths = { 16, 28, 30, 60, 60, 60 };
    public static int[] counts = { 4, 6, 8, 12 };
    /**
     * Read as groups[kind][row] by the constructor. kind must be 0..3, and row must be below that
     * group's length (9, 12, 8 or 6 entries), or parsing throws ArrayIndexOutOfBoundsException.
     */
    public static final int[][] groups = {
        { 42, 43, 44, 45, 46, 47, 48, 49, 50 },
        { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41 },
        { 16, 17, 18, 19, 20, 21, 22, 23 },
        { 24, 25, 26, 27, 28, 29 }
    };
    /**
     * adjust uses index 0 (1.2) for stat 0 and index 1 (0.5) for stat 1.
     */
    public static final float[] scales = { 1.2F, 0.5F };
    public int x;
    public int y;
    public int w;
    public int h;
    public boolean visible;
    public String name;
    public int kind;
    public int level;
    public int row;
    public int col;
    public int cost;
    public int power;
    public int range;
    public int speed;
    private int priorityA;
    public int stat1;
    public int stat2;
    private int priorityB;
    public String text;
    public int[][] grid;
    public int zone;
    /** Columns under the names the screens read them by. */
    public int rank;
    public int firstStat;
    public int secondStat;
    public int points;
    public int baseFrame;
    public int iconId;

    public Card() {
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Card(String dataString) {
        context = MainGame.getInstance();
        resources = BattleField.instance();
        // Columns are by position: 0 id, 1 name, 2 kind, 3 level, 4 row, 5 col, 6 cost, 7 power, 8
        // range, 9 speed, 10 priorityA, 11 stat1, 12 stat2, 13 priorityB, 14 text, 15 grid, 16
        // flags.
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.row = Integer.parseInt(parts[4]);
        this.col = Integer.parseInt(parts[5]);
        this.cost = Integer.parseInt(parts[6]);
        this.power = Integer.parseInt(parts[7]);
        this.range = Integer.parseInt(parts[8]);
        this.speed = Integer.parseInt(parts[9]);
        this.priorityA = Integer.parseInt(parts[10]);
        this.stat1 = Integer.parseInt(parts[11]);
        this.stat2 = Integer.parseInt(parts[12]);
        this.priorityB = Integer.parseInt(parts[13]);
        this.text = parts[14];
        // An empty grid column yields a zero-row array, not null.
        this.grid = Layout.parseGrid(parts[15]);
        this.flags = Integer.parseInt(parts[16]);
        // Example: kind 2, row 3 gives groups[2][3] = 19.
        this.zone = groups[this.kind][this.row];
        // These are int copies taken once, so later changes to level, stat1, stat2, cost, col or
        // id do not reach the alias fields.
        this.rank = this.level;
        this.firstStat = this.stat1;
        this.secondStat = this.stat2;
        this.points = this.cost;
        this.baseFrame = this.col;
        this.iconId = this.id;
    }

    /**
     * Only when bit 4096 of the battler's statusFlags is set: stat 0 becomes (int)(value * 1.2)
     * and stat 1 becomes (int)(value * 0.5), truncated. Example: 25 gives 30 and 12. Other stat
     * indices and unflagged battlers return baseValue unchanged.
     */
    public static int adjust(int statIndex, int baseValue, Battler battler) {
        int value = baseValue;
        if (BitFlags.isSet(battler.statusFlags, 4096)) {
            if (statIndex == 0) {
                value = (int)(value * scales[statIndex]);
            } else if (statIndex == 1) {
                value = (int)(value * scales[statIndex]);
            }
        }
        return value;
    }

    /**
     * Run this before baseX/baseY are read, and again after any width or offset changes, since the
     * tables are copies. Example: baseY[0] = 100 - 70 = 30 and baseY[1] = 130 - 70 = 60.
     */
    public static void initStatic() {
        baseX[0] = widthA;
        baseX[1] = widthB;
        baseX[2] = widthC;
        baseX[3] = widthD;
        baseY[0] = widthA - offset;
        baseY[1] = widthB - offset;
        baseY[2] = widthC - offset;
        baseY[3] = widthD - offset;
    }

    /**
     * Must read in exactly the order save writes. state is stored as a short, so it round-trips
     * only within the 16-bit range.
     */
    public final void load(InputStream is) throws IOException {
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
        this.x = DataStreams.readInt(is);
        this.y = DataStreams.readInt(is);
        this.w = DataStreams.readInt(is);
        this.h = DataStreams.readInt(is);
        this.visible = DataStreams.readBoolean(is);
    }

    /**
     * Write order is state, done, x, y, w, h, visible; load depends on this order.
     */
    public final void save(OutputStream os) throws IOException {
        DataStreams.writeShort(os, (short)this.state);
        DataStreams.writeBoolean(os, this.done);
        DataStreams.writeInt(os, this.x);
        DataStreams.writeInt(os, this.y);
        DataStreams.writeInt(os, this.w);
        DataStreams.writeInt(os, this.h);
        DataStreams.writeBoolean(os, this.visible);
    }

    public final void reset() {
        this.state = 0;
        this.done = false;
        this.visible = false;
        this.x = 0;
        this.y = 0;
        this.w = 0;
        this.h = 0;
        this.visible = false;
        // A card flagged with bit 1 starts active and visible. Because state was just zeroed,
        // activate also sets done.
        if (BitFlags.isSet(this.flags, 1)) {
            this.activate();
            this.visible = true;
        }
    }

    /**
     * done is set only on the 0-to-1 transition. Later calls leave done as it is and keep state at
     * 1.
     */
    public final void activate() {
        if (this.state == 0) {
            this.done = true;
        }
        this.state = 1;
    }

    public final int getPriorityA() {
        // Flag bit 4 selects Battler.reducedValue instead of Battler.normalValue. Both receive
        // this card, the raw column and 1.
        return BitFlags.isSet(this.flags, 4) ? Battler.reducedValue(this, this.priorityA, 1) : Battler.normalValue(this, this.priorityA, 1);
    }

    public final int getPriorityB() {
        return BitFlags.isSet(this.flags, 4) ? Battler.reducedValue(this, this.priorityB, 1) : Battler.normalValue(this, this.priorityB, 1);
    }
}
