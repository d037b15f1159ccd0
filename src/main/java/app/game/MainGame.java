package app.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Camera;
import app.battle.Creature;
import app.battle.Enemy;
import app.battle.GameMap;
import app.battle.Mover;
import app.battle.Renderer;
import app.battle.SpawnArea;
import app.data.Amulet;
import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Entity;
import app.data.Facility;
import app.data.Hero;
import app.data.ItemRecord;
import app.data.Layout;
import app.data.MagicItem;
import app.data.Mission;
import app.data.Skill;
import app.data.Soldier;
import app.data.Spell;
import app.data.Tool;
import app.data.Warrior;
import app.screen.Action;
import app.screen.FrameLimiter;
import app.screen.GameForm;
import app.screen.GameForm2;
import app.screen.SaveForm;
import app.ui.BoardScene;
import ralrarex.android.resource.HttpRequester;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.SoundEffect;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TileLayout;
import ralrarex.android.util.SaveData;
import ralrarex.common.config.PathNormalizer;

/**
 * The game's state: the tables read at boot, the saved records, the sprite sheets, the lists the
 * map runs on, the message queue, money and the shared draw helpers.
 *
 * Many members are read under several names; such names
 * hold the same array or object.
 */
public final class MainGame {
	private static MainGame instance;

	/**
	 * The instance is set before init runs, so objects made in init that call getInstance get this
	 * instance rather than building a second one.
	 */
	public static MainGame getInstance() {
		if (instance == null) {
			instance = new MainGame();
			instance.init();
		}
		return instance;
	}

	// --- static tables ---
	/** Soft-key captions, indexed in pairs by the forms; all blank. */
	public static final String[] texts = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
	/**
	 * These three names hold the texts array itself, so a write through any one of the four names
	 * changes all of them.
	 */
	public static final String[] MESSAGES = texts;
	public static final String[] columnWidths = texts;
	public static final String[] defaultValues = texts;
	/** Boot screen labels; all blank. */
	public static final String[] menuLabels = { "", "", "", "", "", "", "", "" };
	/** talk.txt: one message per entry, "\t"-separated (see Action.createMessage). */
	public static String[] talkMessages;
	/** Scroll positions the map is sent to; all zero. */
	public static final int[] columnOffsetsMain = new int[16];
	/** Tile sheet cells to clear and to mark after the sheet loads; none listed. */
	public static final int[] resetIds = {};
	public static final int[] markIds = {};
	/** Level and delay steps of a building; the last entry is read. */
	public static final int[] levelThresholds = { 0 };
	public static final int[] delayThresholds = { 0 };
	public static final int moveFrames10 = 0;
	/** Sound per sound mode. */
	public static final int[] soundTable = { 0 };
	/** Dialog that ends the game. */
	public static final int 游戏大结束 = 0;

	// --- saved records ---
	/** The game record: its five sections, in the order SaveData reads them. */
	public static final int[] tableA = new int[16];
	/**
	 * Index 0 holds the town's funds. canAfford, addMoney and spend work on it, and startGame
	 * seeds it from Action.costs[0].
	 */
	public static final long[] tableB = new long[4];
	/**
	 * Index 0 holds the town name. saveGame copies it into the slot's summary.
	 */
	public static final String[] tableC = { "", "", "", "" };
	/** One entry per message id: non-zero once it has been shown. */
	public static final int[] tableD = new int[256];
	/**
	 * startGame clears this array in its loop over tableB, so it must be at least as long as
	 * tableB.
	 */
	public static final long[] tableE = new long[4];
	/** The system record (slot 0, entry 0): settings, save summaries, ranking. */
	private final int[] systemInts = new int[16];
	private final long[] systemScores = new long[4];
	/**
	 * The slot summaries sit here: town names at 2 + slot and funds, as text, at 4 + slot.
	 */
	private final String[] systemTexts = { "", "", "", "", "", "", "", "", "", "", "", "" };
	/**
	 * reset clears this array in the same loop as systemScores, so it needs at least systemScores'
	 * length.
	 */
	private final long[] systemTimes = new long[4];
	private final String[] systemNames = { "", "" };

	/**
	 * A view of the records under the member names the screens use. ints: 0 data version, 5 gate
	 * countdown, 3/4 sound levels, 6/7 save ids, 11/12 interrupt ids, 9 speed option unlocked,
	 * 10 grade, 13 orientation, 14 dollar display. Game ints: 2 month, 12/13 screen and speed.
	 */
	public static final class Record {
		public int[] values;
		public int[] indices;
		public int[] flags;
		public int[] ints;
		public long[] scores;
		public long[] money;
		public long[] amounts;
		public long[] times;
		public String[] texts;
		public String[] names;
		public String[] strings;
		public String[] labels;
		public String[] data;
	}

	/**
	 * view stores references rather than copies, so a write through any of these views goes
	 * straight into the arrays that flush and saveGame write.
	 */
	public Record config;
	public Record systemData;
	public Record saveInfo;
	public Record settings;
	public Record progress;
	public Record record;
	public Record playData;
	public Record status;
	public Record strings;
	public Record setup;
	public Record player;
	public Record resources2;
	public Record saveData;

	/** New game: the town name being typed, the save slot, and the text input. */
	public static final class Profile {
		public String townName = "";
		public int slot;

		/** Asks for a text of at most maxLength characters; null when cancelled. */
		public String inputText(String title, String text, int maxLength) {
			final IApplication app = IApplication.getInstance();
			final String[] result = new String[1];
			// Must not be called on the handler's thread. The await blocks until the posted dialog
			// is dismissed, and the dialog only shows once that thread runs it.
			final CountDownLatch done = new CountDownLatch(1);
			final String caption = title;
			final String initial = text;
			final int limit = maxLength;
			app.getHandler().post(new Runnable() {
				public void run() {
					final EditText field = new EditText(app);
					field.setText(initial);
					// Input is cut off at maxLength characters as it is typed, so the result never
					// exceeds it.
					field.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(limit) });
					new AlertDialog.Builder(app).setTitle(caption).setView(field)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Only OK sets the result. Cancel, back or a touch outside
									// close the dialog with the result still null.
									result[0] = field.getText().toString();
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// Every close ends in dismiss, and the OK listener runs before
									// the dialog dismisses. The result is therefore in place
									// before the wait ends.
									done.countDown();
								}
							}).show();
				}
			});
			try {
				done.await();
			} catch (InterruptedException e) {
				// The interrupt flag is kept. The method returns whatever the result holds so far,
				// which is null while the dialog is still open.
				Thread.currentThread().interrupt();
			}
			return result[0];
		}
	}

	public Profile profile = new Profile();
	/** Label of the slot last saved, for the failure message. */
	public String saveLabel = "";
	public String deviceId;

	// --- tables read at boot (BootForm), under every name they are read by ---
	public Soldier[] mapChips;
	public Soldier[] soldiers;
	public Card2[] tenants;
	public Card2[] cards;
	public Card2[] facilities;
	public Card2[] facilityTypes;
	public Card2[] regions;
	public Card2[] cards2;
	public Card2[] shopItems;
	/** The buildings again, as the town statistics count them (group 2 rooms, the rest shops). */
	public Card2[] gearTypes;
	public Card2[] itemTypes;
	public Skill[] jobs;
	public Skill[] skills;
	public Warrior[] weapons;
	public Warrior[] warriors;
	public Warrior[] weaponTypes;
	public Hero[] characters;
	public Hero[] heroes;
	public Card[] monsters;
	public Spell[] asEvents;
	public Spell[] spells;
	public MagicItem[] items;
	public MagicItem[] magicItems;
	public MagicItem[] fields;
	public MagicItem[] drawnGains;
	public Amulet[] armours;
	public Amulet[] amulets;
	public Charm[] accessories;
	public Charm[] charms;
	public Mission[] rankUpTerms;
	public Mission[] missions;
	public ItemRecord[] popularBonuses;
	public Facility[] quests;
	public Facility[] buildingDefs;
	public Facility[] stages;
	public Facility[] bosses;
	public Facility[] areas;
	public Tool[] magicPots;
	public Tool[] tools;
	public Tool[] recipes;
	public Layout[] events;
	public String[] manualPages;
	public String[] guidePages;
	public String[] helpTexts;
	public String[] tabMessages;
	public int[] newsIds;
	public String[] newsTitles;
	public String[] messageTitles;
	public String[] newsBodies;
	public String[] messageTemplates;
	public String[] extraTexts;

	// --- sprite sheets (slot 1 entries) and the names the draw code reads them by ---
	/** A sheet with its images and frames also under the names the draw code reads them by. */
	public static final class Sheet extends SpriteSheet {
		public Image[] a;
		public Image[] bitmaps;
		public Image[] effects;
		/** The first image, for sheets drawn from one texture. */
		public Image texture;
		public TileLayout[] sprites;
		public TileLayout[] anims;
		public TileLayout[] parts;
		public TileLayout[] b;
		public TileLayout[] sizes;
		public TileLayout[] panels;
		public TileLayout[] sheets;
		public TileLayout[] values;
		/** The frames read as animations: a cell is a step, its parts the step's pieces. */
		public TileLayout[] animations;

		@Override
		public void load(byte[] data) throws IOException {
			super.load(data);
			name();
		}

		@Override
		public void release() {
			super.release();
			name();
		}

		/**
		 * Runs after both load and release, so no alias keeps arrays the sheet no longer holds.
		 */
		private void name() {
			this.a = this.images;
			this.bitmaps = this.images;
			this.effects = this.images;
			// Once images is set, images[0] is read, so a loaded sheet needs at least one image.
			this.texture = this.images == null ? null : this.images[0];
			this.sprites = this.frames;
			this.anims = this.frames;
			this.parts = this.frames;
			this.b = this.frames;
			this.sizes = this.frames;
			this.panels = this.frames;
			this.sheets = this.frames;
			this.values = this.frames;
			this.animations = this.frames;
		}
	}

	/** Entry 1: windows, icons, faces and the map's decorations. */
	public Sheet windowSprites;
	public Sheet sprites;
	public Sheet commonImages;
	public Sheet commonRes;
	public Sheet mainSprites;
	public Sheet assets;
	public Sheet res;
	public Sheet stats;
	public Sheet gfx;
	public Sheet resources;
	/** Entry 7: tab and list icons. */
	public Sheet iconSprites;
	public Sheet tabs;
	public Sheet icons;
	/** Entry 3: map chips. */
	public Sheet mapSprites;
	public Sheet sheets;
	public Sheet tileSet;
	public Sheet statLists;
	/** Entry 4: effects. */
	public Sheet effectSprites;
	public Sheet effects;
	public Sheet effectImages;
	/** Entry 9: the map's status marks. */
	public Sheet menuSprites;
	public Sheet hud;
	public Sheet bars;
	/** Entry 5: the pictures shown at the top of windows. */
	public Sheet faceSprites;
	public Sheet sceneImages;
	public Sheet backgrounds;
	public Sheet eventRes;
	public Sheet facilityImages;
	/** Entry 6: items. */
	public Sheet itemSprites;
	/** The tile sheet. */
	public SpriteSheet tileSprites;
	/** Entry 11, also nextScene.sprites: characters and monsters. */
	public Sheet cardSprites;

	// --- the map ---
	/** The form BootForm opens: the map, which is also the main screen. */
	public GameForm nextScene;
	public GameForm mapScene;
	public GameForm sessionState;
	public GameForm battleView;
	public GameForm titleScreen;
	public Camera battle;
	public Camera cameraControl;
	/** The map's drawing: zoom, and the cursor the player drags. */
	public Renderer renderer;
	public Renderer hero;
	public FrameLimiter world;
	public FrameLimiter animator;
	public BoardScene menuLayer;
	public GameMap gameMap;
	public Mover[][] movers;
	/** Adventurers walking the map. */
	public Vector battlers = new Vector();
	public Vector panels = battlers;
	public Vector units = battlers;
	public Vector allies = battlers;
	/** Monsters walking the map. */
	public Vector spawnedUnits = new Vector();
	public Vector altPanels = spawnedUnits;
	public Vector opponents = spawnedUnits;
	public Vector reserves = spawnedUnits;
	public Vector targets = spawnedUnits;
	/** Quests (Enemy) on the map. */
	public Vector enemies = new Vector();
	public Vector spawnAreas = new Vector();
	public Vector creatures = new Vector();

	// --- messages, map effects and draw tasks ---
	/** Forms waiting to be opened by openPendingForms. */
	private static final Vector pending = new Vector();
	/** Messages waiting: Object[]{Action, int[]{frames left}}. */
	private static final Vector delayed = new Vector();
	/** Map effects: int[]{kind, x, y, age}; an effect lasts EFFECT_FRAMES frames. */
	public final Vector mapEffects = new Vector();
	/** Four frames of four ticks, the animation length the screens use. */
	private static final int EFFECT_FRAMES = 16;
	/**
	 * Map draw tasks of the frame, sorted by depth: int[]{type, index, depth, sprite, image,
	 * frame, x, y, flags}. The map form draws them; prepareFrame drops them.
	 */
	public final Vector drawTasks = new Vector();

	// --- sound ---
	public static final class Audio {
		/** Track slots; 7 follows the sound effects' channel (1): 效果音 applies its setting to it. */
		public SoundEffect[] tracks = new SoundEffect[8];
		public int lastSound = -1;
		public int jingle = -1;

		Audio() {
			// The game ships no sounds: the track has no asset and only takes its channel's settings.
			this.tracks[7] = new SoundEffect(null, 1, 0, false);
		}
	}

	public Audio audio = new Audio();
	public int soundMode;

	/** Cache of the money display; -1 forces a redraw. */
	public static final class MoneyView {
		public int lastIndex = -1;
		public int lastCount = -1;
		public int lastWidth = -1;
		public long lastValue = -1;
		public int lastFrame = -1;

		/**
		 * Puts every field back to -1, the state that forces the next draw to redraw.
		 */
		public void refresh() {
			this.lastIndex = -1;
			this.lastCount = -1;
			this.lastWidth = -1;
			this.lastValue = -1;
			this.lastFrame = -1;
		}
	}

	public MoneyView moneyView = new MoneyView();

	/** A key of DialogHelper's key bits (21 and 22 are the soft keys); reset forgets its press. */
	public static final class KeyButton {
		private final int mask;

		KeyButton(int bit) {
			// bit must be 0..31. Java takes shift counts modulo 32, so bit 32 would give the same
			// mask as bit 0.
			this.mask = 1 << bit;
		}

		public void reset() {
			DialogHelper.getInstance().release(this.mask);
		}
	}

	/** The keys as buttons, by key bit. */
	public static final class KeyPanel {
		public final KeyButton[] buttons = new KeyButton[32];

		KeyPanel() {
			// One button per bit of an int, so every key bit has its own button.
			for (int i = 0; i < this.buttons.length; i++) {
				this.buttons[i] = new KeyButton(i);
			}
		}
	}

	public KeyPanel panel = new KeyPanel();

	/** The right soft key's caption (DialogHelper.setTitle), drawn up and left from a corner. */
	public static final class SoftKeyLabel {
		public void draw(Canvas g, int right, int bottom) {
			String caption = DialogHelper.getInstance().getTitle(true);
			// y is moved up by the font size, so the caption sits about two pixels above bottom
			// and two left of right.
			g.drawString(caption, right - 2, bottom - 2 - g.getFont().getSize(), 4);
		}
	}

	public SoftKeyLabel pointer = new SoftKeyLabel();

	private long clearPoints;
	private long maxFunds;

	private MainGame() {
		// config reads the system ints as values, the game ints as indices and the game texts as
		// texts. These are the same arrays the two records save.
		this.config = view(this.systemInts, tableA, null, null, tableC, null);
		this.systemData = view(this.systemInts, null, null, null, null, null);
		this.systemData.names = this.systemNames;
		this.saveInfo = view(null, null, null, null, null, null);
		this.saveInfo.ints = this.systemInts;
		this.saveInfo.strings = this.systemTexts;
		this.settings = view(null, null, null, null, null, null);
		this.settings.flags = this.systemInts;
		this.settings.data = this.systemTexts;
		this.progress = view(null, null, null, null, null, null);
		this.progress.flags = this.systemInts;
		this.progress.times = tableE;
		this.record = view(this.systemInts, null, this.systemScores, this.systemTimes, null, null);
		this.playData = view(tableA, null, null, null, null, null);
		this.status = view(tableA, null, null, null, null, tableC);
		this.strings = view(null, null, null, null, null, tableC);
		this.setup = view(tableA, null, null, null, null, null);
		this.player = view(null, null, null, null, null, null);
		this.player.money = tableB;
		this.player.names = tableC;
		this.resources2 = view(null, null, null, null, null, null);
		this.resources2.amounts = tableB;
		this.saveData = view(null, null, null, null, null, null);
		this.saveData.names = tableC;
		// Runs inside getInstance, so IApplication.instance() must exist before the first call.
		this.deviceId = getDeviceId();
	}

	private static Record view(int[] values, int[] indices, long[] scores, long[] times, String[] texts, String[] labels) {
		Record r = new Record();
		r.values = values;
		r.indices = indices;
		r.scores = scores;
		r.times = times;
		r.texts = texts;
		r.labels = labels;
		return r;
	}

	/** Objects that reach back to getInstance are made once the instance is set. */
	private void init() {
		// The map and its three other names are one form object.
		this.nextScene = new GameForm();
		this.mapScene = this.nextScene;
		this.sessionState = this.nextScene;
		this.battleView = this.nextScene;
		// A form of its own, so that 回主菜单 opens it afresh: it offers the title choice, then hands over to the map.
		this.titleScreen = new GameForm();
		this.battle = Camera.getInstance();
		this.cameraControl = this.battle;
		this.renderer = Renderer.instance();
		this.hero = this.renderer;
		this.world = FrameLimiter.getInstance();
		this.animator = this.world;
		this.menuLayer = BoardScene.getInstance();
	}

	// --- records ---
	private SaveData systemRecord() {
		return new SaveData(this.systemInts, this.systemScores, this.systemTexts, this.systemTimes, this.systemNames);
	}

	private static SaveData gameRecord() {
		return new SaveData(tableA, tableB, tableC, tableD, tableE);
	}

	/** Reads the system record; false when none has been written yet. */
	public boolean isReady() {
		byte[] data = SlotStore.loadSlotData(0, 0);
		// A slot never written is expected back as an empty array. Length 0 means a first start.
		if (data.length == 0) {
			return false;
		}
		try {
			systemRecord().load(data);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/** Puts the system record back to a first start: no saves, nothing recorded. */
	public void reset() {
		for (int i = 0; i < this.systemInts.length; i++) {
			this.systemInts[i] = 0;
		}
		// -1 marks an empty save and interrupt slot (SaveForm.addRow).
		this.systemInts[6] = -1;
		this.systemInts[7] = -1;
		this.systemInts[11] = -1;
		this.systemInts[12] = -1;
		// -1: the screen turns freely (画面旋转), as the Activity asks no orientation.
		this.systemInts[13] = -1;
		for (int i = 0; i < this.systemTexts.length; i++) {
			this.systemTexts[i] = "";
		}
		for (int i = 0; i < this.systemNames.length; i++) {
			this.systemNames[i] = "";
		}
		// One loop clears both arrays, which keep the same length (4).
		for (int i = 0; i < this.systemScores.length; i++) {
			this.systemScores[i] = 0;
			this.systemTimes[i] = 0;
		}
	}

	/** Writes the system record. */
	public void flush() throws IOException {
		// Slot 0, entry 0 holds the system record. Game saves go to entry 1 + slot of the same
		// store (saveGame).
		SlotStore.forSlot(0).saveSlot(0, systemRecord().save());
	}

	public void save() throws IOException {
		// Writes only the system record. The game itself is written by saveGame.
		flush();
	}

	public void saveGameState() throws IOException {
		// Writes only the system record, as save does.
		flush();
	}

	/** Starts a new game in the slot for the town and saves it. */
	public void startGame(int slot, String townName) throws IOException {
		// The records are cleared first and saveGame runs last, so the slot's first save holds the
		// fresh game.
		this.profile.slot = slot;
		for (int i = 0; i < tableA.length; i++) {
			tableA[i] = 0;
		}
		for (int i = 0; i < tableB.length; i++) {
			tableB[i] = 0;
			tableE[i] = 0;
		}
		for (int i = 0; i < tableC.length; i++) {
			tableC[i] = "";
		}
		for (int i = 0; i < tableD.length; i++) {
			tableD[i] = 0;
		}
		// The start funds: Action.costs[0] is the money a new game holds ("金钱" in resourceNames).
		tableB[0] = Action.costs[0];
		tableC[0] = townName;
		// Needs the boot tables loaded, since every row table is walked here.
		for (int i = 0; i < this.skills.length; i++) {
			this.skills[i].reset();
		}
		for (int i = 0; i < this.heroes.length; i++) {
			this.heroes[i].reset();
		}
		for (int i = 0; i < this.magicItems.length; i++) {
			this.magicItems[i].reset();
		}
		for (int i = 0; i < this.monsters.length; i++) {
			this.monsters[i].reset();
		}
		for (int i = 0; i < this.warriors.length; i++) {
			this.warriors[i].reset();
		}
		for (int i = 0; i < this.missions.length; i++) {
			this.missions[i].reset();
		}
		for (int i = 0; i < this.quests.length; i++) {
			this.quests[i].reset();
		}
		for (int i = 0; i < this.popularBonuses.length; i++) {
			this.popularBonuses[i].reset();
		}
		for (int i = 0; i < this.cards.length; i++) {
			this.cards[i].reset();
		}
		// clearStates leaves flags as they are. The spells' flag 4 is cleared in the loop below.
		clearStates(this.spells);
		clearStates(this.tools);
		clearStates(this.amulets);
		clearStates(this.charms);
		// The events of the village's stage open with the game, as a rank-up opens those of the
		// next stage; the first season's events may be held, and none has been (flag 4).
		BattleField village = BattleField.instance();
		// Reset first, so the spells are matched against the day of the freshly reset village.
		village.reset();
		for (int i = 0; i < this.spells.length; i++) {
			this.spells[i].flags = BitFlags.clear(this.spells[i].flags, 4);
			if (this.spells[i].stage == village.day) {
				this.spells[i].unlock();
			}
		}
		village.spellCharges = BattleField.seasonEvents;
		// Emptying battlers and spawnedUnits also empties their alias lists. The new game is saved
		// with nothing walking the map.
		this.battlers.removeAllElements();
		this.spawnedUnits.removeAllElements();
		this.enemies.removeAllElements();
		this.spawnAreas.removeAllElements();
		this.creatures.removeAllElements();
		// Messages queued in the game before are dropped, so none of them opens in the new one.
		resetMessages();
		saveGame();
	}

	/**
	 * Saves the game to its slot (entry 1 + slot): the record SaveData reads, then the rows and
	 * the map's objects; the slot's summary goes into the system record.
	 */
	public void saveGame() throws IOException {
		int slot = this.profile.slot;
		// Slots are shown from 1, so slot 0 is labelled "1".
		this.saveLabel = String.valueOf(slot + 1);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The order of these writes is the slot's format. loadGame reads in exactly this order, so
		// both must change together.
		os.write(gameRecord().save());
		BattleField.instance().save(os);
		for (int i = 0; i < this.heroes.length; i++) {
			this.heroes[i].save(os);
		}
		for (int i = 0; i < this.skills.length; i++) {
			this.skills[i].save(os);
		}
		for (int i = 0; i < this.magicItems.length; i++) {
			this.magicItems[i].save(os);
		}
		for (int i = 0; i < this.monsters.length; i++) {
			this.monsters[i].save(os);
		}
		for (int i = 0; i < this.missions.length; i++) {
			this.missions[i].writeState(os);
		}
		for (int i = 0; i < this.warriors.length; i++) {
			this.warriors[i].writeState(os);
		}
		for (int i = 0; i < this.quests.length; i++) {
			this.quests[i].writeState(os);
		}
		writeStates(os, this.spells);
		writeStates(os, this.tools);
		writeStates(os, this.amulets);
		writeStates(os, this.charms);
		writeStates(os, this.cards);
		Vector buildings = BattleField.instance().buildings;
		// Each list is written count first, so loadGame knows how many entries to read.
		DataStreams.writeInt(os, buildings.size());
		for (int i = 0; i < buildings.size(); i++) {
			((BattleUnit) buildings.elementAt(i)).save(os);
		}
		DataStreams.writeInt(os, this.enemies.size());
		for (int i = 0; i < this.enemies.size(); i++) {
			((Enemy) this.enemies.elementAt(i)).save(os);
		}
		DataStreams.writeInt(os, this.spawnAreas.size());
		for (int i = 0; i < this.spawnAreas.size(); i++) {
			((SpawnArea) this.spawnAreas.elementAt(i)).save(os);
		}
		DataStreams.writeInt(os, this.creatures.size());
		for (int i = 0; i < this.creatures.size(); i++) {
			((Creature) this.creatures.elementAt(i)).save(os);
		}
		// The flag tells loadGame whether map state follows.
		DataStreams.writeBoolean(os, this.gameMap != null);
		if (this.gameMap != null) {
			this.gameMap.writeState(os);
		}
		Camera.save(os);
		// The game is written before the summary and the flush. If this write throws, the system
		// record keeps the previous summary.
		SlotStore.forSlot(0).saveSlot(1 + slot, os.toByteArray());
		// The same summary SaveForm builds from a received record.
		this.systemInts[6 + slot] = tableA[1] * 100 * 100 + tableA[2] * 100 + tableA[3];
		this.systemTexts[4 + slot] = String.valueOf(tableB[0]);
		this.systemTexts[2 + slot] = tableC[0];
		flush();
	}

	/** A new game: no row of a table unlocked by playing (events, recipes, gear) is open yet. */
	private static void clearStates(Entity[] rows) {
		for (int i = 0; i < rows.length; i++) {
			rows[i].state = 0;
			rows[i].done = false;
		}
	}

	/**
	 * The state, done and flags of each row of a table whose class has no save of its own; flags
	 * holds an event's held mark (4, set by 举办活动).
	 */
	private static void writeStates(OutputStream os, Entity[] rows) throws IOException {
		for (int i = 0; i < rows.length; i++) {
			// state is cast down to a short, so it must fit -32768..32767 to come back unchanged.
			DataStreams.writeShort(os, (short) rows[i].state);
			DataStreams.writeBoolean(os, rows[i].done);
			DataStreams.writeInt(os, rows[i].flags);
		}
	}

	private static void readStates(InputStream is, Entity[] rows) throws IOException {
		// Reads field for field what writeStates wrote, in the same order.
		for (int i = 0; i < rows.length; i++) {
			rows[i].state = DataStreams.readShort(is);
			rows[i].done = DataStreams.readBoolean(is);
			rows[i].flags = DataStreams.readInt(is);
		}
	}

	/** Whether the slot holds a saved game: the system record marks an empty one -1 (SaveForm.addRow). */
	public boolean hasSave(int slot) {
		return this.systemInts[6 + slot] != -1;
	}

	/** Deletes the saved game of the slot: the system record marks it empty. */
	public void deleteSave(int slot) throws IOException {
		// Only the summary is marked. The bytes in entry 1 + slot stay until the next saveGame
		// over them.
		this.systemInts[6 + slot] = -1;
		flush();
	}

	/**
	 * Loads the game saved in the slot, read in saveGame's order, onto the level just loaded
	 * (GameMap.loadLevel). The map's cells place the buildings anew; each saved building then takes
	 * the place of the one on its cell, and the quests and areas link to what they name.
	 */
	public void loadGame(int slot) throws IOException {
		this.profile.slot = slot;
		ByteArrayInputStream is = new ByteArrayInputStream(SlotStore.loadSlotData(0, 1 + slot));
		// Tables are overwritten as they are read. A failure partway leaves the earlier ones
		// loaded and the rest as they were.
		gameRecord().load(is);
		BattleField.instance().load(is);
		for (int i = 0; i < this.heroes.length; i++) {
			this.heroes[i].load(is);
		}
		for (int i = 0; i < this.skills.length; i++) {
			this.skills[i].load(is);
		}
		for (int i = 0; i < this.magicItems.length; i++) {
			this.magicItems[i].load(is);
		}
		for (int i = 0; i < this.monsters.length; i++) {
			this.monsters[i].load(is);
		}
		for (int i = 0; i < this.missions.length; i++) {
			this.missions[i].readState(is);
		}
		for (int i = 0; i < this.warriors.length; i++) {
			this.warriors[i].readState(is);
		}
		for (int i = 0; i < this.quests.length; i++) {
			this.quests[i].readState(is);
		}
		readStates(is, this.spells);
		readStates(is, this.tools);
		readStates(is, this.amulets);
		readStates(is, this.charms);
		readStates(is, this.cards);
		// Saved buildings are held aside and only swapped onto the map after the camera is read.
		Vector saved = new Vector();
		for (int n = DataStreams.readInt(is); n > 0; n--) {
			BattleUnit unit = new BattleUnit();
			unit.load(is);
			saved.addElement(unit);
		}
		// Walkers are not saved, so battlers and spawnedUnits are empty after a load.
		this.battlers.removeAllElements();
		this.spawnedUnits.removeAllElements();
		this.enemies.removeAllElements();
		for (int n = DataStreams.readInt(is); n > 0; n--) {
			Enemy enemy = new Enemy();
			enemy.load(is);
			this.enemies.addElement(enemy);
		}
		this.spawnAreas.removeAllElements();
		for (int n = DataStreams.readInt(is); n > 0; n--) {
			SpawnArea area = new SpawnArea();
			area.load(is);
			this.spawnAreas.addElement(area);
		}
		this.creatures.removeAllElements();
		for (int n = DataStreams.readInt(is); n > 0; n--) {
			Creature creature = new Creature();
			creature.load(is);
			this.creatures.addElement(creature);
		}
		// When this flag is set, gameMap must already exist, because the level is loaded before
		// this.
		if (DataStreams.readBoolean(is)) {
			this.gameMap.readState(is);
		}
		Camera.load(is);
		Vector buildings = BattleField.instance().buildings;
		for (int i = 0; i < saved.size(); i++) {
			BattleUnit unit = (BattleUnit) saved.elementAt(i);
			for (int j = 0; j < buildings.size(); j++) {
				BattleUnit placed = (BattleUnit) buildings.elementAt(j);
				// A saved building matches the placed one on the same rally cell. Only the first
				// match is taken.
				if (placed.rallyPos[0] == unit.rallyPos[0] && placed.rallyPos[1] == unit.rallyPos[1]) {
					// The saved building takes over the placed one's unit objects, and each unit
					// is reassigned to it at its own index k.
					unit.units = placed.units;
					for (int k = 0; k < unit.units.length; k++) {
						unit.units[k].assign(unit, unit.units[k].cardIndex, k);
					}
					// The saved building replaces the placed one at the same position, so the list
					// keeps its order.
					buildings.setElementAt(unit, j);
					break;
				}
			}
			// This runs for every saved building, matched or not. An unmatched building never
			// enters the list.
			unit.resolveSelectedUnits();
		}
		// Linking runs after all buildings are swapped in, so quests and areas find the saved
		// ones.
		for (int i = 0; i < this.enemies.size(); i++) {
			((Enemy) this.enemies.elementAt(i)).linkRoute();
		}
		for (int i = 0; i < this.spawnAreas.size(); i++) {
			((SpawnArea) this.spawnAreas.elementAt(i)).rebuildGroupLists();
		}
		// Messages queued before the load are dropped.
		resetMessages();
	}

	// --- boot ---
	/**
	 * The version request: regist.php, which HttpRequester answers only after the licence check.
	 * The reply is "status\nversion".
	 */
	public static byte[] requestVersion(String query, String body) throws IOException {
		// An empty body is passed as null rather than as zero bytes. getBytes uses the platform's
		// default charset.
		return HttpRequester.request(PathNormalizer.registUrl + query, body.length() != 0 ? body.getBytes() : null, false);
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(IApplication.instance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The events indexed by their id. */
	public static Layout[] indexEventsById(Layout[] list) {
		// Ids need not be dense. Ids 0, 3 and 5 give length 6, with 1, 2 and 4 null. A duplicate
		// id keeps the last event, a negative id throws, and an empty list gives length 0.
		int size = 0;
		for (int i = 0; i < list.length; i++) {
			size = maxInt(size, list[i].id + 1);
		}
		Layout[] byId = new Layout[size];
		for (int i = 0; i < list.length; i++) {
			byId[list[i].id] = list[i];
		}
		return byId;
	}

	/**
	 * Called once a frame, after it is drawn: delayed messages count down, the queued forms open,
	 * the map effects age and the frame's draw tasks are dropped.
	 */
	public static void prepareFrame() {
		synchronized (pending) {
			// Walks backwards, so removing an entry does not skip the next one.
			for (int i = delayed.size() - 1; i >= 0; i--) {
				Object[] entry = (Object[]) delayed.elementAt(i);
				int[] frames = (int[]) entry[1];
				// The count drops before the test. A delay of n opens on the nth call, so a delay
				// of 1 opens on the next frame.
				if (--frames[0] <= 0) {
					delayed.removeElementAt(i);
					// Moved to pending under the same lock, then opened below in this same call.
					pending.addElement(entry[0]);
				}
			}
		}
		openPendingForms();
		// The message queues are static and run even before the instance exists.
		if (instance != null) {
			// Draw tasks last one frame, so the map must queue them again every frame.
			instance.drawTasks.removeAllElements();
			Vector list = instance.mapEffects;
			for (int i = list.size() - 1; i >= 0; i--) {
				int[] effect = (int[]) list.elementAt(i);
				// An effect is added at age 0 and removed on the 16th call, so draws see ages 0 to
				// 15.
				if (++effect[3] >= EFFECT_FRAMES) {
					list.removeElementAt(i);
				}
			}
		}
	}

	// --- input and forms ---
	/** Key k (bit 1 << k) went down this frame. */
	public static boolean checkFlag(int key) {
		return DialogHelper.getInstance().isPressed(1 << key);
	}

	/** Key k or any key of the mask went down this frame. */
	public static boolean checkFlag(int key, int mask) {
		// Shift binds tighter than |, so this reads (1 << key) | mask.
		return DialogHelper.getInstance().isPressed(1 << key | mask);
	}

	public static boolean isCommand(int key) {
		return checkFlag(key);
	}

	public static boolean isFlagSet(int key) {
		return checkFlag(key);
	}

	public static boolean isButtonPressed(int key) {
		return checkFlag(key);
	}

	/** The form is the one on top. */
	public static boolean isCurrentForm(Action form) {
		return FrameLimiter.getInstance().getCurrentForm() == form;
	}

	public static boolean isFocused(Action form) {
		return FrameLimiter.getInstance().getCurrentForm() == form;
	}

	public static boolean isShowing(SaveForm form) {
		return FrameLimiter.getInstance().getCurrentForm() == form;
	}

	public static boolean isTapped(GameForm2 form) {
		return FrameLimiter.getInstance().getCurrentForm() == form;
	}

	/** Queues a form; openPendingForms opens it. */
	public static void queueAction(Action action) {
		synchronized (pending) {
			pending.addElement(action);
		}
	}

	public static void addAction(Action action) {
		queueAction(action);
	}

	/** Opens the queued forms in the order they were queued. */
	public static boolean openPendingForms() {
		synchronized (pending) {
			// The size is read on every pass, so a form queued on this thread during a push is
			// opened in the same pass before the list is cleared.
			for (int i = 0; i < pending.size(); i++) {
				FrameLimiter.getInstance().push(null, (Action) pending.elementAt(i));
			}
			pending.removeAllElements();
		}
		return true;
	}

	/** Drops the messages not yet shown. */
	public void resetMessages() {
		synchronized (pending) {
			pending.removeAllElements();
			delayed.removeAllElements();
		}
	}

	// --- messages and events ---
	/** Whether message id has been shown in this game. */
	public static boolean isUnlocked(int id) {
		// id must be 0..255, the length of tableD.
		return tableD[id] != 0;
	}

	public boolean hasShown(int id) {
		return isUnlocked(id);
	}

	public boolean isMessageSeen(int id) {
		return isUnlocked(id);
	}

	public boolean isEventShown(int id) {
		return isUnlocked(id);
	}

	public boolean hasFlag(int id) {
		return isUnlocked(id);
	}

	/** Shows message id (talk.txt) with text put into it, and marks it shown. */
	public Action showMessage(int id, String text, Object owner) {
		Action message = Action.createMessage(id, text);
		// The message is marked shown when queued, not when opened. A message dropped by
		// resetMessages still counts as shown.
		tableD[id] = 1;
		queueAction(message);
		return message;
	}

	public Action triggerEvent(int id, String text, Object owner) {
		return showMessage(id, text, owner);
	}

	public Action triggerEvent(int id, String text) {
		return showMessage(id, text, null);
	}

	/** As showMessage, with the speaker (mode, count as in Action.createMessage) after a delay. */
	public Action triggerEvent(int id, String text, Object owner, int delay, int mode, int count) {
		Action message = Action.createMessage(id, text, mode, count);
		tableD[id] = 1;
		queueMessage(message, delay);
		return message;
	}

	public Action showDialog(int id, String text, Object owner) {
		return showMessage(id, text, owner);
	}

	public Action showEvent(int id, String text, Object owner) {
		return showMessage(id, text, owner);
	}

	public Action unlockEvent(int id, String text, Object owner) {
		return showMessage(id, text, owner);
	}

	public Action unlock(int id, String text, Object owner) {
		return showMessage(id, text, owner);
	}

	public Action postEvent(int id, String text) {
		return showMessage(id, text, null);
	}

	/** Shows message id after the given number of frames. */
	public Action queueEvent(int id, String text, int delay) {
		Action message = Action.createMessage(id, text);
		tableD[id] = 1;
		queueMessage(message, delay);
		return message;
	}

	private static void queueMessage(Action message, int delay) {
		// A delay of 0 or less skips the countdown and goes straight to pending.
		if (delay <= 0) {
			queueAction(message);
			return;
		}
		// delayed is guarded by the lock on pending, as everywhere it is touched.
		synchronized (pending) {
			delayed.addElement(new Object[] { message, new int[] { delay } });
		}
	}

	/** A newsletter page (messageTemplates[type]) with the text put into it. */
	public void addLog(int type, String text) {
		queueAction(Action.createWithLabel(type, text));
	}

	public void setStatusText(int type, String text) {
		addLog(type, text);
	}

	/** A hero's training raised a level: the skill's new level and the gains per stat. */
	public void showTrainingResult(String text, int[][] gains, int heroId) {
		Action panel = new Action(67);
		panel.career = this.heroes[heroId];
		queueAction(panel);
	}

	// --- money ---
	public boolean canAfford(int cost) {
		return tableB[0] >= cost;
	}

	/** Adds money, booked as income of the month under the category. */
	public void addMoney(int amount, int category) {
		tableB[0] += amount;
		// cellData[month][category] holds income at 0 and expense at 1, with the month being
		// tableA[2] (0..11). A negative amount lowers the income.
		BattleField.instance().cellData[tableA[2]][category][0] += amount;
	}

	/** Takes money, booked as expense of the month under the category. */
	public void spend(int cost, int category) {
		// The cost is taken whether or not canAfford holds, so funds may drop below zero.
		tableB[0] -= cost;
		BattleField.instance().cellData[tableA[2]][category][1] += cost;
	}

	public void spendMoney(int cost, int category) {
		spend(cost, category);
	}

	/** Highest funds so far (ranking tab 1). */
	public void calcMaxFunds() {
		// Only raises the record, which keeps the best ever. It is written at the next flush.
		this.systemScores[1] = Math.max(this.systemScores[1], tableB[0]);
		this.maxFunds = this.systemScores[1];
	}

	public long getMaxFunds() {
		return this.maxFunds;
	}

	/** Best clear points (ranking tab 0), as recorded by the score tally. */
	public void calcClearPoints() {
		this.clearPoints = this.systemScores[0];
	}

	public long getClearPoints() {
		return this.clearPoints;
	}

	/** Sets up the ranking tab for the score tally. */
	public void prepare(int tab) {
		if (tab == 0) {
			calcClearPoints();
		} else {
			calcMaxFunds();
		}
	}

	public long currentTime() {
		return System.currentTimeMillis();
	}

	/** Season of the month (0..3). */
	public int getSeasonIndex() {
		// Three months to a season: months 0 to 2 give 0 and 9 to 11 give 3.
		return tableA[2] / 3;
	}

	// --- sound ---
	public void playSound(int id) {
		// Only the last id is kept. Nothing is played.
		this.audio.lastSound = id;
	}

	public void playEffect(int id) {
		this.audio.lastSound = id;
	}

	public void playEffect(int id, int x, int y) {
		this.audio.lastSound = id;
	}

	public void playJingle(int id) {
		this.audio.jingle = id;
	}

	public void endJingle() {
		this.audio.jingle = -1;
	}

	// --- the map ---
	/** An effect on the map at screen position x, y. */
	public void addEffect(int kind, int x, int y) {
		this.mapEffects.addElement(new int[] { kind, x, y, 0 });
	}

	/** Marks a map cell as a place where something was found; returns its mark bits. */
	public int markCell(int x, int y) {
		// movers is indexed row first, as [y][x].
		Mover cell = this.movers[y][x];
		// Bit 1 is added to the cell's other bits, so marking a cell twice changes nothing.
		cell.ownerId |= 1;
		return cell.ownerId;
	}

	/** The map's cells changed. */
	public void refreshBoard() {
		this.renderer.flush();
	}

	/** Queues a map draw task; the list stays sorted by depth. */
	public void drawLayer(int type, int index, int depth, int sprite, int image, int frame, int x, int y, int flags) {
		int i = this.drawTasks.size();
		// Steps back past deeper tasks only. An equal depth goes after those already queued, so
		// tasks of one depth draw in the order added.
		while (i > 0 && ((int[]) this.drawTasks.elementAt(i - 1))[2] > depth) {
			i--;
		}
		this.drawTasks.insertElementAt(new int[] { type, index, depth, sprite, image, frame, x, y, flags }, i);
	}

	public void addDrawTask(int type, int index, int depth, int sprite, int image, int frame, int x, int y, int flags) {
		drawLayer(type, index, depth, sprite, image, frame, x, y, flags);
	}

	public void drawSprite(int type, int index, int depth, int sprite, int image, int frame, int x, int y, int flags) {
		drawLayer(type, index, depth, sprite, image, frame, x, y, flags);
	}

	/** Left and right of option column (two columns between left and right). */
	public int[] columnBounds(int left, int right, int column) {
		// The width rounds down. Left 0 and right 101 give 0..50 and 50..100, leaving the last
		// pixel out.
		int width = (right - left) / 2;
		return new int[] { left + column * width, left + (column + 1) * width };
	}

	// --- clamp and format ---
	public static int minInt(int a, int b) {
		return a < b ? a : b;
	}

	public static int maxInt(int a, int b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return minInt(a, b);
	}

	public static int max(int a, int b) {
		return maxInt(a, b);
	}

	public static int clampInt(int value, int low, int high) {
		return value < low ? low : value > high ? high : value;
	}

	public static int clamp(int value, int low, int high) {
		return clampInt(value, low, high);
	}

	/** 0..high. */
	public static int clampInt(int value, int high) {
		return clampInt(value, 0, high);
	}

	public static long clampLong(long value, long low, long high) {
		return value < low ? low : value > high ? high : value;
	}

	/** 0..1. */
	public static float clampUnit(float value) {
		return value < 0.0F ? 0.0F : value > 1.0F ? 1.0F : value;
	}

	/** Digits in groups of three: 1234567 gives "1,234,567". */
	public static String formatNumber(long value) {
		String digits = String.valueOf(Math.abs(value));
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < digits.length(); i++) {
			// A comma goes before each position whose remaining digit count is a multiple of
			// three. In 1234567 that is before the 2 and the 5.
			if (i > 0 && (digits.length() - i) % 3 == 0) {
				text.append(',');
			}
			text.append(digits.charAt(i));
		}
		return value < 0 ? "-" + text : text.toString();
	}

	// --- drawing ---
	/** The window colours of the screens (Action's frame and fill). */
	private static final int COLOR_FRAME = Canvas.rgb(76, 58, 50);
	private static final int COLOR_FILL = Canvas.rgb(255, 242, 220);
	private static final int COLOR_PANEL = Canvas.rgb(242, 226, 196);
	private static final int COLOR_TEXT = Canvas.rgb(76, 58, 50);
	private static final int COLOR_LABEL = Canvas.rgb(255, 178, 64);
	/** Width of one digit icon. */
	private static final int DIGIT_WIDTH = 8;
	/** Frame of sprite, every part taken from image. */
	public static void drawSprite(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		sprite.draw(g, x, y, image, frame);
	}

	public static void drawFrame(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public static void drawAnim(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public static void drawPart(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public static void drawImage(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public static void drawStatus(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public static void drawTypeTag(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	public void drawImageFrame(Canvas g, int x, int y, Sprite sprite, Image image, int frame) {
		drawSprite(g, x, y, sprite, image, frame);
	}

	/**
	 * Cell of sprite from the sheet's images. The sheets hold no timed animations, so the time
	 * arguments (per mille of an opening) choose nothing.
	 */
	public static void drawAnimation(Canvas g, int x, int y, Sprite sprite, Image[] images, int cell, int time, int length) {
		sprite.draw(g, x, y, images, cell);
	}

	/** A box from (left, top) to (right, bottom): fill and frame. */
	public static void drawBox(Canvas g, int left, int top, int right, int bottom) {
		g.setColor(COLOR_PANEL);
		// Both edges are inclusive, so the fill is right - left + 1 wide.
		g.fillRect(left, top, right - left + 1, bottom - top + 1);
		g.setColor(COLOR_FRAME);
		g.drawRect(left, top, right - left, bottom - top);
	}

	public void drawFrame(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawInnerFrame(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawInnerBox(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawInnerPanel(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawPanel(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawPanelFrame(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawWindow(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	public void drawBorder(Canvas g, int left, int top, int right, int bottom) {
		drawBox(g, left, top, right, bottom);
	}

	/**
	 * A window of width by height centred on the 240x240 screen, with a title bar 16 high. The
	 * title is drawn titleOffset below the bar's bottom.
	 */
	public void drawDialog(Canvas g, int width, int height, int style, String title, int titleOffset) {
		// 120 is the centre of the 240 screen. With an odd width, the extra pixel falls on the
		// right.
		int left = 120 - width / 2;
		int top = 120 - height / 2;
		g.setColor(COLOR_FILL);
		g.fillRect(left, top, width, height);
		g.setColor(COLOR_FRAME);
		g.fillRect(left, top, width, 16);
		g.drawRect(left, top, width - 1, height - 1);
		g.setColor(COLOR_FILL);
		// The usual titleOffset of -12 puts the title at top + 4, inside the 16-high bar.
		g.drawString(title, 120, top + 16 + titleOffset, 2);
	}

	public void drawWindow(Canvas g, int width, int height, String title) {
		drawDialog(g, width, height, 0, title, -12);
	}

	public void drawTitleWindow(Canvas g, int width, int height, String title) {
		drawDialog(g, width, height, 0, title, -12);
	}

	public void drawTitleBar(Canvas g, int width, int height, String title) {
		drawDialog(g, width, height, 0, title, -12);
	}

	public void drawTitle(Canvas g, int width, int height, String title) {
		drawDialog(g, width, height, 0, title, -12);
	}

	public void drawPanelTitle(Canvas g, int width, int height, String title) {
		drawDialog(g, width, height, 0, title, -12);
	}

	/**
	 * A scroll bar at x from y, height high, for a list whose last index is last with rows rows
	 * shown; nothing when the list fits.
	 */
	public static void drawScrollBar(Canvas g, int x, int y, int height, int last, int rows) {
		// last is an index, so a list of exactly rows items has last rows - 1 and shows no bar.
		if (last < rows) {
			return;
		}
		g.setColor(COLOR_PANEL);
		g.fillRect(x, y, 6, height);
		g.setColor(COLOR_FRAME);
		g.drawRect(x, y, 5, height - 1);
		// The thumb is the shown share of the height, at least 4 high. Height 100, rows 5 and last
		// 19 give 25.
		g.fillRect(x + 1, y + 1, 4, maxInt(height * rows / (last + 1), 4));
	}

	/**
	 * Digits as icons of style (the frame set of the window sheet); align 4 puts the last digit
	 * at x, 2 centres on x, anything else starts at x.
	 */
	private void drawDigits(Canvas g, int style, String digits, int x, int y, int align) {
		// The width counts every character, including ones not drawn, so an unknown character
		// leaves a gap.
		int width = digits.length() * DIGIT_WIDTH;
		// With align 4, "123" at x 100 starts at 76 and ends at 100.
		if (align == 4) {
			x -= width;
		} else if (align == 2) {
			x -= width / 2;
		}
		// style picks a frame of the window sheet. The cell is the digit's value, 10 for '-' and
		// 11 for '+'.
		Sprite font = this.windowSprites.frames[style];
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			if (c >= '0' && c <= '9') {
				font.draw(g, x + i * DIGIT_WIDTH, y, this.windowSprites.images, c - '0');
			} else if (c == '-') {
				font.draw(g, x + i * DIGIT_WIDTH, y, this.windowSprites.images, 10);
			} else if (c == '+') {
				font.draw(g, x + i * DIGIT_WIDTH, y, this.windowSprites.images, 11);
			}
		}
	}

	/** value in style at x, y; gap is added between digits' start and align as in drawDigits. */
	public void drawNumber(Canvas g, int style, int value, int x, int y, int gap, int align) {
		// gap moves x before the alignment is applied.
		drawDigits(g, style, String.valueOf(value), x + gap, y, align);
	}

	public void drawNumber(Canvas g, int style, long value, int x, int y, int gap, int align) {
		drawDigits(g, style, String.valueOf(value), x + gap, y, align);
	}

	public void drawNumber(Canvas g, int x, int y, int value, int style) {
		drawDigits(g, style, String.valueOf(value), x, y, 4);
	}

	/** value in the plain style, ending at x. */
	public void drawNumber(Canvas g, int x, int y, long value) {
		drawDigits(g, 12, String.valueOf(value), x, y, 4);
	}

	public void drawIconValue(Canvas g, int style, int value, int x, int y, int gap, int align) {
		drawNumber(g, style, value, x, y, gap, align);
	}

	public void drawLongIconValue(Canvas g, int style, long value, int x, int y, int gap, int align) {
		drawNumber(g, style, value, x, y, gap, align);
	}

	public void drawLongIcon(Canvas g, int style, long value, int x, int y) {
		drawNumber(g, style, value, x, y, 0, 4);
	}

	public void drawIconNumber(Canvas g, int style, int value, int x, int y) {
		drawNumber(g, style, value, x, y, 0, 4);
	}

	/** value ending at x in style. */
	public void drawMoney(Canvas g, int x, int y, long value, int style) {
		drawDigits(g, style, String.valueOf(value), x, y, 4);
	}

	public void drawMoney(Canvas g, int x, int y, int value, int style) {
		drawMoney(g, x, y, (long) value, style);
	}

	public void drawAmount(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawPoints(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawPrice(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawPrice(Canvas g, int x, int y, int value) {
		drawMoney(g, x, y, (long) value, 12);
	}

	public void drawValue(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawValue(Canvas g, int x, int y, int value) {
		drawMoney(g, x, y, (long) value, 12);
	}

	public void drawLongText(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawLongValue(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawBonus(Canvas g, int x, int y, long value, int style) {
		drawMoney(g, x, y, value, style);
	}

	public void drawNumberRight(Canvas g, int x, int y, int value, int style) {
		drawMoney(g, x, y, (long) value, style);
	}

	public void drawCount(Canvas g, int x, int y, int value) {
		drawMoney(g, x, y, (long) value, 12);
	}

	public void drawKillCount(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	public void drawDropCount(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	public void drawStat(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	public void drawSmallNumber(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	public void drawUnitCount(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	/** How many kinds of item are held. */
	public int heldItemCount() {
		int held = 0;
		for (int i = 0; i < this.items.length; i++) {
			if (this.items[i].current > 0) {
				held++;
			}
		}
		return held;
	}

	public void drawItemCount(Canvas g, int x, int y, int value) {
		drawCount(g, x, y, value);
	}

	public void drawUnitIcon(Canvas g, int style, int value, int x, int y, int gap, int align) {
		drawNumber(g, style, value, x, y, gap, align);
	}

	/** "+value" ending at x. */
	public void drawPlusNumber(Canvas g, int x, int y, int value, int style) {
		drawDigits(g, style, "+" + value, x, y, 4);
	}

	/** "-value" ending at x, in the red style. */
	public void drawMinusNumber(Canvas g, int x, int y, int value) {
		drawDigits(g, 19, "-" + value, x, y, 4);
	}

	/** "count/max" ending at 120 on the row at y 70 (the magic pot's count line). */
	public void drawNumberPair(Canvas g, int count, int max) {
		drawDigits(g, 12, String.valueOf(max), 120, 70, 4);
		// count ends one digit cell before max starts. With max 99, max starts at 104 and count
		// ends at 96.
		drawDigits(g, 12, String.valueOf(count), 120 - (String.valueOf(max).length() + 1) * DIGIT_WIDTH, 70, 4);
	}

	/** The hero's skill points on the level row (y 174). */
	public void drawPointInfo(Canvas g, int points) {
		drawDigits(g, 12, String.valueOf(points), 188, 174, 4);
	}

	/** The town's rank after its name on the row at y 69. */
	public void drawDate(Canvas g, int rank) {
		drawDigits(g, 12, String.valueOf(rank + 1), 210, 70, 4);
	}

	public void drawBadge(Canvas g, int rank) {
		drawDate(g, rank);
	}

	/** A level badge at x, y. */
	public void drawBadge(Canvas g, int x, int y, int level) {
		drawDigits(g, 12, String.valueOf(level), x, y, 4);
	}

	public void drawRankBadge(Canvas g, int x, int y, int rank) {
		drawDigits(g, 12, String.valueOf(rank), x, y, 0);
	}

	/** The rank a job needs, in the plain style when met and the red style when not. */
	public void drawRankRequirement(Canvas g, int rank, boolean met) {
		drawDigits(g, met ? 12 : 19, String.valueOf(rank), 210, 200, 4);
	}

	/** A rating of 0..3 marks from x on the rating row (y 199). */
	public void drawRating(Canvas g, int x, int rating) {
		// Always three marks. A rating above 3 fills all of them, and one below 1 fills none.
		for (int i = 0; i < 3; i++) {
			g.setColor(i < rating ? COLOR_LABEL : COLOR_PANEL);
			g.fillRect(x + i * 10, 201, 8, 8);
			g.setColor(COLOR_FRAME);
			g.drawRect(x + i * 10, 201, 7, 7);
		}
	}

	/** A grade of 0..3 marks after the element icon on the row at y 197. */
	public void drawGrade(Canvas g, int x, int grade) {
		drawRating(g, x, grade);
	}

	/** value as a bar of 100 ending at x. */
	public void drawGauge(Canvas g, int x, int y, int value) {
		// The value is clamped to 0..100, with 60 pixels at 100, so 50 gives 30.
		int width = clampInt(value, 0, 100) * 60 / 100;
		g.setColor(COLOR_PANEL);
		g.fillRect(x - 60, y, 60, 6);
		g.setColor(COLOR_LABEL);
		g.fillRect(x - 60, y, width, 6);
		g.setColor(COLOR_FRAME);
		g.drawRect(x - 60, y, 59, 5);
	}

	/** count marks ending at x. */
	public void drawStars(Canvas g, int x, int y, int count) {
		// Marks go leftwards 10 apart, the first ending two pixels before x. A count of 0 or less
		// draws none.
		for (int i = 0; i < count; i++) {
			g.setColor(COLOR_LABEL);
			g.fillRect(x - (i + 1) * 10, y, 8, 8);
		}
	}

	/** value of the map cell type at x, y. */
	public void drawTile(Canvas g, int style, int value, int x, int y, int gap, int align) {
		drawNumber(g, style, value, x, y, gap, align);
	}

	/** The funds of the town at the top right of the screen, the year and month at the top left. */
	public void drawHud(Canvas g) {
		drawMoney(g, 228, 4, tableB[0], 12);
		// Year and month are shown from 1, so 0 and 0 show "1-1". The '-' uses the digit sheet's
		// own cell.
		drawDigits(g, 12, (tableA[1] + 1) + "-" + (tableA[2] + 1), 12, 4, 0);
	}

	/** text centred on x. */
	public void drawCenteredText(Canvas g, String text, int x, int y) {
		g.drawString(text, x, y, 2);
	}

	public void drawMessage(Canvas g, String text, int x, int y) {
		g.setColor(COLOR_TEXT);
		g.drawString(text, x, y, 2);
	}

	/** A speech balloon with text, centred on x. */
	public void drawBalloon(Canvas g, String text, int x, int y) {
		// 12 pixels of padding, 6 on each side of the text.
		int width = g.getFont().stringWidth(text) + 12;
		g.setColor(COLOR_FILL);
		g.fillRect(x - width / 2, y, width, 18);
		g.setColor(COLOR_FRAME);
		g.drawRect(x - width / 2, y, width - 1, 17);
		g.setColor(COLOR_TEXT);
		g.drawString(text, x, y + 3, 2);
	}

	/** A label box centred on x with text. */
	public void drawLabel(Canvas g, String text, int x, int y) {
		int width = g.getFont().stringWidth(text) + 16;
		g.setColor(COLOR_LABEL);
		g.fillRect(x - width / 2, y, width, 16);
		g.setColor(COLOR_TEXT);
		g.drawString(text, x, y + 2, 2);
	}
}
