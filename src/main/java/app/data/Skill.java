/*
 * Skill reads a 24-column job row and exposes several columns under other field names. values
 * holds two per-class numbers chosen by hero.classId, so every per-hero getter returns the same
 * column. Only state and done are persisted. The static counts table tallies active heroes by
 * their current skill's target and is rebuilt by refreshCounts.
 */
package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

public final class Skill extends Entity {
    public static Skill first;
    public static Skill second;
    public static MainGame context;
    public static BattleField resources;
    /**
     * Ten buckets indexed by a skill's target, so target must be 0..9 for refreshCounts.
     */
    public static int[] counts = new int[10];
    public static Vector pending = new Vector();
    /**
     * One entry per class, from columns 3 and 4. getValue needs hero.classId to be 0 or 1.
     */
    public int[] values = new int[2];
    public String name;
    public int kind;
    public int cost;
    public int power;
    public int range;
    public int target;
    public int[] targets;
    public int[] costs;
    public int[] minMax;
    public int[] maxMax;
    public int speed;
    public int delay;
    public int[] tags;
    public int count;
    public int limit;
    public int step;
    public int order;
    public String label;
    /** Jobs that teach a magic, in magic order; which jobs do is not in the source. */
    public static Vector magicSkills = new Vector();
    /** Columns under the names the screens read them by. */
    public int[] healRange;
    public int[] salaryRange;
    public int price;
    public int grade;
    public int bonus;
    public int requiredPoints;
    public int difficulty;
    public int bonusType;
    public String bonusText;
    /** Rank a hero needs for the job; not in the source. */
    public int requiredRank;
    public boolean highlighted;
    /** Set by the first activation; the lists clear it once shown. */
    public boolean isNew;

    public Skill() {
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Skill(String dataString) {
        context = MainGame.getInstance();
        resources = BattleField.instance();
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.values[0] = Integer.parseInt(parts[3]);
        this.values[1] = Integer.parseInt(parts[4]);
        this.cost = Integer.parseInt(parts[5]);
        this.power = Integer.parseInt(parts[6]);
        this.range = Integer.parseInt(parts[7]);
        this.target = Integer.parseInt(parts[8]);
        // Columns 9, 10 and 17 are "&"-separated integer lists of any length.
        this.targets = StringCodec.splitInts(parts[9], "&");
        this.costs = StringCodec.splitInts(parts[10], "&");
        this.minMax = new int[2];
        this.minMax[0] = Integer.parseInt(parts[11]);
        this.minMax[1] = Integer.parseInt(parts[12]);
        this.maxMax = new int[2];
        this.maxMax[0] = Integer.parseInt(parts[13]);
        this.maxMax[1] = Integer.parseInt(parts[14]);
        this.speed = Integer.parseInt(parts[15]);
        this.delay = Integer.parseInt(parts[16]);
        this.tags = StringCodec.splitInts(parts[17], "&");
        this.count = Integer.parseInt(parts[18]);
        this.limit = Integer.parseInt(parts[19]);
        this.step = Integer.parseInt(parts[20]);
        this.order = Integer.parseInt(parts[21]);
        this.label = parts[22];
        this.flags = Integer.parseInt(parts[23]);
        // Array references are assigned, so healRange shares the maxMax array and salaryRange
        // shares the minMax array. A write through either name shows in both.
        this.healRange = this.maxMax;
        this.salaryRange = this.minMax;
        // cost is the class the job is open to (Hero.classId, -1 any); the price is the next column.
        this.price = this.power;
        // The int aliases are copied once and do not follow later changes to their source fields.
        this.grade = this.count;
        this.bonus = this.limit;
        this.requiredPoints = this.step;
        this.difficulty = this.order;
        this.bonusType = this.kind;
        this.bonusText = this.label;
    }

    /**
     * Zeroes all buckets, then adds one for each hero whose state is not 0 under its current
     * skill's target. Example: active heroes with targets 2, 2 and 5 give counts[2] = 2 and
     * counts[5] = 1. A null heroes array leaves every bucket at 0, but each array element must be
     * non-null. Run again after heroes change skill or state.
     */
    public static void refreshCounts() {
        MainGame game = MainGame.getInstance();
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        if (game.heroes != null) {
            for (int i = 0; i < game.heroes.length; i++) {
                Hero hero = game.heroes[i];
                if (hero.state != 0) {
                    int target = hero.getCurrentSkill().target;
                    counts[target]++;
                }
            }
        }
    }

    public final int getFirst() {
        return this.values[0];
    }

    /**
     * Example: classId 1 returns column 4 of the row. The getters below all return this same
     * value.
     */
    public final int getValue(Hero hero) {
        return this.values[hero.classId];
    }

    public final int getSpriteIndex(Hero hero) {
        return getValue(hero);
    }

    public final int spriteFor(Hero hero) {
        return getValue(hero);
    }

    public final int frameOf(Hero hero) {
        return getValue(hero);
    }

    public final int getIcon(Hero hero) {
        return getValue(hero);
    }

    public final int getPortrait(Hero hero) {
        return getValue(hero);
    }

    /**
     * Only state and done are saved; every other field comes from the table row.
     */
    public final void load(InputStream is) throws IOException {
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
    }

    public final void save(OutputStream os) throws IOException {
        DataStreams.writeShort(os, (short)this.state);
        DataStreams.writeBoolean(os, this.done);
    }

    /**
     * A flag-bit-1 skill starts active. activate marks it isNew, but done is cleared again here.
     */
    public final void reset() {
        this.state = 0;
        this.done = false;
        if (BitFlags.isSet(this.flags, 1)) {
            this.activate();
            this.done = false;
        }
    }

    /**
     * done and isNew are set only on the 0-to-1 transition; later calls just keep state at 1.
     */
    public final void activate() {
        if (this.state == 0) {
            this.done = true;
            this.isNew = true;
        }
        this.state = 1;
    }
}
