package app.battle;

import java.util.Vector;

import app.data.Card;
import app.data.Facility;
import app.data.Hero;
import app.data.Skill;
import app.game.MainGame;
import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.ui.Canvas;

/**
 * A unit that walks the map: an adventurer (type 0, playing a hero) or a monster (type 1, a row
 * of the monster table). It keeps where it stands, how it is posed and how hurt it is.
 */
public final class Battler {
	/** Frames per walking step, by monster kind. */
	public static final int[] animSpeeds = { 4, 4, 3, 3 };
	/** Offset of the status icon above a unit. */
	public static final int[][] iconOffsets = { { -8, -30 } };
	/** Frames of each pose; the last entry of a row is the pose's length. */
	public static final int[][] spawnTable = { { 12 }, { 12 }, { 12 }, { 20 }, { 12 }, { 16 }, { 24 } };
	/** Cumulative percentages choosing the tier of a back-line unit, and for flag 16384. */
	public static final int[] thresholds = { 60, 90, 100 };
	/**
	 * Read cumulatively like thresholds: 20, 60, 100 gives the three tiers 20%, 40% and 40%.
	 */
	public static final int[] thresholdsAlt = { 20, 60, 100 };
	/** Ids handed out to monsters; a despawned monster gives its id back. */
	public static final Slots ids = new Slots();
	/**
	 * Shared by every Slots, so each take from any pool moves the same counter.
	 */
	private static int nextId = 0;

	/** A pool of unit ids in use. */
	public static final class Slots {
		private final Vector used = new Vector();

		/**
		 * Skips ids still in use, scanning the whole pool once per candidate.
		 */
		public final int take() {
			do {
				// Never reaches Integer.MAX_VALUE: after MAX_VALUE - 1 the counter wraps to 0, so
				// ids run 1, 2, ... and later 0 again.
				nextId = (nextId + 1) % Integer.MAX_VALUE;
			} while (this.used.contains(nextId));
			this.used.addElement(nextId);
			return nextId;
		}

		public final void release(int id) {
			// The int is boxed, so this removes that value, not the element at that index; an id
			// not in the pool changes nothing.
			this.used.removeElement(id);
		}
	}

	public MainGame game = MainGame.getInstance();
	/**
	 * Every unit gives its id back to the shared pool unless another one is set here.
	 */
	public Slots tracker = ids;
	/** Cell, cell on entering, and positions on the map view (scroll units). */
	public int[] tile = new int[2];
	public int[] pos = new int[2];
	public int[] position = new int[2];
	public int[] screenPos = new int[2];
	public Vector3 worldPos = new Vector3();
	/** Distance to the cursor, set while picking. */
	public float distance;
	public int flags;
	public int statusFlags;
	/** Stats; entry 3 is the health left. */
	public int[] status = new int[4];
	public int[] counts = new int[2];
	public int id;
	public int unitId;
	/** An adventurer: 0 on the way, 1 at the quest, fighting, 2 going home, 7 wounded. */
	public int state;
	public int stateTimer;
	/** 0 adventurer, 1 monster. */
	public int type;
	public int side;
	public int facing;
	public int mode;
	public int rank;
	public int tier;
	public int layoutY;
	public int heroId;
	/** Hero index, or the monster's row for type 1. */
	public int heroIndex;
	public int weaponId = -1;
	public int equipOverride = -1;
	public int skillBonus;
	public int yieldValue;
	public int attackRange;
	public int exitState;
	public int timer;
	public boolean inactive = true;
	public boolean finished;
	/** The event the unit is busy with, or null. */
	public Object action;
	/** Progress along a quest route: travel, its share in percent, last frame's value. */
	public int travel;
	public int travelPercent;
	public int prevTravel;
	public int progress;
	public int life;
	public boolean blocked;
	private SpawnArea area;
	private UnitGroup group;
	private int pose;
	private int poseDelay;
	private int rewardDelay;
	private int rewardAmount;
	/** World units a walking unit covers a frame (a cell is 100). */
	private static final int WALK_SPEED = 5;
	private static final int[] drawPos = new int[2];
	/** Cell the unit walks to (null when it stands), frames before it sets out, frames walked. */
	private int[] goal;
	private int walkDelay;
	private int walkFrame;
	/** Frames between two blows. */
	private static final int BLOW_FRAMES = 12;
	/** The unit fought: a monster for an adventurer, an adventurer for a monster. */
	private Battler foe;
	private boolean homeward;

	/**
	 * Draws from the same pool that leave gives unitId back to.
	 */
	public static int allocId() {
		return ids.take();
	}

	/** Any row of the monster table. */
	public static int randomKind() {
		return MathUtil.randomIndex(MainGame.getInstance().monsters.length);
	}

	/** The quest's own monster for its last spawn, any other monster before. */
	public static int spawnKind(Facility quest, boolean last) {
		return last ? quest.index : randomKind();
	}

	/** Adventurers keep their reach; monsters show none. */
	public static int calcRange(int side, int range) {
		return side == 0 ? range : 0;
	}

	/** Walking frames 1 and 3 lift the body by two pixels. */
	public static int getBounceOffset(int frame) {
		return frame % 2 == 1 ? -2 : 0;
	}

	public static boolean isVisible(Battler unit) {
		return !unit.inactive && !unit.finished;
	}

	public static int normalValue(Card card, int value, int rate) {
		return value * rate;
	}

	public static int reducedValue(Card card, int value, int rate) {
		// Integer halving rounds down: value 3 at rate 5 gives 7.
		return value * rate / 2;
	}

	/** The monster's strength on a min..max scale, by level. */
	public static int power(Card card, int min, int max) {
		// Tenths of the level: level 35 with min 1 and max 5 gives 3; level 80 gives 5.
		return MainGame.clampInt(card.level / 10, min, max);
	}

	public static int boostedPower(Card card, int min, int max) {
		// Level 35 on 1..5 gives 4; at the top it stays at max.
		return MainGame.minInt(power(card, min, max) + 1, max);
	}

	public final Hero getHero() {
		// heroIndex serves both tables, so on a monster this reads the heroes row of the same
		// number.
		return this.game.heroes[this.heroIndex];
	}

	public final Hero hero() {
		return getHero();
	}

	public final Hero getEntity() {
		return getHero();
	}

	public final Card getCard() {
		return this.game.monsters[this.heroIndex];
	}

	public final Skill getSkill() {
		return getHero().getCurrentSkill();
	}

	public final Skill getAppearance() {
		return getSkill();
	}

	public final SpawnArea getArea() {
		return this.area;
	}

	public final void attachTo(SpawnArea area) {
		this.area = area;
	}

	public final void setGroup(UnitGroup group) {
		this.group = group;
	}

	/** Full health: the hero's HP, or ten per level of a monster. */
	public final int maxHp() {
		return this.type == 0 ? getHero().baseValues[0] : getCard().level * 10;
	}

	public final int getMaxHp() {
		return maxHp();
	}

	public final int getMaxValue() {
		return maxHp();
	}

	public final int getHp() {
		return this.status[3];
	}

	public final int getHealth() {
		return this.status[3];
	}

	public final void setHealth(int hp) {
		// Clamped to 0..maxHp: healing past full stops at full and a blow never leaves health
		// below 0.
		this.status[3] = MainGame.clampInt(hp, 0, maxHp());
	}

	public final void heal(int amount) {
		setHealth(this.status[3] + amount);
	}

	public final void addAmount(int amount, int delay) {
		this.counts[1] += amount;
		// A new amount restarts the delay of what is already waiting.
		this.rewardDelay = delay;
	}

	public final void setState(int state) {
		this.state = state;
		this.stateTimer = 0;
	}

	public final void setPose(int pose) {
		setPose(pose, 0);
	}

	/** Takes the pose after delay frames. */
	public final void setPose(int pose, int delay) {
		this.pose = pose;
		this.poseDelay = delay;
	}

	public final void setRank(int rank) {
		this.rank = rank;
	}

	public final void setStep(int step) {
		this.poseDelay = step;
	}

	public final void resetCounter(int value) {
		this.counts[0] = value;
	}

	public final void moveTo(int[] cell) {
		// tile and pos are both set; worldPos and the view positions follow from the cell.
		this.pos[0] = this.tile[0] = cell[0];
		this.pos[1] = this.tile[1] = cell[1];
		GameMap.cellToScreen(cell, this.worldPos);
		Camera.projectToScreen(this.worldPos, this.position);
		this.screenPos[0] = this.position[0];
		this.screenPos[1] = this.position[1];
	}

	/** Shows amount of experience coming in after delay frames. */
	public final void moveTo(int delay, int amount) {
		this.rewardDelay = delay;
		// Replaces, rather than adds to, an amount still waiting.
		this.rewardAmount = amount;
	}

	/**
	 * walkDelay and walkFrame are kept, so a walk under way goes on.
	 */
	public final void clearTimers() {
		this.timer = 0;
		this.stateTimer = 0;
		this.poseDelay = 0;
		this.rewardDelay = 0;
	}

	/** The unit falls and is carried off wounded. */
	public final void triggerDeath() {
		setState(7);
		// Set directly rather than through setHealth; 0 is inside the clamp anyway.
		this.status[3] = 0;
	}

	public final void activate() {
		this.inactive = false;
	}

	public final void reset() {
		this.pose = 0;
		this.action = null;
		clearTimers();
	}

	public final void showEffect() {
		this.game.addEffect(1, this.position[0], this.position[1]);
	}

	/** Takes over the hero's new figures: health stays within the new maximum. */
	public final void refreshPanel() {
		// Clamping against the new maxHp trims health when the maximum dropped.
		setHealth(this.status[3]);
		this.weaponId = getHero().equipIds[0];
	}

	/** Sends the unit to the cell after delay frames: it walks cell by cell, along y first, then along x. */
	public final void walkTo(int[] cell, int delay) {
		// A copy: later changes to the caller's array do not move the goal.
		this.goal = new int[] { cell[0], cell[1] };
		this.walkDelay = delay;
		this.facing = 1;
	}

	/**
	 * One frame of the map. A monster fights the adventurer beside it, and leaves when its area lets
	 * it go. An adventurer takes in its training, walks to the quest, fights there, and once the quest
	 * is over (cleared or called off) walks back to the map's entry and leaves the map.
	 */
	public final void update() {
		if (this.type == 1) {
			// Monsters neither train nor walk; they only fight or leave.
			if (this.exitState != 0) {
				leave(this.game.spawnedUnits);
			} else {
				fight();
			}
			return;
		}
		getHero().trainTick(this);
		// No active quest node means the quest is over; homeward makes this run only once.
		if (BattleField.instance().activeNode == null && !this.homeward) {
			this.homeward = true;
			disengage();
			// A wounded unit keeps state 7 on the way home.
			if (this.state != 7) {
				setState(2);
			}
			walkTo(this.game.gameMap.spawnPoints[0], 0);
		}
		// Walking first lets an arrival on this frame be acted on at once.
		walk();
		// Back at the entry: the hero drops out of the party and the unit off the map.
		if (this.goal == null && this.homeward) {
			BattleField.instance().partyIds.removeElement(this.heroId);
			leave(this.game.battlers);
		} else if (this.goal == null && this.state == 0) {
			setState(1);
		} else if (this.state == 1) {
			fight();
		}
	}

	/** Takes the unit off the map and out of its list. */
	private void leave(Vector list) {
		list.removeElement(this);
		// unitId goes back to the pool, not id.
		this.tracker.release(this.unitId);
		// finished keeps the unit out of canFight and isVisible while others still hold it.
		this.finished = true;
	}

	private void disengage() {
		// Flag 128 marks a unit in a fight and is cleared together with foe.
		this.flags = BitFlags.remove(this.flags, 128);
		this.foe = null;
	}

	/** A unit may fight one on its own or a neighbouring cell that still stands. */
	private boolean canFight(Battler unit) {
		// Neighbouring includes diagonals, with both coordinates within 1. Adventurers count only
		// while at the quest (state 1).
		return unit != null && !unit.finished && unit.exitState == 0 && unit.state != 7 && unit.status[3] > 0
				&& Math.abs(unit.tile[0] - this.tile[0]) <= 1 && Math.abs(unit.tile[1] - this.tile[1]) <= 1
				&& (unit.type == 1 || unit.state == 1);
	}

	/** Faces a foe beside it, or takes the first one there (an adventurer joins the two lines of the monster's area), and strikes every BLOW_FRAMES. */
	private void fight() {
		if (!canFight(this.foe)) {
			disengage();
			// A foe nobody of its own side fights yet is preferred; failing that, any foe beside
			// it.
			this.foe = findFoe(true);
			if (this.foe == null && (this.foe = findFoe(false)) == null) {
				return;
			}
			if (this.type == 0) {
				// Only an adventurer links the lines; a monster taking an adventurer does not.
				SpawnArea.linkUnits(this.foe.getArea(), this, this.foe);
			}
			this.flags = BitFlags.add(this.flags, 128);
		}
		// Sum of the two offsets: a foe at (+1, -1) gives 0 and facing 1, one at (-1, 0) gives -1
		// and facing 2.
		int d = this.foe.tile[0] - this.tile[0] + this.foe.tile[1] - this.tile[1];
		this.facing = d < 0 ? 2 : 1;
		// The count runs on across foes, since disengage leaves stateTimer as it is.
		if (++this.stateTimer >= BLOW_FRAMES) {
			this.stateTimer = 0;
			strike(this.foe);
		}
	}

	/** The first foe beside the unit; with free, only one that no unit of its own side fights yet. */
	private Battler findFoe(boolean free) {
		// Adventurers look among the spawned monsters, monsters among the adventurers.
		Vector others = this.type == 0 ? this.game.spawnedUnits : this.game.battlers;
		Vector own = this.type == 0 ? this.game.battlers : this.game.spawnedUnits;
		for (int i = 0; i < others.size(); i++) {
			Battler unit = (Battler) others.elementAt(i);
			boolean taken = false;
			// Checked only with free; for each candidate the whole own side is scanned.
			for (int j = 0; free && j < own.size(); j++) {
				taken |= ((Battler) own.elementAt(j)).foe == unit;
			}
			if (canFight(unit) && !taken) {
				return unit;
			}
		}
		return null;
	}

	/** A blow: its attack less half the foe's defence (at least 1) off the foe's health. */
	private void strike(Battler target) {
		// Halving rounds down: attack 10 against defence 7 takes 7, and attack 2 against defence
		// 10 still takes 1.
		target.setHealth(target.status[3] - MainGame.maxInt(attack() - target.defence() / 2, 1));
		target.showEffect();
		// A foe left standing keeps fighting; only a blow down to 0 ends it.
		if (target.status[3] > 0) {
			return;
		}
		// The fallen unit lets go of its own foe.
		target.disengage();
		if (target.type == 1) {
			// A slain monster counts for its area's bonus and for the hero's experience, and leaves the map.
			SpawnArea.addKillBonus(target);
			getHero().addExp(target.getCard());
			getHero().hits++;
			target.leave(this.game.spawnedUnits);
		} else {
			target.triggerDeath();
			target.getHero().misses++;
			// The whole party down: 任务继续确认 asks whether to go on.
			boolean fallen = true;
			// Every adventurer on the list must be wounded, including the one just struck.
			for (int i = 0; i < this.game.battlers.size(); i++) {
				fallen &= ((Battler) this.game.battlers.elementAt(i)).state == 7;
			}
			if (fallen) {
				BattleField.instance().askToGoOn();
			}
		}
	}

	/** Attack: the hero's (with its equipment), or the monster's first stat. */
	private int attack() {
		return this.type == 0 ? getHero().baseValues[1] : Card.adjust(0, getCard().firstStat, this);
	}

	private int defence() {
		return this.type == 0 ? getHero().baseValues[2] : Card.adjust(1, getCard().secondStat, this);
	}

	/** A walking unit moves toward the next cell of its way. */
	private void walk() {
		// Post-decrement: a delay of d waits d frames, then walkDelay stays negative while
		// walking, which draw reads as stepping.
		if (this.goal == null || this.walkDelay-- > 0) {
			return;
		}
		int dy = Integer.signum(this.goal[1] - this.tile[1]);
		// Along y first: x moves only once the y offset is 0.
		int dx = dy != 0 ? 0 : Integer.signum(this.goal[0] - this.tile[0]);
		if (dx == 0 && dy == 0) {
			this.goal = null;
			return;
		}
		// Right on the screen is +x or +y (facing 1), left is -x or -y (facing 2).
		this.facing = dx + dy > 0 ? 1 : 2;
		this.walkFrame++;
		// At 5 units a frame, a 100-unit cell takes 20 frames.
		this.worldPos.x += dx * WALK_SPEED;
		this.worldPos.z += dy * WALK_SPEED;
		// How many cells the unit has moved from its tile on the moving axis, counting the tile's
		// world point as tile*100+50.
		float along = dx != 0 ? (this.worldPos.x - 50) / 100 - this.tile[0] : (this.worldPos.z - 50) / 100 - this.tile[1];
		if (Math.abs(along) >= 1) {
			this.tile[0] += dx;
			this.tile[1] += dy;
			// Setting worldPos again from the new cell puts the unit exactly on it.
			GameMap.cellToScreen(this.tile, this.worldPos);
		}
		Camera.projectToScreen(this.worldPos, this.position);
		this.screenPos[0] = this.position[0];
		this.screenPos[1] = this.position[1];
	}

	/** Draws the unit where it stands on the map: an adventurer as its job's figure, stepping while it walks; a monster as its row. */
	public final void draw(Canvas g) {
		// drawPos is one buffer shared by every unit and overwritten on each call.
		Camera.screenToWorld(this.position, drawPos);
		if (this.type == 0) {
			Hero hero = getHero();
			// Four poses of 4 frames each: walkFrame 9 gives pose 2; standing or waiting gives 0.
			int pose = this.goal != null && this.walkDelay < 0 ? this.walkFrame % 16 / 4 : 0;
			// Facing 0 is drawn as facing 1.
			BattleField.setMainCursor(0, hero.getSkill().getSpriteIndex(hero), pose, MainGame.maxInt(this.facing, 1), this.walkFrame);
			BattleField.drawSelectedCell(g, drawPos[0], drawPos[1], hero.getWarrior().sprite, pose);
		} else {
			Card card = getCard();
			// Kind 2, row 5 gives sprite 65.
			BattleField.setupMonster(card.kind * 30 + card.row, 0, MainGame.maxInt(this.facing, 1), 0);
			BattleField.drawMonster(g, drawPos[0], drawPos[1]);
		}
	}
}
