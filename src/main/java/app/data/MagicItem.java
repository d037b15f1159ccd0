/*
 * MagicItem is one row of the item table plus a held count. The constructor reads 25 columns and
 * derives healAmount, price and requiredDepth from them. The count lives in current and is
 * mirrored into count at every change: increase caps it at 999, and decrease/consume floor it at
 * 0. reset, load and save keep state, done, current, maxHp and flagged in step. drawResult writes
 * a one-line effect message around x 120, y 199, choosing its form by element.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import app.screen.Action;
import app.screen.GameForm2;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.Font;

public final class MagicItem extends Entity {
    public static MainGame context;
    public static BattleField resources;
    public static final int[] COSTS = { 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 0, 2, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 0, 0, 0, 0, 0, 2, 1, 1, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2 };
    public static final int[] WEIGHTS = { 1, 4, 6, 2, 3 };
    /**
     * Indexed by item.type in drawResult for element 9, so type must be 0..3 there.
     */
    public static final String[] ELEMENT_NAMES = { "火魔法", "冰魔法", "雷魔法", "回复魔法" };
    public int maxHp;
    public boolean flagged;
    /**
     * Holds the actual count. Every method here that changes it copies it into count afterwards.
     */
    public int current;
    public int[] bonuses;
    public int[] stats;
    public String name;
    public int kind;
    public int level;
    public int element;
    public int rank;
    public int type;
    public int x;
    public int y;
    public int extra;
    public int startValue;
    public int endValue;
    public int stepA;
    public int stepB;
    public int stepC;
    public int stepD;
    public String label;
    /** How many are held (current). */
    public int count;
    /** HP a healing item (element 8) gives back: its extra column. */
    public int healAmount;
    /** Shop price: the stepA column. */
    public int price;
    /** Depth a monster must reach to find it: the level column. */
    public int requiredDepth;
    /** Shown in the lists, and picked in the gift list. */
    public boolean seen;
    public boolean selected;

    public MagicItem() {
        this.bonuses = new int[3];
        this.stats = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public MagicItem(String dataString) {
        this.bonuses = new int[3];
        this.stats = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.element = Integer.parseInt(parts[4]);
        this.rank = Integer.parseInt(parts[5]);
        this.type = Integer.parseInt(parts[6]);
        this.x = Integer.parseInt(parts[7]);
        this.y = Integer.parseInt(parts[8]);
        // From here: columns 9-11 are bonuses, 12-15 are stats, then extra, startValue, endValue,
        // stepA-D, label and, last, flags at column 24.
        int idx = 9;
        for (int i = 0; i < this.bonuses.length; i++) {
            this.bonuses[i] = Integer.parseInt(parts[idx++]);
        }
        for (int i = 0; i < this.stats.length; i++) {
            this.stats[i] = Integer.parseInt(parts[idx++]);
        }
        this.extra = Integer.parseInt(parts[idx++]);
        this.startValue = Integer.parseInt(parts[idx++]);
        this.endValue = Integer.parseInt(parts[idx++]);
        this.stepA = Integer.parseInt(parts[idx++]);
        this.stepB = Integer.parseInt(parts[idx++]);
        this.stepC = Integer.parseInt(parts[idx++]);
        this.stepD = Integer.parseInt(parts[idx++]);
        this.label = parts[idx++];
        this.flags = Integer.parseInt(parts[idx]);
        // Only element 8 gets a heal amount; every other element reads 0.
        this.healAmount = this.element == 8 ? this.extra : 0;
        this.price = this.stepA;
        this.requiredDepth = this.level;
    }

    /**
     * Elements 6, 7 and 8 draw a fixed centred line, element 9 draws a learned-magic line with an
     * icon, and any other element draws a stat-increase line. In the stat-increase line the name
     * of stat item.element, taken from Hero.STAT_NAMES, is drawn in blue.
     */
    public static void drawResult(Canvas canvas, MagicItem item) {
        Font font = canvas.getFont();
        canvas.setColor(Action.colorBrown);
        if (item.element != 6 && item.element != 7 && item.element != 8) {
            if (item.element == 9) {
                String text = GameForm2.formatTextWith("学会<0>", Language.translate(ELEMENT_NAMES[item.type]));
                // The 18 extra pixels make room for the icon. Icon and text are centred on 120 by
                // starting at 120 - width/2. Example: 100 px of text gives width 118, so the icon
                // is at x 61 and the text is anchored at 179.
                int width = font.stringWidth(text) + 18;
                // Icon 3 is replaced by icon 4; types 0-2 use their own icon.
                int type = item.type == 3 ? 4 : item.type;
                Action.drawIcon(canvas, 120 - (width / 2), 197, 14, type);
                canvas.setColor(Action.colorBrown);
                // The width above was measured on the untagged string, so the colour markup does
                // not enlarge it.
                text = GameForm2.formatTextWith("学会<co=0065FF><0></co>", Language.translate(ELEMENT_NAMES[item.type]));
                canvas.drawTagged(text, width / 2 + 120, 199.0f, 4);
            } else {
                String attribute = Language.translate("上升了");
                // Element 0 uses a different translated suffix from the other stat elements.
                if (item.element == 0) {
                    attribute = Language.translate("的最大值上升了");
                }
                // Width is stat name + 18 + suffix, plus 2 more in the alternate layout. The name
                // is drawn at startX + 18, after the 16-px icon and a 2-px gap, and the suffix is
                // anchored at 120 + width/2.
                int width = font.stringWidth(Language.translate(Hero.STAT_NAMES[item.element])) + 18;
                width += font.stringWidth(attribute);
                if (Language.isAltLayout()) {
                    width += 2;
                }
                int startX = 120 - (width / 2);
                Action.drawIcon(canvas, startX, 197, 7, item.element);
                canvas.setColor(Action.colorBlue);
                canvas.drawString(Language.translate(Hero.STAT_NAMES[item.element]), startX + 16 + 2, 199.0f);
                canvas.setColor(Action.colorBrown);
                canvas.drawAligned(attribute, width / 2 + 120, 199.0f, 4);
            }
        } else {
            if (item.element == 6) {
                // Level 11 of element 6 has its own message; other element-6 items share the
                // second one.
                if (item.level == 11) {
                    canvas.drawAligned("满足和努力上升", 120.0f, 199.0f, 2);
                } else {
                    canvas.drawAligned("在店铺可以卖出好价钱", 120.0f, 199.0f, 2);
                }
            } else if (item.element == 7) {
                canvas.drawAligned("可以作为魔法素材使用", 120.0f, 199.0f, 2);
            } else if (item.element == 8) {
                canvas.drawAligned("回复HP", 120.0f, 199.0f, 2);
            }
        }
    }

    /**
     * Restores current from startValue and maxHp from endValue. With flag bit 1, start runs and
     * then done is cleared again, so the item starts active with flagged set but done false.
     */
    public final void reset() {
        this.state = 0;
        this.done = false;
        this.flagged = false;
        this.current = this.startValue;
        this.count = this.current;
        this.maxHp = this.endValue;
        if (BitFlags.isSet(this.flags, 1)) {
            this.start();
            this.done = false;
            this.flagged = true;
        }
    }

    /**
     * count is not stored; it is rebuilt from current, so the two match after loading.
     */
    public final void load(InputStream is) throws IOException {
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
        this.current = DataStreams.readInt(is);
        this.count = this.current;
        this.maxHp = DataStreams.readInt(is);
        this.flagged = DataStreams.readBoolean(is);
    }

    public final void save(OutputStream os) throws IOException {
        DataStreams.writeShort(os, (short)this.state);
        DataStreams.writeBoolean(os, this.done);
        DataStreams.writeInt(os, this.current);
        DataStreams.writeInt(os, this.maxHp);
        DataStreams.writeBoolean(os, this.flagged);
    }

    /**
     * The 0-to-1 transition sets done. Each call also restarts timer at 0.
     */
    public final void start() {
        if (this.state == 0) {
            this.done = true;
        }
        this.state = 1;
        this.timer = 0;
    }

    /**
     * Capped at 999: at 999 the count stays 999. The first increase of an unstarted item also
     * starts it, which sets done.
     */
    public final void increase() {
        this.current = MainGame.minInt(this.current + 1, 999);
        this.count = this.current;
        if (this.state == 0) {
            this.start();
        }
    }

    /**
     * Floors at 0 and does not change state, so a count of 0 leaves the item started.
     */
    public final void decrease() {
        this.current = MainGame.maxInt(this.current - 1, 0);
        this.count = this.current;
    }

    /** Uses one. */
    public final void consume() {
        decrease();
    }

    /** A reward or a purchase: one more is held. */
    public final void unlock() {
        increase();
    }

    /**
     * Draws the same message as drawResult.
     */
    public static void drawDetail(Canvas canvas, MagicItem item) {
        drawResult(canvas, item);
    }
}
