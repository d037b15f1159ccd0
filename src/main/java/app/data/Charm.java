package app.data;

import app.battle.BattleField;
import app.game.MainGame;
import ralrarex.android.resource2.StringCodec;

public final class Charm extends Entity {
    public static MainGame context;
    public static BattleField resources;
    public int turns;
    public int[] slots;
    public String name;
    public int kind;
    public int level;
    public int cost;
    public int power;
    public int rangeX;
    public int rangeY;
    /** slots under the names the screens read them by; iconIndex is the level. */
    public int[] stats;
    public int[] bonusValues;
    public int iconIndex;
    /** Tier the automatic choice matches on (Warrior.pickTarget): the cost column. */
    public int cooldown;
    /** Shop price: the power column. */
    public int price;
    /** Kept in stock by the shop, and marked in the lists. */
    public int stock;
    public boolean marked;
    /** Set by the first activation; the lists clear it once shown. */
    public boolean isNew;

    public Charm() {
        this.slots = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
    }

    public Charm(String dataString) {
        this.slots = new int[4];
        context = MainGame.getInstance();
        resources = BattleField.instance();
        // Fields are tab-separated in fixed order: four slot values start at index 6, then rangeX,
        // rangeY and flags at index 12. A short row throws ArrayIndexOutOfBoundsException.
        String[] parts = StringCodec.split(dataString, "\t", true, false);
        this.id = Integer.parseInt(parts[0]);
        this.name = parts[1];
        this.kind = Integer.parseInt(parts[2]);
        this.level = Integer.parseInt(parts[3]);
        this.cost = Integer.parseInt(parts[4]);
        this.power = Integer.parseInt(parts[5]);
        int idx = 6;
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = Integer.parseInt(parts[idx++]);
        }
        this.rangeX = Integer.parseInt(parts[idx++]);
        this.rangeY = Integer.parseInt(parts[idx++]);
        this.flags = Integer.parseInt(parts[idx]);
        this.stats = this.slots;
        this.bonusValues = this.slots;
        this.iconIndex = this.level;
        this.cooldown = this.cost;
        this.price = this.power;
    }

    /**
     * Only the first activation sets done, sets turns to 1 and sends notifyObtained(2); later
     * calls only keep state at 1.
     */
    public final void activate() {
        if (this.state == 0) {
            this.done = true;
            this.turns = 1;
            Card2.notifyObtained(2);
            this.isNew = true;
        }
        this.state = 1;
    }

    /**
     * Returns -1 once turns is positive, otherwise twice power, e.g. power 5 gives 10.
     */
    public final int getDelay() {
        return this.turns > 0 ? -1 : this.power * 2;
    }

    /** -1 while the shop has it in stock (it is then taken from stock), else the price. */
    public final int getPrice() {
        return this.stock > 0 ? -1 : this.price;
    }

    public final void unlock() {
        activate();
    }
}
