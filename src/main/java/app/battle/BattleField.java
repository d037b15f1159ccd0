package app.battle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

import app.data.Amulet;
import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Facility;
import app.data.Hero;
import app.data.MagicItem;
import app.data.Tool;
import app.data.Warrior;
import app.game.MainGame;
import app.screen.Action;
import app.screen.GameForm;
import app.ui.BoardScene;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.SpriteSheet;

/**
 * The village's running state: its buildings, the quest in progress and the party on it, the
 * rank (day 0..5), the magic pot, the monthly book-keeping and the flags that badge the menus.
 * It also keeps the one character or monster that the static draw helpers set up and draw.
 */
public final class BattleField {
	private static BattleField instance;

	// --- static tables and switches ---
	/** Zone of the map that is open (index into GameMap.zoneBounds). */
	public static int openZone = 0;
	/** 1 lets every mission pass (Mission.isComplete, Action.7). */
	public static int passAllMissions = 0;
	public static int difficulty = 0;
	/** Frames the map waits before it handles its next event; every new panel sets it to 6. */
	public static int eventTick = 6;
	/** Most monsters that may walk the map at once (SpawnArea.createArea). */
	public static int maxMonsters = 20;
	/** Events that may be held in a season. */
	public static int seasonEvents = 2;
	/** "New" badges of the three build catalogue tabs (Action.17). */
	public static boolean[] newInTab = new boolean[3];
	/** Magic pot capacity per pot level (stats[11]); forgeCaps is the same table. */
	public static int[] potCapacity = { 5, 10, 15, 20 };
	/**
	 * forgeCaps is the same array as potCapacity, not a copy, so a change to one shows in the
	 * other.
	 */
	public static int[] forgeCaps = potCapacity;
	/** Order in which the five stat rows of an item result are shown. */
	public static int[] orderIndexes = { 0, 1, 2, 3, 4 };
	/** Levels and skill points a medal gives, and the first purchase of a job. */
	public static int[] medalGrowth = { 1, 1 };
	public static int[] skillGrowth = { 3, 1 };
	/** Levels and skill points of one training turn in a facility. */
	public static int[] trainingGrowth = { 1, 1 };
	/** Stats before, after and their change, filled by applyStats. */
	public static int[][] cardStats = new int[3][6];
	public static String[] elementNames = MagicItem.ELEMENT_NAMES;
	/** Texts of these tables are not in the source; entries are left empty. */
	public static String[] categoryNames = { "", "", "", "", "" };
	public static String[] cardMessages = { "", "", "", "" };
	public static String[] failLines = { "", "", "" };
	public static String[] moodLines = { "", "", "" };
	public static String[] thanksPhrases = { "" };
	/** Name and unit of each of the score tally's six rounds (Action state 17). */
	public static String[][] rankTexts = { { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "", "" }, { "", "" } };
	public static String jobChangeText = "";
	public static String thanksMessage = "";
	/** The monster set up for drawMonster/drawCurrent (slot = kind * 30 + row). */
	public static final Cursor current = new Cursor();

	/** Set-up character: motion, sprite, pose, direction, frame. */
	private static final int[] actor = new int[5];
	/** Set-up monster: slot, pose, direction, frame. */
	private static final int[] monster = new int[4];

	/** Fields of the monster cursor; names as the screens use them. */
	public static final class Cursor {
		public int buildings;
		public int activeNode;
		public int kindIndex;
		public int slotIndex;
	}

	// --- state ---
	/** The quest under way, and the one the camera was sent to. */
	public Enemy activeNode;
	public Enemy targetEnemy;
	/** 任务继续确认 (Action 33) opened as the party fell; goOn acts on its choice. */
	public Action goOnForm;
	public Vector buildings = new Vector();
	/** Hero ids of the party: those taken on for the next quest, then those on the quest under way. */
	public Vector partyIds = new Vector();
	/** Rank of the village, 0..5. */
	public int day;
	/** The rank as the rank-up reads it; Mission.advanceStage keeps it equal to day. */
	public int stage;
	/** Fame from finished quests. */
	public int income;
	public int medals;
	public int tutorialFlags;
	public int flags;
	public int statE;
	public int statF;
	/** Monthly income, quests done and popularity (mission kinds 0, 4 and 5). */
	public int attack;
	public int bonusA;
	public int exp;
	public int bonusB;
	public int bonusD;
	/** Events that may still be held this season (举办活动: 还有 n 次). */
	public int spellCharges;
	public int spellsCast;
	public int turnCount;
	public int elapsed;
	public int frameCount;
	public int dataMode;
	public boolean noticePending;
	/** Set while the map cursor rests on something. */
	public boolean cursorActive;
	/** Magic pot: 0 points, 1 filled, 2 cost, 3..6 elements, 11 level. */
	public int[] stats = new int[12];
	public int[] upgrades = new int[12];
	/** Income [0] and expense [1] per month and category. */
	public int[][][] cellData = new int[12][5][2];
	public int[][][] cellHistory = new int[1][5][2];
	/** The score tally's six rounds: events booked (addEvent, by kind) and their points. */
	public int[][] statTable = new int[6][2];
	public int[][] roundScores = new int[6][2];
	public int cycleCount;

	/**
	 * The constructor is private so that callers go through instance().
	 */
	private BattleField() {
	}

	/** A new game's village: the state of one never played; its buildings come with the map. */
	public final void reset() throws IOException {
		// A fresh village is passed through save and load, so every saved field returns to its
		// start value. Fields that save does not write, such as buildings, elapsed, frameCount,
		// cycleCount and statTable, keep their values.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new BattleField().save(os);
		load(new ByteArrayInputStream(os.toByteArray()));
		// The quests are not saved, so they have to be cleared by hand.
		this.activeNode = null;
		this.targetEnemy = null;
	}

	/** The village's part of a saved game: its counters, flags, pot, books and the party. */
	public final void save(OutputStream os) throws IOException {
		// These 16 values and rows() must stay in the same order as in load. The fixed part is 182
		// ints (16 + 12 + 12 + 120 + 10 + 12), followed by the party count and the ids. Resizing
		// any array changes the layout that older saves were written in.
		int[] values = { this.day, this.stage, this.income, this.medals, this.tutorialFlags, this.flags,
				this.statE, this.statF, this.attack, this.bonusA, this.exp, this.bonusB, this.bonusD,
				this.spellCharges, this.spellsCast, this.turnCount };
		writeInts(os, values);
		for (Object row : rows()) {
			writeInts(os, (int[]) row);
		}
		DataStreams.writeInt(os, this.partyIds.size());
		for (int i = 0; i < this.partyIds.size(); i++) {
			DataStreams.writeInt(os, (Integer) this.partyIds.elementAt(i));
		}
	}

	/** Reads what save wrote, in its order. */
	public final void load(InputStream is) throws IOException {
		// This must match the 16 values that save writes.
		int[] values = new int[16];
		readInts(is, values);
		this.day = values[0];
		this.stage = values[1];
		this.income = values[2];
		this.medals = values[3];
		this.tutorialFlags = values[4];
		this.flags = values[5];
		this.statE = values[6];
		this.statF = values[7];
		this.attack = values[8];
		this.bonusA = values[9];
		this.exp = values[10];
		this.bonusB = values[11];
		this.bonusD = values[12];
		this.spellCharges = values[13];
		this.spellsCast = values[14];
		this.turnCount = values[15];
		for (Object row : rows()) {
			readInts(is, (int[]) row);
		}
		// The party is emptied first, so load replaces it instead of adding to it. A count of zero
		// or below reads no ids.
		this.partyIds.removeAllElements();
		for (int n = DataStreams.readInt(is); n > 0; n--) {
			this.partyIds.addElement(DataStreams.readInt(is));
		}
	}

	/** The rows of numbers a saved game keeps, in their order: the pot, upgrades and the books. */
	private Vector rows() {
		Vector rows = new Vector();
		rows.addElement(this.stats);
		rows.addElement(this.upgrades);
		for (int[][] month : this.cellData) {
			for (int[] row : month) {
				rows.addElement(row);
			}
		}
		for (int[] row : this.cellHistory[0]) {
			rows.addElement(row);
		}
		for (int[] row : this.roundScores) {
			rows.addElement(row);
		}
		return rows;
	}

	private static void writeInts(OutputStream os, int[] values) throws IOException {
		for (int value : values) {
			DataStreams.writeInt(os, value);
		}
	}

	private static void readInts(InputStream is, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = DataStreams.readInt(is);
		}
	}

	public static BattleField instance() {
		if (instance == null) {
			instance = new BattleField();
		}
		return instance;
	}

	// --- money and flags ---
	public final boolean canAfford(int cost) {
		return MainGame.getInstance().canAfford(cost);
	}

	public final boolean hasFunds(int cost) {
		return MainGame.getInstance().canAfford(cost);
	}

	public final void spend(int cost) {
		MainGame.getInstance().spend(cost, 3);
	}

	public final boolean isFlagSet(int flag) {
		return BitFlags.has(this.flags, flag);
	}

	public final void setFlag(int flag) {
		this.flags = BitFlags.add(this.flags, flag);
	}

	public final boolean meetsRequirement(Tool tool) {
		// At most 4 needs are checked, each against the element points in stats[3..6]. Extra
		// values are ignored.
		for (int i = 0; i < tool.values.length && i < 4; i++) {
			if (this.stats[i + 3] < tool.values[i]) {
				return false;
			}
		}
		return true;
	}

	public final boolean canBuy(Tool tool) {
		return meetsRequirement(tool) && this.stats[0] >= tool.cost;
	}

	/** Pays the tool from the pot's points and activates it. */
	public final void buy(Tool tool) {
		// Nothing is checked here, so callers test canBuy first.
		this.stats[0] -= tool.cost;
		tool.activate();
	}

	/** Books an event of the kind in its round of the score tally; a held event (gain) counts and adds to popularity. */
	public final void addEvent(int amount, boolean gain, int kind) {
		if (gain) {
			this.statF++;
			this.exp += amount;
		}
		// The kind wraps onto the six rounds, so kind 7 books in round 1.
		this.roundScores[kind % this.roundScores.length][0]++;
		this.roundScores[kind % this.roundScores.length][1] += amount;
	}

	public final void addExperience(int amount) {
		// Experience never drops below 0.
		this.exp = Math.max(0, this.exp + amount);
	}

	public final void addReward(int amount) {
		this.exp += amount;
	}

	/** The first cleared quest opens the village office's quest board (flag 16). */
	public final void applyGrowth() {
		this.setFlag(16);
	}

	/** Stores the quest income of this day for the rank overview. */
	public final void recordHistory() {
		// cellHistory holds 5 rows, so day 5 writes into row 4.
		int row = MainGame.clampInt(this.day, 0, this.cellHistory[0].length - 1);
		this.cellHistory[0][row][0] = this.income;
		this.cellHistory[0][row][1] = this.bonusA;
	}

	/** Items waiting in the magic pot. */
	public final int getPendingDelta() {
		return this.stats[1];
	}

	// --- quests ---
	public final boolean isActive() {
		return this.activeNode != null;
	}

	public final boolean isOnMission() {
		return this.activeNode != null;
	}

	public final boolean hasActiveTask() {
		return this.activeNode != null;
	}

	public final boolean hasPendingTarget() {
		// This is true only while the camera target is a quest other than the one under way.
		return this.targetEnemy != null && this.targetEnemy != this.activeNode;
	}

	public final void setActive(boolean active) {
		this.cursorActive = active;
	}

	/**
	 * Sends the party on the quest: the quest's area and its route stand on the quest's cell, and
	 * each member gets a unit that sets out from the map's entry and walks there.
	 */
	public final void startMission(Enemy target) {
		this.activeNode = target;
		this.targetEnemy = target;
		this.bonusD = 0;
		MainGame game = MainGame.getInstance();
		Facility quest = target.getDefinition();
		SpawnArea area = SpawnArea.createArea(2, target.tile);
		// When no area can be made, the quest gets no blocker.
		if (area != null) {
			area.maxSpawns = quest.bonusValue();
			target.blocker = area;
		}
		// The route is the building on the quest's cell: the one the quest shows (its first requirement).
		BattleUnit route = game.movers[target.tile[1]][target.tile[0]].getOwner();
		if (route == null && quest.requirements.length > 0) {
			route = Card2.placeCard(target.tile, quest.requirements[0], 0, false, false);
		}
		target.setRoute(route);
		for (int i = 0; i < this.partyIds.size(); i++) {
			Battler unit = new Battler();
			unit.id = unit.unitId = Battler.allocId();
			unit.heroId = unit.heroIndex = (Integer) this.partyIds.elementAt(i);
			unit.moveTo(game.gameMap.spawnPoints[0]);
			unit.setHealth(unit.maxHp());
			unit.refreshPanel();
			unit.getHero().resetHits();
			// The i * 10 delay staggers the members, so the third one sets out 20 later than the
			// first.
			unit.walkTo(target.tile, i * 10);
			unit.activate();
			game.battlers.addElement(unit);
		}
	}

	/** Calls the party back; the quest stays on the map. */
	public final void abortMission() {
		for (int i = 0; i < this.partyIds.size(); i++) {
			Hero hero = MainGame.getInstance().heroes[(Integer) this.partyIds.elementAt(i)];
			// Flag 2 marks a hero as away. findIdleHero counts heroes without it as free.
			hero.flags = BitFlags.remove(hero.flags, 2);
		}
		this.partyIds.removeAllElements();
		this.activeNode = null;
	}

	/** The whole party has fallen: 任务继续确认 (Action 33) asks whether to pay the quest's fee again and go on. */
	public final void askToGoOn() {
		this.goOnForm = new Action(33);
		this.goOnForm.player = this.activeNode;
		this.goOnForm.armorRef = this.activeNode.getDefinition();
		// The fee is the quest's price, which goOn reads back from category.
		this.goOnForm.category = this.goOnForm.armorRef.price;
		MainGame.queueAction(this.goOnForm);
	}

	/** Once 任务继续确认 has closed: 继续 pays the fee and the party gets up and fights on; 中止 fails the quest. */
	public final void goOn() {
		// A choice below 0 means none has been made yet. The form is kept so that a later call can
		// act on it.
		if (this.goOnForm == null || this.goOnForm.choice < 0) {
			return;
		}
		if (this.goOnForm.choice == 0) {
			MainGame game = MainGame.getInstance();
			game.spend(this.goOnForm.category, 4);
			// Every battler on the map is revived, not only the party.
			for (int i = 0; i < game.battlers.size(); i++) {
				Battler unit = (Battler) game.battlers.elementAt(i);
				unit.setHealth(unit.maxHp());
				unit.setState(1);
			}
		} else {
			abortMission();
		}
		this.goOnForm = null;
	}

	/** Quest rating against the party: 0 easy, 1 even, 2 hard. */
	public final int categoryOf(Facility quest) {
		int power = 0;
		for (int i = 0; i < this.partyIds.size(); i++) {
			power += MainGame.getInstance().heroes[(Integer) this.partyIds.elementAt(i)].level;
		}
		// For example, a tier 1 quest with 3 heroes needs 60 levels: 120 or more rates easy, 60 to
		// 119 even, and less is hard. An empty party counts as one member and has power 0, so the
		// quest rates hard.
		int need = (quest.tier + 1) * 10 * MainGame.maxInt(this.partyIds.size(), 1);
		return power >= need * 2 ? 0 : power >= need ? 1 : 2;
	}

	/** How far the party got on the quest: 0 early, 1 half way, 2 near the end. */
	public final int periodIndexOf(Enemy quest, Facility def) {
		BattleUnit route = quest != null ? quest.getRoute() : null;
		if (route == null || route.routeLength == 0) {
			return 0;
		}
		// For example, 50 of 100 steps gives 1. The clamp keeps a finished route at 2.
		return MainGame.clampInt(route.travelled * 3 / route.routeLength, 0, 2);
	}

	public final boolean isAvailable(int heroId) {
		// Ids are compared by value, since the autoboxed Integer uses equals.
		return !this.partyIds.contains(heroId);
	}

	/** 商店's third row: an entry of its list (Action 85) not seen yet. */
	public final boolean isThirdNew() {
		for (Card2 card : MainGame.getInstance().cards) {
			if (card.state != 2 && card.expiryDay != -1 && card.expiryDay <= this.day && !card.seen) {
				return true;
			}
		}
		return false;
	}

	public final void focusHero(Hero hero) {
		Battler unit = findUnit(hero);
		if (unit != null) {
			Camera camera = Camera.getInstance();
			camera.selectedItem = unit;
			camera.setMode(1);
		}
	}

	// --- turns ---
	/** One tick of the map; with advance the clock runs and the month may turn. */
	public final void updateTurn(boolean advance) {
		// The monthly income is recomputed on every tick, even while the clock is stopped.
		this.attack = totalIncome();
		if (!advance) {
			return;
		}
		// The counter wraps to 0 on reaching Integer.MAX_VALUE instead of turning negative.
		this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;
		this.elapsed++;
		this.cycleCount = (this.cycleCount + 1) % Integer.MAX_VALUE;
		// The tick stops at 0 and stays there until a new panel sets it again.
		if (eventTick > 0) {
			eventTick--;
		}
	}

	public final void refresh(boolean all) {
		markOccupiedSlots();
		updateStatistics();
		if (all) {
			refreshForgeList();
		}
	}

	public static void refresh() {
		instance().refresh(true);
	}

	/** Called as the main menu opens; what it marks there is not in the source. */
	public final void markOccupiedSlots() {
	}

	/** The rounds as the tally shows them: each one's count, and the points it adds (roundScores). */
	public final void updateStatistics() {
		for (int i = 0; i < this.statTable.length; i++) {
			this.statTable[i][0] = this.roundScores[i][0];
			this.statTable[i][1] = this.roundScores[i][1];
		}
	}

	public final void refreshForgeList() {
		// The pot level follows upgrades[11], clamped to 0..3. The material count is then capped
		// at that level's capacity; at level 1, for example, the cap is 10.
		this.stats[11] = MainGame.clampInt(this.upgrades[11], 0, potCapacity.length - 1);
		this.stats[1] = MainGame.minInt(this.stats[1], forgeCaps[this.stats[11]]);
	}

	/** Sorts the hero ids of the party, lowest first. */
	public final void sortParty() {
		// The party is sorted in place by swapping; the Integer values are compared after
		// unboxing.
		for (int i = 0; i < this.partyIds.size() - 1; i++) {
			for (int j = this.partyIds.size() - 1; j > i; j--) {
				Integer a = (Integer) this.partyIds.elementAt(i);
				Integer b = (Integer) this.partyIds.elementAt(j);
				if (b < a) {
					this.partyIds.setElementAt(b, i);
					this.partyIds.setElementAt(a, j);
				}
			}
		}
	}

	/** Placing starts: the camera follows no one, so that its target is the cursor, shown. */
	public final void beginPlacement() {
		Camera camera = Camera.getInstance();
		camera.setMode(0);
		camera.idleTimer = 0;
	}

	// --- static checks for the menu badges ---
	public static boolean hasNotice() {
		return instance().noticePending;
	}

	public static boolean hasTriggered() {
		return MainGame.getInstance().enemies.size() > 0;
	}

	public static boolean hasTargetEnemy() {
		return instance().targetEnemy != null;
	}

	public static boolean hasActiveUnit() {
		return findIdleHero() != null;
	}

	/** A newly arrived adventurer has not been looked at yet. */
	public static boolean hasPendingCollect() {
		MainGame game = MainGame.getInstance();
		for (int i = 0; i < game.heroes.length; i++) {
			if (game.heroes[i].state != 0 && game.heroes[i].isNew) {
				return true;
			}
		}
		return false;
	}

	public static boolean canUpgrade() {
		BattleField field = instance();
		// An upgrade is offered below level 3 once the pot's points reach the capacity of its
		// current level. Level 0, for example, needs 5.
		return field.upgrades[11] < 3 && field.stats[0] >= forgeCaps[field.stats[11]];
	}

	public static boolean hasActiveShop() {
		BattleField field = instance();
		for (int i = 0; i < field.buildings.size(); i++) {
			if (((BattleUnit) field.buildings.elementAt(i)).getRegion().type == 12) {
				return true;
			}
		}
		return false;
	}

	public static boolean isBattleActive() {
		return instance().activeNode != null;
	}

	/** 商店's first row: an item of its buy list (Action 84) not seen yet. */
	public static boolean isFirstNew() {
		for (MagicItem item : MainGame.getInstance().magicItems) {
			if (item.maxHp > 0 && !item.seen) {
				return true;
			}
		}
		return false;
	}

	/** True when enough items have been used on the facility for it to level up. */
	public static boolean checkTrigger(BattleUnit troop) {
		// counters[0] holds the item points the facility has gathered toward its next level.
		return troop.counters[0] >= troop.getRegion().getNextLevelPoints();
	}

	private static Hero findIdleHero() {
		MainGame game = MainGame.getInstance();
		for (int i = 0; i < game.heroes.length; i++) {
			if (game.heroes[i].state != 0 && !BitFlags.has(game.heroes[i].flags, 2)) {
				return game.heroes[i];
			}
		}
		return null;
	}

	/**
	 * The buildings' takings less their costs in the month just closed: the map turns the month
	 * before the month panel (Action 98) books this.
	 */
	public static int totalIncome() {
		BattleField field = instance();
		// The month before the current one wraps round, so month 0 reads month 11.
		int month = (MainGame.getInstance().config.indices[2] + 11) % 12;
		int total = 0;
		for (int i = 0; i < field.buildings.size(); i++) {
			int[] books = ((BattleUnit) field.buildings.elementAt(i)).damageTable[month];
			total += books[0] - books[1];
		}
		return total;
	}

	/** Every building's books start afresh, all their months. */
	public static void tickDistricts() {
		BattleField field = instance();
		for (int i = 0; i < field.buildings.size(); i++) {
			((BattleUnit) field.buildings.elementAt(i)).resetExp();
		}
	}

	public static int levelBand(int level) {
		// For example, levels 0 to 9 give band 0, and 99 gives 9.
		return MainGame.clampInt(level / 10, 0, 9);
	}

	public static void clearGroupFlags() {
		for (int i = 0; i < newInTab.length; i++) {
			newInTab[i] = false;
		}
	}

	public static void clearNewFlags(int tab) {
		// An out-of-range tab is clamped onto the first or the last.
		newInTab[MainGame.clampInt(tab, 0, newInTab.length - 1)] = false;
	}

	public static void clearPendingFlags() {
		instance().noticePending = false;
	}

	public static void resetRoles() {
		instance().partyIds.removeAllElements();
	}

	// --- gifts and growth ---
	/** Reaction to a gift: 0 worse than before, 1 better, 2 much better, 3 a perfect match. */
	public static int characterFromCategory(int before, int after, int liking, int kind) {
		// A perfect match counts only when the gift improved things. Otherwise doubling gives 2;
		// for example, 10 to 20 gives 2 and 10 to 15 gives 1.
		if (after <= before) {
			return 0;
		}
		if (kind == liking) {
			return 3;
		}
		return after >= before * 2 ? 2 : 1;
	}

	public static int reactionFor(int liking, int kind) {
		return liking == kind ? 3 : 1;
	}

	/** Levels and skill points that a reaction gives. */
	public static int[] reactionGrowth(int reaction) {
		// Reaction 3 or 2 gives {1, 1}, 1 gives {0, 1}, and 0 gives {0, 0}.
		return new int[] { reaction / 2, reaction > 0 ? 1 : 0 };
	}

	public static String describeResult(int reaction) {
		return moodLines[MainGame.clampInt(reaction, 0, moodLines.length - 1)];
	}

	public static Action createReactionPanel(Hero hero, int levels, int points) {
		return createGrowthPanel(hero, levels, points);
	}

	public static Action createMedalPanel(Hero hero, int levels, int points, boolean show) {
		Action panel = createGrowthPanel(hero, levels, points);
		return show ? panel : null;
	}

	/**
	 * Gives the hero levels and skill points and returns the ability panel (state 67) that shows
	 * the change, or null when the level did not move.
	 */
	public static Action createGrowthPanel(Hero hero, int levels, int points) {
		int before = hero.level;
		// The level stays within 1..99, and the skill points are added even when the level does
		// not move. At level 99 no panel is returned.
		hero.level = MainGame.clampInt(hero.level + levels, 1, 99);
		hero.skillPoints += points;
		if (hero.level == before) {
			return null;
		}
		Hero.recordPairStats(hero, before, hero.level);
		Action panel = new Action(67);
		panel.career = hero;
		panel.category = before;
		panel.bagSlots = hero.level;
		return panel;
	}

	// --- items ---
	/**
	 * Puts the item into the pot: one more material (stats[1]) and its element points added to
	 * stats[3..6]; cardStats keeps the points before, after and their change.
	 */
	public static void applyStats(MagicItem item) {
		BattleField field = instance();
		for (int i = 0; i < 4; i++) {
			cardStats[0][i] = field.stats[i + 3];
			// The chained assignment adds the item's points into the pot and stores the new total
			// as "after".
			cardStats[1][i] = field.stats[i + 3] += item.stats[i];
			cardStats[2][i] = item.stats[i];
		}
		field.stats[1]++;
	}

	/**
	 * The month's brew (研究报告, Action state 45): the materials in the pot are used up
	 * (stats[2], 消费) and become knowledge (stats[0]), so the pot takes items again.
	 */
	public final void brew() {
		// The cost is taken before stats[1] is zeroed. cardStats[2][0] shows how many materials
		// were brewed.
		this.stats[2] = this.stats[1];
		this.stats[0] += this.stats[1];
		Arrays.fill(cardStats[2], 0);
		cardStats[2][0] = this.stats[1];
		this.stats[1] = 0;
	}

	/**
	 * After an item goes in (state 44) or the month's brew (45): the first hidden recipe whose needs
	 * the pot's element points now cover opens its notice (调和, state 46), which reveals it.
	 */
	public final void revealRecipe() {
		for (Tool tool : MainGame.getInstance().tools) {
			// State 0 is a hidden recipe. Only the first match is queued per call.
			if (tool.state == 0 && meetsRequirement(tool)) {
				Action notice = new Action(46);
				notice.eventData = tool;
				MainGame.queueAction(notice);
				return;
			}
		}
	}

	/** Uses up one of the item and drops it from the list once none is left. */
	public static void useItem(MagicItem item, Vector list) {
		item.current--;
		if (item.current <= 0) {
			list.removeElement(item);
		}
	}

	public static void buyItem(MagicItem item, Vector list) {
		MainGame game = MainGame.getInstance();
		if (game.canAfford(item.price)) {
			game.spend(item.price, 2);
			item.current++;
		}
	}

	public static void sellItem(MagicItem item, Vector list) {
		MainGame game = MainGame.getInstance();
		if (item.current > 0) {
			item.current--;
			// Selling pays half the price, rounded down, so a price of 5 returns 2.
			game.addMoney(item.price / 2, 2);
		}
		if (item.current <= 0) {
			list.removeElement(item);
		}
	}

	// --- units ---
	/** The battler that walks for the hero, or null. */
	public static Battler findUnit(Hero hero) {
		MainGame game = MainGame.getInstance();
		for (int i = 0; i < game.battlers.size(); i++) {
			Battler unit = (Battler) game.battlers.elementAt(i);
			if (unit.heroId == hero.id) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * A monster of the given kind at the cell. The caller lists it among the spawned units; the
	 * map's battlers are the adventurers' units.
	 */
	public static Battler createEnemy(int id, int kind, int[] cell) {
		Battler unit = new Battler();
		unit.id = id;
		unit.unitId = id;
		unit.type = 1;
		unit.side = 1;
		unit.heroIndex = kind;
		unit.moveTo(cell);
		unit.setHealth(unit.maxHp());
		unit.activate();
		return unit;
	}

	/** A turn of training for the hero; returns the panel to show unless silent. */
	public static Action createTrainingPanel(Hero hero, int levels, int points, boolean silent) {
		Action panel = createGrowthPanel(hero, levels, points);
		// The growth applies even when silent. Only the panel is dropped.
		return silent ? null : panel;
	}

	/** A hit taken on the road costs the hero one step of morale. */
	public static void loseMorale(Battler unit) {
		unit.getHero().addMorale(-1);
		unit.showEffect();
	}

	// --- set up and draw one character or monster ---
	public static void setMainCursor(int motion, int sprite, int pose, int direction, int frame) {
		actor[0] = motion;
		actor[1] = sprite;
		actor[2] = pose;
		actor[3] = direction;
		actor[4] = frame;
	}

	public static void setupActor(int motion, int sprite, int pose, int direction, int frame) {
		setMainCursor(motion, sprite, pose, direction, frame);
	}

	public static void prepareSprite(int motion, int sprite, int pose, int direction, int frame) {
		setMainCursor(motion, sprite, pose, direction, frame);
	}

	public static void prepareCharacter(int motion, int sprite, int pose, int direction, int frame) {
		setMainCursor(motion, sprite, pose, direction, frame);
	}

	public static void setupMonster(int slot, int pose, int direction, int frame) {
		monster[0] = slot;
		monster[1] = pose;
		monster[2] = direction;
		monster[3] = frame;
	}

	public static void setSideCursor(int slot, int pose, int direction, int frame) {
		setupMonster(slot, pose, direction, frame);
	}

	/** Draws frame of sprite from the map's character sheet; nothing before it is loaded. */
	private static void drawFrame(Canvas g, int x, int y, int sprite, int frame) {
		GameForm map = MainGame.getInstance().nextScene;
		SpriteSheet sheet = map != null ? map.sprites : null;
		// Nothing is drawn for a sprite outside the sheet or before the sheet is loaded.
		if (sheet == null || sprite < 0 || sprite >= sheet.frames.length) {
			return;
		}
		sheet.frames[sprite].draw(g, x, y, sheet.images, frame);
	}

	/** Walking frame: two poses per direction, stepping every 4 frames while the motion runs. */
	private static int actorFrame() {
		// The step alternates every 4 frames, and only while a motion is set. For example,
		// direction 2, pose 1 and frame 9 gives 4 + 2 + 0 = 6.
		int step = actor[0] != 0 ? actor[4] / 4 % 2 : 0;
		return (actor[3] - 1) * 4 + actor[2] * 2 + step;
	}

	public static void drawPanel(Canvas g, int x, int y) {
		drawFrame(g, x, y, actor[1], actorFrame());
	}

	public static void drawSelectedCell(Canvas g, int x, int y, int weapon, int pose) {
		// The pose stays in actor[2] for later calls to drawPanel.
		actor[2] = pose;
		drawFrame(g, x, y, actor[1], actorFrame());
		if (weapon != -1) {
			drawFrame(g, x, y, weapon, actorFrame());
		}
	}

	public static void drawActor(Canvas g, int x, int y, int weapon, int pose) {
		drawSelectedCell(g, x, y, weapon, pose);
	}

	public static void drawActorAt(Canvas g, int x, int y) {
		drawPanel(g, x, y);
	}

	public static void drawSprite(Canvas g, int x, int y) {
		drawPanel(g, x, y);
	}

	public static void drawSprite(Canvas g, int x, int y, int weapon, int pose) {
		drawSelectedCell(g, x, y, weapon, pose);
	}

	public static void drawCharacter(Canvas g, int x, int y, int weapon, int pose) {
		drawSelectedCell(g, x, y, weapon, pose);
	}

	public static void drawMonster(Canvas g, int x, int y) {
		// Monster frames are 4 per direction, offset by the pose.
		drawFrame(g, x, y, monster[0], (monster[2] - 1) * 4 + monster[1]);
	}

	public static void drawCurrent(Canvas g, int x, int y) {
		drawMonster(g, x, y);
	}

	// --- panels ---
	/** One row per stat: name and change, each row appearing 6 frames after the previous. */
	private static void drawRows(Canvas g, String[] names, int[] values, int frame, int x, int y) {
		for (int i = 0; i < values.length && i < names.length; i++) {
			// Row i appears from frame i * 6, so the third row shows from frame 12.
			if (frame < i * 6) {
				break;
			}
			g.drawString(names[i], x, y + i * 16);
			// Zero and gains get a leading "+".
			g.drawString((values[i] >= 0 ? "+" : "") + values[i], x + 80, y + i * 16, 4);
		}
	}

	public static void drawBonusStats(Canvas g, int frame, int table) {
		drawRows(g, Hero.COMBAT_NAMES, Hero.shapeTables[table][2], frame, 40, 110);
	}

	public static void drawItemStats(Canvas g, int frame, int element) {
		drawRows(g, Hero.STAT_NAMES, Hero.deltaMatrix[2], frame, 40, 96);
	}

	public final void drawStatGain(Canvas g, int table, int frame, Hero hero) {
		if (frame >= 0) {
			drawRows(g, Hero.COMBAT_NAMES, Hero.shapeTables[table][2], frame, 40, 110);
		}
	}

	public static void drawElementRows(Canvas g, int frame) {
		BattleField field = instance();
		int[] values = new int[4];
		System.arraycopy(field.stats, 3, values, 0, 4);
		drawRows(g, elementNames, values, frame, 130, 97);
	}

	/** The pot's level as a row of filled and empty marks. */
	public static void drawPieceLevel(Canvas g, int x, int y, int level, int frame, int style) {
		for (int i = 0; i < potCapacity.length; i++) {
			// Marks up to and including the level are filled, so level 1 fills two of them.
			g.setColor(i <= level ? Canvas.rgb(240, 130, 0) : Canvas.rgb(120, 120, 120));
			g.fillRect(x + i * 10, y, 8, 8);
		}
	}

	/** The item put into the pot: the element points it adds. */
	public final void drawStage(Canvas g, MagicItem item, int frame, int step) {
		MainGame.getInstance().drawPanelTitle(g, 220, 168, "魔法壶");
		drawPieceLevel(g, 21, 88, this.stats[11], frame, step);
		if (item != null) {
			g.setColor(Action.colorBrown);
			g.drawString(item.name, 120, 90, 2);
			drawRows(g, elementNames, cardStats[2], frame, 80, 112);
		}
	}

	public final void drawHeroScene(Canvas g, int tab, int frame, Hero hero) {
		setMainCursor(1, hero.getCurrentSkill().getValue(hero), 0, 2, frame);
		drawPanel(g, 120, 140);
	}

	/** Income against expense of the month. */
	public final void drawComparison(Canvas g, int x, int y) {
		// This reads the current month, whereas totalIncome reads the month before.
		int month = MainGame.getInstance().config.indices[2];
		int gain = 0;
		int cost = 0;
		for (int i = 0; i < this.cellData[month].length; i++) {
			gain += this.cellData[month][i][0];
			cost += this.cellData[month][i][1];
		}
		g.drawString(MainGame.formatNumber(gain), x, y);
		g.drawString(MainGame.formatNumber(cost), x, y + 16);
	}

	/**
	 * The adventurers at the rank-up (Action state 50) in their places: each entry is {hero id,
	 * x + 150, y, ...} (Action.performAction), drawn at x, y.
	 */
	public final void drawOverview(Canvas g, int frame, int page, int mode, Vector entries) {
		MainGame game = MainGame.getInstance();
		for (int i = 0; i < entries.size(); i++) {
			int[] entry = (int[]) entries.elementAt(i);
			Hero hero = game.heroes[entry[0]];
			setMainCursor(1, hero.getCurrentSkill().getValue(hero), 0, 1, frame);
			// Subtracting 150 undoes the x + 150 stored in each entry.
			drawPanel(g, entry[1] - 150, entry[2]);
		}
	}

	public final void drawCardResult(Canvas g, Card card, int frame) {
		drawCardScene(g, card, frame);
	}

	public static void drawCardScene(Canvas g, Card card, int frame) {
		// The pose flips every 6 frames, which gives a two-pose idle.
		setupMonster(card.kind * 30 + card.row, frame / 6 % 2, 1, frame);
		drawMonster(g, 120, 130);
		g.drawString(card.name, 120, 160, 2);
	}

	public static void drawFacility(Canvas g, Card2 card, int frame, boolean selected) {
		app.data.Effect.draw(g, 90, 120, card.spriteId, 0);
		g.drawString(card.name, 120, 150, 2);
	}

	public static void drawFacilityList(Canvas g, Card2 card, Vector entries, int frame, int tick, int tab) {
		drawFacility(g, card, frame, false);
		for (int i = 0; i < entries.size() && i < 5; i++) {
			Object entry = entries.elementAt(i);
			if (entry instanceof Hero) {
				g.drawString(((Hero) entry).getDisplayName(), 30, 170 + i * 14);
			}
		}
	}

	public static void drawStatusPanel(Canvas g, Card2 card, int frame, boolean full) {
		drawFacility(g, card, frame, full);
	}

	/**
	 * The gift list (Action state 64) as the equipment list draws its tabs: the title, the tab's
	 * kind, the hero the gift is for, and four rows a page, each with its icon, name and price (red
	 * when it can't be paid; an entry in stock shows how many are in stock, an item how many are held).
	 */
	public static void drawEquipmentPanel(Canvas g, int cursor, int tab, Hero hero, Vector[] lists, int scroll, Action panel) {
		MainGame game = MainGame.getInstance();
		Vector list = lists[tab];
		game.drawPanelTitle(g, 220, 168, "礼物");
		game.drawBorder(g, 17, 74, 219, 184);
		panel.drawPanel(g, 220, 168);
		MainGame.drawTypeTag(g, 25, 66, game.resources.sprites[88], game.resources.bitmaps[128], Hero.SKILL_TYPES[tab]);
		g.setColor(Action.colorBrown);
		g.drawString(hero.getDisplayName(), 210, 69, 4);
		// At most 4 rows are shown, starting at scroll.
		for (int i = scroll; i < list.size() && i < scroll + 4; i++) {
			int y = (i - scroll) * 24 + 97;
			if (i == cursor) {
				g.setColor(Action.colorOrange);
				g.fillRect(23, y - 2, 191, 16);
			}
			BoardScene.drawSprite(g, 11, 3, y - 2, 231, 16, 0x20000 | i);
			Object entry = list.elementAt(i);
			String name;
			int count;
			int price;
			if (entry instanceof Warrior) {
				Warrior warrior = (Warrior) entry;
				Action.drawIcon(g, 30, y - 3, 2, warrior.level);
				name = warrior.label;
				price = warrior.getPrice();
				count = warrior.stock;
			} else if (entry instanceof Amulet) {
				Amulet amulet = (Amulet) entry;
				Action.drawIcon(g, 30, y - 3, 3, amulet.level);
				name = amulet.name;
				price = amulet.getPrice();
				count = amulet.stock;
			} else if (entry instanceof Charm) {
				Charm charm = (Charm) entry;
				Action.drawIcon(g, 30, y - 3, 4, charm.level);
				name = charm.name;
				price = charm.getPrice();
				count = charm.stock;
			} else {
				MagicItem item = (MagicItem) entry;
				Action.drawIcon(g, 30, y - 3, 1, item.rank);
				name = item.name;
				// A price of -1 marks an item, which shows its count instead of money.
				price = -1;
				count = item.current;
			}
			g.setColor(Action.colorBrown);
			g.drawString(name, 50, y);
			if (price == -1) {
				game.drawCount(g, 210, y + 1, count);
			} else {
				// Style 19 marks a price that can't be paid.
				game.drawMoney(g, 210, y + 1, price, game.canAfford(price) ? 15 : 19);
			}
			if (i == cursor) {
				game.resources.sprites[21].draw(g, 21.0f, y + 8, game.resources.bitmaps);
			}
		}
		MainGame.drawScrollBar(g, 221, 85, 110, list.size() - 1, 4);
	}

	public static void drawItemEffect(Canvas g, int x, int y, MagicItem item, Battler target, boolean rising, int frame) {
		// A rising target lifts by one pixel a frame, up to 20.
		int lift = rising ? MainGame.minInt(frame, 20) : 0;
		MagicItem.drawResult(g, item);
		if (target != null) {
			setMainCursor(0, target.getSkill().getValue(target.getHero()), 0, 1, frame);
			drawPanel(g, x, y - lift);
		}
	}

	/** The hero's unit with its health bar. */
	public static void drawUnit(Canvas g, Battler unit, Hero hero, int frame) {
		setMainCursor(1, hero.getCurrentSkill().getValue(hero), 0, 1, frame);
		drawPanel(g, 75, 121);
		if (unit != null) {
			// The health bar scales the current hp onto 0..40 pixels of width.
			int width = MathUtil.interpolateInt(unit.getHp(), 0, unit.getMaxHp(), 0, 40, true);
			g.setColor(Canvas.rgb(83, 255, 0));
			g.fillRect(55, 140, width, 3);
		}
	}
}
