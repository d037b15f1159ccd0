package app.data;

import java.util.Vector;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.GameMap;
import app.battle.MathUtil;
import app.battle.Mover;
import app.game.MainGame;
import app.ui.BoardScene;
import app.ui.EffectPool;
import ralrarex.android.resource2.StringCodec;

/**
 * A building or tenant of the village (tenantData.txt), and the placing of buildings on the map.
 * Types: 1, 2, 3, 4, 8, 9, 12, 13 are buildings (3 and 9 homes, 12 facilities, 4 monster gates),
 * 5 timed items, 6, 7 and 10 tiles (roads; 10 blocks), 11 a layer over a tile.
 */
public final class Card2 extends Entity {
	public static MainGame context;
	public static BattleField resources;

	/**
	 * Cells a shape covers, per facing: {x, y} from the rally cell. Shape 0 is one cell, 1 two
	 * cells (facing 0 along -x, facing 1 along +y), 2 a 2x2 block (see BattleUnit.getScreenPos).
	 */
	public static final int[][][][] cellPositions = {
			{ { { 0, 0 } }, { { 0, 0 } } },
			{ { { 0, 0 }, { -1, 0 } }, { { 0, 0 }, { 0, 1 } } },
			{ { { 0, 0 }, { -1, 0 }, { 0, 1 }, { -1, 1 } }, { { 0, 0 }, { -1, 0 }, { 0, 1 }, { -1, 1 } } } };
	/** Frame of the map chip drawn on each of those cells: the cells of a facing in turn. */
	public static final int[][][] cellFrames = {
			{ { 0 }, { 1 } },
			{ { 0, 1 }, { 2, 3 } },
			{ { 0, 1, 2, 3 }, { 4, 5, 6, 7 } } };
	/** The first rows of their type: empty ground (0), blocked ground (10), gate (4), timer (5). */
	public static Card2 defaultCard;
	public static Card2 emptyCard;
	public static Card2 blockedCard;
	public static Card2 cursorA;
	public static Card2 cursorB;
	/** The buildings that may be built (unlocked), in table order; see refreshAll. */
	public static Vector active = new Vector();
	/** The building being placed, the step of its placing and what the map is placing. */
	public static int placingId;
	public static int placingStep;
	public static int placementMode;
	/** The map's tiles changed since it last joined up roads. */
	public static boolean layersDirty;
	/** Facility stats: price, quality, charm; a preview row per stat is set by the screens. */
	public static final String[] statNames = { "价格", "品质", "魅力" };
	public static final int[][] presetStats = new int[2][3];
	/** Screen position and facing of the last building placed (its pop-up, Particle kind 3). */
	public static final int[] iconOrigin = new int[2];
	public static int iconTable;
	/** Progress a visitor keeps for the rank mark; not in the source. */
	public static int rankThreshold = 0;

	public String name;
	public int type;
	public int category;
	public int kind;
	public int level;
	/** Row of the base card: road pieces of one kind share it. */
	public int layer;
	public int typeIndex;
	public int shape;
	public int layout;
	public int amount;
	public int itemId;
	public int price;
	public int maxLevel;
	public int tier;
	/** Catalogue tab (0..2). */
	public int group;
	public int effect;
	public int iconIndex;
	/** Map chip (Soldier) of the building. */
	public int spriteId;
	public int graphic;
	public int frame;
	public int slotCount;
	public int shopType;
	public int stage;
	/** Frames between a building's turns, with nobody of its target kind around. */
	public int turnFrames;
	public int bits;
	public int index;
	/** Shop bonuses: money, quality. */
	public int[] effects;
	public int[] bonusIcons;
	public int[] bonusRanks;
	/** Stats 0..3 (price, quality, charm, upkeep) at level 1 and at most, and points per level. */
	public int[] baseStats;
	public int[] maxStats;
	public int[] levelPoints;

	// runtime
	public int points;
	public int counter;
	public int expiryDay = -1;
	public boolean owned;
	public boolean ready;
	public boolean isNew;
	public boolean seen;
	public boolean highlighted;
	public boolean showNotice;
	public boolean showSpecial;

	public Card2() {
		// Both constructors overwrite the shared context and resources, so every row created sets
		// them again.
		context = MainGame.getInstance();
		resources = BattleField.instance();
	}

	/**
	 * Tab-separated: id, name, type, kind, level, layer, shape, amount, itemId, price, maxLevel,
	 * tier, group, effect, iconIndex, spriteId, shopType, stage, turnFrames, bits, effects, bonusIcons,
	 * bonusRanks, baseStats, maxStats, levelPoints (these six "&" lists), flags. Ids run 0, 1, 2...
	 */
	public Card2(String line) {
		context = MainGame.getInstance();
		resources = BattleField.instance();
		String[] parts = StringCodec.split(line, "\t", true, false);
		int i = 0;
		// One column per field in this order; a column added or left out shifts every later field,
		// and a non-number throws NumberFormatException.
		this.id = Integer.parseInt(parts[i++]);
		this.name = parts[i++];
		this.type = Integer.parseInt(parts[i++]);
		this.kind = Integer.parseInt(parts[i++]);
		this.level = Integer.parseInt(parts[i++]);
		this.layer = Integer.parseInt(parts[i++]);
		this.shape = Integer.parseInt(parts[i++]);
		this.amount = Integer.parseInt(parts[i++]);
		this.itemId = Integer.parseInt(parts[i++]);
		this.price = Integer.parseInt(parts[i++]);
		this.maxLevel = Integer.parseInt(parts[i++]);
		this.tier = Integer.parseInt(parts[i++]);
		this.group = Integer.parseInt(parts[i++]);
		this.effect = Integer.parseInt(parts[i++]);
		this.iconIndex = Integer.parseInt(parts[i++]);
		this.spriteId = Integer.parseInt(parts[i++]);
		this.shopType = Integer.parseInt(parts[i++]);
		this.stage = Integer.parseInt(parts[i++]);
		this.turnFrames = Integer.parseInt(parts[i++]);
		this.bits = Integer.parseInt(parts[i++]);
		this.effects = StringCodec.splitInts(parts[i++], "&");
		this.bonusIcons = StringCodec.splitInts(parts[i++], "&");
		this.bonusRanks = StringCodec.splitInts(parts[i++], "&");
		this.baseStats = StringCodec.splitInts(parts[i++], "&");
		this.maxStats = StringCodec.splitInts(parts[i++], "&");
		this.levelPoints = StringCodec.splitInts(parts[i++], "&");
		this.flags = Integer.parseInt(parts[i++]);
		// Copied once here; changing type, shape, layer, spriteId or id later does not update
		// these aliases.
		this.category = this.type;
		this.layout = this.shape;
		this.typeIndex = this.layer;
		this.graphic = this.spriteId;
		this.frame = this.spriteId;
		this.slotCount = this.spriteId;
		this.index = this.id;
		// Only the first row of each type is kept, and these are never cleared, so loading again
		// keeps the earlier rows; emptyCard is the same row as defaultCard.
		if (this.type == 0 && defaultCard == null) {
			defaultCard = this;
			emptyCard = this;
		} else if (this.type == 10 && blockedCard == null) {
			blockedCard = this;
		} else if (this.type == 4 && cursorA == null) {
			cursorA = this;
		} else if (this.type == 5 && cursorB == null) {
			cursorB = this;
		}
	}

	// --- stats ---
	/** Stat i at the building's level: from the level 1 value to the most at level 5. */
	public final int getBaseStat(int i) {
		return MathUtil.interpolateInt(this.level, 1, 5, this.baseStats[i], this.maxStats[i], true);
	}

	public final int getMaxStat(int i) {
		return this.maxStats[i];
	}

	/** Stat i of one building on the map: the level's value plus what it gained, at most the most. */
	public final int getStat(int i, BattleUnit unit) {
		// A stat beyond the end of attrs gains nothing.
		int gained = i < unit.attrs.length ? unit.attrs[i] : 0;
		// Capped at the most: level value 20 plus 15 gained, with a most of 30, gives 30.
		return MainGame.minInt(getBaseStat(i) + gained, this.maxStats[i]);
	}

	public final int getValue(int i, BattleUnit unit) {
		return getStat(i, unit);
	}

	/** Points the next level needs; 0 once the level is the highest. */
	public final int getNextLevelPoints() {
		// Level 1 reads entry 0, so levelPoints needs maxLevel - 1 entries.
		return this.level < this.maxLevel ? this.levelPoints[this.level - 1] : 0;
	}

	public final int getPrice() {
		return this.price;
	}

	// --- unlocking ---
	/** A new game: as in the other tables, rows of flag 1 are there from the start (buildable). */
	public final void reset() {
		// Bit 1 of flags decides whether the building is buildable from the start.
		this.state = (this.flags & 1) != 0 ? 1 : 0;
		this.done = false;
		this.isNew = false;
	}

	/** Makes the building buildable; the first time it badges its catalogue tab. */
	public final void unlock() {
		// Only the first unlock marks it new and badges its tab; later calls just list it again.
		if (this.state == 0) {
			this.done = true;
			this.isNew = true;
			notifyObtained(this.group);
		}
		this.state = 1;
		// Rebuilds the whole list from every card on each call.
		refreshAll();
	}

	public final void refresh() {
		refreshAll();
	}

	public static void unlock(int id) {
		MainGame.getInstance().cards[id].unlock();
	}

	/** Badges catalogue tab (0..2) as holding something new. */
	public static void notifyObtained(int tab) {
		BattleField.newInTab[tab] = true;
	}

	public static void refresh(int tab) {
		notifyObtained(tab);
	}

	/** Heroes carry their own new mark (Hero.isNew); no catalogue tab shows them. */
	public static void onHeroActivated() {
	}

	/** Lists again the buildings that may be built. */
	public static void refreshAll() {
		Card2[] cards = MainGame.getInstance().cards;
		// Emptied first, so rows locked again drop out; table order is kept.
		active.removeAllElements();
		for (int i = 0; i < cards.length; i++) {
			if (cards[i].state != 0) {
				active.addElement(cards[i]);
			}
		}
	}

	public static void fillEntries(Vector entries) {
		// Appends to entries without clearing it.
		refreshAll();
		for (int i = 0; i < active.size(); i++) {
			entries.addElement(active.elementAt(i));
		}
	}

	// --- placing on the map ---
	public static void setPlacementMode(int mode) {
		placementMode = mode;
	}

	public static void setLayersDirty(boolean dirty) {
		layersDirty = dirty;
		// Only true flushes the renderer; false leaves its dirty flag as it is.
		if (dirty) {
			MainGame.getInstance().renderer.flush();
		}
	}

	/**
	 * Builds card on the cells of its shape from pos, facing as given: a new unit in
	 * BattleField.buildings owns the cells, open for its first turn (BattleUnit mode 0). effect
	 * shows its pop-up.
	 */
	public static BattleUnit placeCard(int[] pos, int cardIndex, int facing, boolean effect, boolean unused) {
		MainGame game = MainGame.getInstance();
		Card2 card = game.cards[cardIndex];
		BattleUnit unit = new BattleUnit();
		unit.facing = facing;
		unit.setPosition(cardIndex, pos);
		unit.setMode(0);
		// facing must be 0 or 1, the two facings each shape lists.
		int[][] cells = cellPositions[card.shape][facing];
		unit.units = new Mover[cells.length];
		for (int i = 0; i < cells.length; i++) {
			// movers is indexed [y][x]: shape 1, facing 0 at (5, 3) covers (5, 3) and (4, 3).
			Mover cell = game.movers[pos[1] + cells[i][1]][pos[0] + cells[i][0]];
			// Cell i takes index i, the same order cellFrames uses for its chips.
			cell.assign(unit, cardIndex, i);
			unit.units[i] = cell;
		}
		BattleField.instance().buildings.addElement(unit);
		card.owned = true;
		// Taken from the rally cell, indexed [y][x] like movers.
		iconOrigin[0] = GameMap.tileScreenPos[pos[1]][pos[0]][0];
		iconOrigin[1] = GameMap.tileScreenPos[pos[1]][pos[0]][1];
		iconTable = facing;
		if (effect) {
			EffectPool.getInstance().spawn(BoardScene.getInstance(), 3, 0, 0, null, new int[] { pos[0], pos[1], card.spriteId });
		}
		setLayersDirty(true);
		return unit;
	}

	public static BattleUnit spawnTroop(int[] pos, int cardIndex, int facing, boolean effect, boolean unused) {
		return placeCard(pos, cardIndex, facing, effect, unused);
	}

	/** The hero lives in (or works at) the building. */
	public static void assign(BattleUnit troop, Hero hero) {
		troop.targetIndex = hero.id;
	}

	/** Pulls down the building on pos: its cells go back to empty ground. */
	public static void removeCard(int[] pos, boolean effect) {
		MainGame game = MainGame.getInstance();
		// pos may be any cell of the building, since each cell knows its owner.
		BattleUnit unit = game.movers[pos[1]][pos[0]].getOwner();
		// A cell no building owns changes nothing.
		if (unit == null) {
			return;
		}
		for (int i = 0; i < unit.units.length; i++) {
			// Only the first cell shows the effect, so one building gives one effect.
			unit.units[i].release(effect && i == 0);
		}
		BattleField.instance().buildings.removeElement(unit);
		setLayersDirty(true);
	}

	public static void clearArea(int[] pos, boolean effect) {
		removeCard(pos, effect);
	}

	/** The cell on pos goes back to empty ground. */
	public static void clearCard(int[] pos) {
		// Only this one cell; removeCard frees every cell of a building.
		MainGame.getInstance().movers[pos[1]][pos[0]].setIdle();
		setLayersDirty(true);
	}

	/** Lays tile card (a road, or blocked ground) on pos. */
	public static void placeTile(int[] pos, int cardIndex, boolean effect, boolean unused) {
		MainGame.getInstance().movers[pos[1]][pos[0]].applyCard(cardIndex);
		setLayersDirty(true);
	}

	/** Lays layer card over the tile on pos. */
	public static void placeLayer(int[] pos, int cardIndex) {
		MainGame.getInstance().movers[pos[1]][pos[0]].tryApplyCard(cardIndex);
		setLayersDirty(true);
	}

	/** Marks the cell on pos as held by a quest (or frees it). */
	public static void setOccupied(int[] pos, boolean occupied) {
		// Not a change of tiles, so layers are not marked dirty.
		MainGame.getInstance().movers[pos[1]][pos[0]].locked = occupied;
	}

	/**
	 * Uses item on one building of card: its price, quality and charm gains grow by the item's
	 * bonuses. presetStats[0] holds the stats after, presetStats[1] the change.
	 */
	public static void applyItem(Card2 card, MagicItem item, BattleUnit unit) {
		// item.bonuses needs at least as many entries as attrs.
		for (int i = 0; i < unit.attrs.length; i++) {
			// Read before the bonus so the change shows the cap: stat 28 with a most of 30 and
			// bonus 5 ends at 30, a change of 2.
			int before = card.getStat(i, unit);
			unit.attrs[i] += item.bonuses[i];
			presetStats[0][i] = card.getStat(i, unit);
			presetStats[1][i] = presetStats[0][i] - before;
		}
		// Consumed once, after every stat has taken its bonus.
		item.consume();
	}

	/** The building becomes card (a new tenant moves in). */
	public static void applyTo(Card2 card, BattleUnit unit) {
		unit.regionId = card.id;
		for (int i = 0; i < unit.units.length; i++) {
			// Every cell must follow, or its chip and the unit's region would disagree.
			unit.units[i].cardIndex = card.id;
		}
		setLayersDirty(true);
	}

	/**
	 * A visitor starts using the building: its fee (the row's amount) goes into the building's
	 * books for the month, and one more point toward its next level.
	 */
	public static void beginUse(BattleUnit unit, Card2 card) {
		unit.addExp(card.amount);
		unit.counters[0]++;
		// points sits on the row, so it counts visits to every building of this card together.
		card.points++;
	}
}
