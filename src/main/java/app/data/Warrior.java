/*
 * Holds one warrior or equipment row from a tab-separated line, with its saved unlock state and
 * cooldown, plus static tables and a chooser for a hero's replacement gear. The constructor copies
 * several parsed columns into extra fields under other names. activate, reached through unlock or
 * reset, makes a record available. pickTarget draws at random among available records whose value
 * lies in a window around what the hero already has. readState and writeState keep state, done and
 * cooldown in one fixed order.
 */
package app.data;

import app.battle.BattleField;
import app.battle.MathUtil;
import app.game.MainGame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.StringCodec;

public final class Warrior extends Entity {
    public String label;
    public int level;
    public int hp;
    public int attack;
    public int defense;
    public int speed;
    public int range;
    public int morale;
    public int weapon;
    public int formation;
    public int maxCooldown;
    public int[] stats = new int[4];
    public int x;
    public int y;
    public int cooldown;
    /** Columns under the names the screens read them by. */
    public String name;
    public int rank;
    public int slots;
    public int price;
    /** Sprite of the weapon on a character: the formation column. */
    public int sprite;
    public int spriteId;
    public int graphicId;
    public int graphic;
    public int cellType;
    public int iconId;
    /** Kept in stock by the shop, and marked in the lists. */
    public int stock;
    public boolean marked;
    /** Set by the first activation; the lists clear it once shown. */
    public boolean isNew;

    public static Warrior instance;

    public static MainGame gameData;
    public static BattleField session;

    public static String[] weaponNames = {"挥动", "弓", "长矛", "大剑"};
    /**
     * attackTable and defenseTable each hold four outer entries of four rows, with four pairs of
     * signed integers per row.
     */
    public static int[][][][] attackTable = new int[][][][]{{{{-3, -28}, {-3, -27}, {-3, -28}, {-3, -27}}, {{-3, -28}, {-3, -27}, {-3, -28}, {-3, -27}}, {{-18, -28}, {-18, -27}, {-18, -28}, {-18, -27}}, {{-18, -28}, {-18, -27}, {-18, -28}, {-18, -27}}}, {{{-7, -22}, {-7, -21}, {-7, -22}, {-7, -21}}, {{-7, -22}, {-7, -21}, {-7, -22}, {-7, -21}}, {{-15, -22}, {-15, -21}, {-15, -22}, {-15, -21}}, {{-15, -22}, {-15, -21}, {-15, -22}, {-15, -21}}}, {{{-5, -28}, {-5, -27}, {-5, -28}, {-5, -27}}, {{-5, -28}, {-5, -27}, {-5, -28}, {-5, -27}}, {{-20, -28}, {-20, -27}, {-20, -28}, {-20, -27}}, {{-20, -28}, {-20, -27}, {-20, -28}, {-20, -27}}}, {{{-9, -38}, {-9, -37}, {-9, -38}, {-9, -37}}, {{-9, -37}, {-9, -36}, {-9, -37}, {-9, -36}}, {{-22, -37}, {-22, -36}, {-22, -37}, {-22, -36}}, {{-23, -38}, {-23, -37}, {-23, -38}, {-23, -37}}}};
    public static int[][][][] defenseTable = new int[][][][]{{{{-13, -28}, {2, -26}, {3, -16}, {3, -16}}, {{-15, -29}, {0, -29}, {3, -11}, {3, -11}}, {{-10, -29}, {-24, -29}, {-24, -11}, {-24, -11}}, {{-8, -28}, {-23, -25}, {-24, -16}, {-24, -16}}}, {{{-4, -21}, {-4, -22}, {-4, -21}, {-4, -22}}, {{-2, -22}, {-4, -22}, {-2, -22}, {-4, -22}}, {{-19, -22}, {-12, -22}, {-19, -22}, {-12, -22}}, {{-17, -22}, {-12, -22}, {-17, -22}, {-12, -22}}}, {{{-13, -28}, {2, -25}, {3, -15}, {3, -15}}, {{-15, -29}, {0, -29}, {3, -11}, {3, -11}}, {{-10, -29}, {-24, -29}, {-24, -11}, {-24, -11}}, {{-8, -28}, {-23, -25}, {-25, -15}, {-25, -15}}}, {{{-22, -35}, {-3, -37}, {1, -22}, {1, -22}}, {{-22, -36}, {-5, -36}, {1, -15}, {1, -15}}, {{-10, -36}, {-27, -36}, {-34, -15}, {-34, -15}}, {{-10, -35}, {-27, -36}, {-33, -22}, {-33, -22}}}};
    /**
     * speedTable entries 0 and 3 have four pairs per row, but entries 1 and 2 have only two, so an
     * index into it must respect the shorter rows; skillTable has two pairs per row throughout.
     */
    public static int[][][][] speedTable = new int[][][][]{{{{-13, -28}, {2, -25}, {3, -15}, {3, -15}}, {{-15, -29}, {0, -29}, {3, -11}, {3, -11}}, {{-10, -29}, {-24, -29}, {-24, -11}, {-24, -11}}, {{-8, -28}, {-23, -25}, {-25, -15}, {-25, -15}}}, {{{-4, -21}, {-4, -22}}, {{-2, -22}, {-4, -22}}, {{-19, -22}, {-12, -22}}, {{-17, -22}, {-12, -22}}}, {{{-12, -27}, {0, -29}}, {{-9, -26}, {0, -22}}, {{-14, -28}, {-24, -24}}, {{-15, -25}, {-24, -28}}}, {{{-13, -28}, {2, -25}, {3, -15}, {3, -15}}, {{-15, -29}, {0, -29}, {3, -11}, {3, -11}}, {{-10, -29}, {-24, -29}, {-24, -11}, {-24, -11}}, {{-8, -28}, {-23, -25}, {-25, -15}, {-25, -15}}}};
    public static int[][][][] skillTable = new int[][][][]{{{{-5, -36}, {1, -19}}, {{-4, -36}, {1, -15}}, {{-19, -37}, {-27, -14}}, {{-17, -36}, {-25, -18}}}, {{{-4, -35}, {-1, -25}}, {{-4, -35}, {-2, -23}}, {{-17, -35}, {-18, -22}}, {{-17, -34}, {-18, -23}}}, {{{-5, -36}, {-4, -28}}, {{-4, -36}, {-6, -25}}, {{-22, -37}, {-24, -24}}, {{-20, -36}, {-23, -27}}}, {{{-9, -45}, {1, -24}}, {{-8, -46}, {2, -16}}, {{-24, -46}, {-34, -16}}, {{-23, -46}, {-33, -24}}}};
    public static int[] startIndexes = {0, 4, 8, 12};
    public static int[] stepCounts = {1, 2, 3, 1};
    public static int timeLimit = 300;
    public static int slotCount = 4;
    public static int[][] rangeTable = new int[][]{{5, 8}, {-1, -1}, {5, 8}, {5, 8}};
    public static int[][][] directions = new int[][][]{{{1, 1, 1, 1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {1, 1, 1, 1}}, {{-1, -1, -1, -1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {-1, -1, -1, -1}}, {{1, 1, 1, 1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {1, 1, 1, 1}}, {{1, 1, 1, 1}, {-1, -1, -1, -1}, {-1, -1, -1, -1}, {1, 1, 1, 1}}};
    public static int[][][] offsets = new int[][][]{{{-14, -7}, {-8, -10}}, {{-14, -5}, {-6, -8}}, {{-1, -5}, {-9, -8}}, {{-1, -7}, {-7, -10}}};
    public static int[] deltas = {-1, 0, 1, -1};

    public Warrior() {
        gameData = MainGame.getInstance();
        session = BattleField.instance();
    }

    /**
     * 构造函数
     * 格式: "id\tlabel\tlevel\thp\tattack\tdefense\tspeed\trange\tmorale\tweapon\tformation\tmaxCooldown\tstats0..stats3\tx\ty\tflags"
     */
    public Warrior(String data) {
        // gameData and session are static, shared by every Warrior and reassigned by each
        // constructor; activate reads gameData, so some constructor must have run first.
        gameData = MainGame.getInstance();
        session = BattleField.instance();
        // Reads nineteen fields: twelve scalars, four stats, then x, y and flags. Any missing or
        // non-numeric field throws.
        String[] fields = StringCodec.split(data, "\t", true, false);
        int i = 0;
        this.stats = new int[4];
        this.id = Integer.parseInt(fields[i++]);
        this.label = fields[i++];
        this.level = Integer.parseInt(fields[i++]);
        this.hp = Integer.parseInt(fields[i++]);
        this.attack = Integer.parseInt(fields[i++]);
        this.defense = Integer.parseInt(fields[i++]);
        this.speed = Integer.parseInt(fields[i++]);
        this.range = Integer.parseInt(fields[i++]);
        this.morale = Integer.parseInt(fields[i++]);
        this.weapon = Integer.parseInt(fields[i++]);
        this.formation = Integer.parseInt(fields[i++]);
        this.maxCooldown = Integer.parseInt(fields[i++]);
        for (int m = 0; m < stats.length; m++) {
            stats[m] = Integer.parseInt(fields[i++]);
        }
        this.x = Integer.parseInt(fields[i++]);
        this.y = Integer.parseInt(fields[i++]);
        this.flags = Integer.parseInt(fields[i++]);
        // The aliases are copied once: name from label, rank and slots from level, price from hp,
        // and six sprite fields from formation. Later edits to the source columns do not follow.
        this.name = this.label;
        this.rank = this.level;
        this.slots = this.level;
        this.price = this.hp;
        this.sprite = this.formation;
        this.spriteId = this.formation;
        this.graphicId = this.formation;
        this.graphic = this.formation;
        this.cellType = this.formation;
        this.iconId = this.formation;
    }

    /** 按类型选择适合的物品 */
    public static int pickTarget(int type, Hero hero, int slot) {
        MainGame game = MainGame.getInstance();
        Warrior pc;

        // The candidate vectors are static and emptied at the start of each call, so they only
        // ever hold the latest call's matches.
        if (candidates.size() > 0) candidates.removeAllElements();
        if (candidatesB.size() > 0) candidatesB.removeAllElements();
        if (candidatesC.size() > 0) candidatesC.removeAllElements();

        if (type == 1) {
            // For weapons the window runs from the current weapon's defense to two more; for
            // example, defense 3 accepts 3 to 5. A running cooldown in slot 0 keeps the current
            // weapon.
            Warrior wpn = hero.getWeapon();
            // With no weapon the window is 0 to 2.
            int minDefense = wpn != null ? wpn.defense : 0;
            if (wpn != null && hero.cooldowns[0] > 0) return wpn.id;
            for (int i = 0; i < game.warriors.length; i++) {
                pc = game.warriors[i];
                // state != 0 means the record has been activated. The current weapon itself
                // qualifies if it lies in the window, so it can be drawn again.
                if (pc.state != 0 && pc.defense >= minDefense && pc.defense <= minDefense + 2) {
                    candidatesC.addElement(pc);
                }
            }
            if (candidatesC.size() > 0) {
                return ((Warrior) candidatesC.elementAt(MathUtil.randomIndex(candidatesC.size()))).id;
            } else if (wpn != null) {
                return wpn.id;
            }
        } else if (type == 4) {
            // slot must be at least 1, because it indexes accessories as slot - 1 and cooldowns as
            // slot. Slot 1 takes only type 2 amulets, and other slots take any other type.
            Amulet acc = hero.getAccessories()[slot - 1];
            // The cost window runs from one below to two above: a worn cost of 4 accepts 3 to 6,
            // and an empty slot accepts -1 to 2.
            int minCost = acc != null ? acc.cost : 0;
            if (acc != null && hero.cooldowns[slot] > 0) return acc.id;
            for (int i = 0; i < game.amulets.length; i++) {
                Amulet item = game.amulets[i];
                if (item.state != 0 && ((slot == 1) ? (item.type == 2) : (item.type != 2)) && item.cost >= minCost - 1 && item.cost <= minCost + 2) {
                    candidatesC.addElement(item);
                }
            }
            if (candidatesC.size() > 0) {
                return ((Amulet) candidatesC.elementAt(MathUtil.randomIndex(candidatesC.size()))).id;
            } else if (acc != null) {
                return acc.id;
            }
        } else if (type == 5) {
            Charm arm = hero.getArmor();
            // Charms are compared by their cooldown field rather than a cost, with the same
            // one-below to two-above window; cooldowns[3] guards the current armor.
            int minCost = arm != null ? arm.cooldown : 0;
            if (arm != null && hero.cooldowns[3] > 0) return arm.id;
            for (int i = 0; i < game.charms.length; i++) {
                Charm charm = game.charms[i];
                if (charm.state != 0 && charm.cooldown >= minCost - 1 && charm.cooldown <= minCost + 2) {
                    candidatesC.addElement(charm);
                }
            }
            if (candidatesC.size() > 0) {
                return ((Charm) candidatesC.elementAt(MathUtil.randomIndex(candidatesC.size()))).id;
            } else if (arm != null) {
                return arm.id;
            }
        }
        // Reached for an unknown type, or when nothing qualified and nothing is equipped.
        return 0;
    }

    // ── 选品工具 ──
    private static java.util.Vector candidates = new java.util.Vector();
    private static java.util.Vector candidatesB = new java.util.Vector();
    private static java.util.Vector candidatesC = new java.util.Vector();

    public final void reset() {
        this.state = 0;
        this.done = false;
        this.cooldown = 0;
        if (BitFlags.hasFlag(flags, 0x01)) {
            // activate sets done, which is cleared again right after, so a start-unlocked warrior
            // ends active, marked new and with cooldown 1, but not done.
            activate();
            done = false;
        }
    }

    public final void readState(InputStream is) throws IOException {
        this.state = DataStreams.readShort(is);
        this.done = DataStreams.readBoolean(is);
        // The order must match writeState: short state, boolean done, short cooldown. Both values
        // are cast to short on write.
        this.cooldown = DataStreams.readShort(is);
    }

    public final void writeState(OutputStream os) throws IOException {
        DataStreams.writeShort(os, (short) state);
        DataStreams.writeBoolean(os, done);
        DataStreams.writeShort(os, (short) cooldown);
    }

    public final void activate() {
        if (this.state == 0) {
            this.done = true;
            this.isNew = true;
            this.cooldown = 1;
            // Flag 0x20 also unlocks entry 216 in the game data, once; Card2.refresh(0) then runs
            // on every first activation.
            if (BitFlags.hasFlag(flags, 0x20) && !gameData.isUnlocked(216)) {
                gameData.unlock(216, null, null);
            }
            Card2.refresh(0);
        }
        this.state = 1;
    }

    public final int cooldownTicks() {
        // Returns -1 while cooldown is positive, so a freshly activated record with cooldown 1
        // gives -1. Otherwise it returns one and a half times maxCooldown rounded down; for
        // example, 5 gives 7.
        return cooldown > 0 ? -1 : maxCooldown * 3 / 2;
    }

    /** -1 while the shop has it in stock (it is then taken from stock), else the price. */
    public final int getPrice() {
        // price was copied from the hp column when the row was parsed.
        return this.stock > 0 ? -1 : this.price;
    }

    public final void unlock() {
        // Same as activate: a second call only sets state to 1 again.
        activate();
    }
}
