/*
 * Runs the startup screen. init prepares the save slots, builds a tiled background and starts a
 * loader thread that executes run(), while the UI thread keeps calling update() and paint(). The
 * loader moves from PRELOAD, through an optional GATE step that requests version data, to BOOT,
 * where it parses every data table from an archive stored in slot 1 into gameState and loads the
 * sprite sheets, bumping progressStep for the bar. The fields state, progressStep, progressMax,
 * waitTicks, versionData, loadError and errorMessage are written by the loader and read by paint
 * and update. The loader ends in STATE_WAIT, where update switches to gameState.nextScene or, if
 * the fetched version is newer, shows an update prompt; a failure in any loading stage leads to
 * STATE_ERROR instead.
 */
package app.screen;

import app.data.Card;
import app.data.Card2;
import app.data.Charm;
import app.data.Hero;
import app.data.ItemRecord;
import app.data.Layout;
import app.data.MagicItem;
import app.data.Mission;
import app.data.Amulet;
import app.data.Skill;
import app.data.Soldier;
import app.data.Spell;
import app.data.Tool;
import app.data.Warrior;
import app.data.Facility;
import app.game.MainGame;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource.PackedResources;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.ResourceArchive;
import ralrarex.android.util.TextUtil;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.MessageBox;
import ralrarex.android.ui.Picture;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.app.config.AppConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * The form is its own Runnable, so run() executes on loaderThread while update() and paint() keep
 * running on the UI thread.
 */
public final class BootForm extends GameForm2 implements Runnable {
	private static final int STATE_PRELOAD = 0;
	private static final int STATE_BOOT = 1;
	private static final int STATE_GATE = 2;
	private static final int STATE_ERROR = 3;
	private static final int STATE_WAIT = 4;
	private static final int STATE_URL = 5;
	/**
	 * Indexed by state constant, so it needs one row for each of the six states; each row holds
	 * two indices into MainGame.texts for the soft-key titles.
	 */
	private static final int[][] stateSoftKeys = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
	/**
	 * paint adds one dot for each multiple of 4 from 4 upward that is below this value; for
	 * example 13 gives dots at 4, 8 and 12, three in all.
	 */
	private int loadDotCount;
	/**
	 * Counts 50 ms sleeps the loader makes before entering STATE_WAIT; while it is nonzero, paint
	 * adds no dots.
	 */
	private int waitTicks;
	/**
	 * Progress bar scale; 0 hides the bar, and BOOT sets it to 30.
	 */
	private int progressMax;
	private int progressStep;
	private int frameTick;
	private int frameCounter;
	/**
	 * Raw reply of the version request, set only when GATE succeeds; its second line is parsed as
	 * the version number.
	 */
	private byte[] versionData;
	/**
	 * Once set, later error ticks only pump the controller instead of pushing another form.
	 */
	private Action pendingForm;
	private String errorMessage;
	private Picture backgroundImage;
	private Thread loaderThread;
	/**
	 * Passed to the SaveForm that the error screen can open.
	 */
	private Exception loadError;
	private SpriteSheet imageSet;
	private int state;
	private int spare = 0;
	private int spare2 = 0;
	private int animationFrame = 0;
	private final int logoX;
	private final int logoY;
	private final int barLength;
	private final int barThickness;

	public BootForm() {
		super(0);
		this.logoX = 66;
		this.logoY = 174;
		this.barLength = 20;
		this.barThickness = 5;
	}

	/**
	 * Sets the soft-key titles for the new state from stateSoftKeys and restarts frameTick. It is
	 * called from both the loader thread and update().
	 */
	private void enterState(int state) {
		int[] keys = stateSoftKeys[state];
		setTitle(MainGame.texts[keys[0]], MainGame.texts[keys[1]]);

		this.state = state;
		this.frameTick = 0;
	}

	/**
	 * Draws the panel, four animated icons, the progress bar when max is positive, and a text line
	 * with a one-pixel shadow.
	 */
	private void drawLoadingScreen(Canvas g, String text, int step, int max) {
		g.drawImage(this.imageSet.images[0], 43f, 90f);
		this.imageSet.frames[0].draw(g, 120f, 236f, this.imageSet.images, 5);
		// The modulo keeps the counter from overflowing, so it wraps before it can turn negative.
		this.animationFrame = (this.animationFrame + 1) % Integer.MAX_VALUE;
		int cycle = this.animationFrame % 16;
		// The icon animation has 4 frames, each held for 4 paints; for example animationFrame 13
		// gives cycle 13 and frame 3.
		int frame = cycle / 4;
		int[][] offsets = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}};

		for (int i = 0; i < 4; ++i) {
			int x = i * 26 + 81;
			MainGame.drawFrame(g, x, 90, this.imageSet.frames[0 + i], this.imageSet.images[2], frame);
			// frame % 2 lifts the overlay by one pixel on odd frames, which makes it bob.
			MainGame.drawFrame(g, x + offsets[i][0], 90 + offsets[i][1] + frame % 2 * 1, this.imageSet.frames[5], this.imageSet.images[2], i);
		}

		// The gate screen passes 0 and 0, so this check both hides the bar and avoids dividing by
		// zero.
		if (max > 0) {
			g.setColor(Canvas.rgb(0, 185, 134));
			// Bar width is step * 60 / max in whole pixels; for example step 15 of 30 gives 30
			// pixels.
			g.fillRect(85f, 130f, step * 60 / max, 4f);
			g.setColor(Canvas.rgb(26, 255, 121));
			g.fillRect(85f, 129f, step * 60 / max, 1f);
			g.setColor(Canvas.rgb(0, 241, 99));
			g.fillRect(85f, 130f, step * 60 / max, 1f);
			g.setColor(Canvas.rgb(0, 229, 94));
			g.fillRect(85f, 131f, step * 60 / max, 1f);
			g.setColor(Canvas.rgb(0, 229, 94));
			g.fillRect(85f, 132f, step * 60 / max, 1f);
		}

		// The dark copy one pixel lower, with the light copy drawn over it, forms a drop shadow.
		g.setColor(Canvas.rgb(55, 51, 35));
		g.drawString(text, 83f, 107f);
		g.setColor(Canvas.rgb(221, 221, 221));
		g.drawString(text, 83f, 106f);
	}

	@Override
	public final int getOption(int x, int y) {
		return 0;
	}

	@Override
	public final void paint(Canvas g) {
		super.paint(g);
		// Only the loading states paint anything beyond the base form.
		if (this.state == STATE_BOOT || this.state == STATE_GATE) {
			g.setColor(Canvas.rgb(70, 28, 142));
			g.fillRect(0f, 0f, display.getWidth(), display.getHeight());
			// The 240x240 background is stretched over the whole display, and the content after it
			// is then centred; a 320x480 display gives an offset of (40, 120).
			g.drawScaled(this.backgroundImage, 0f, 0f, display.getWidth(), display.getHeight(), 0, 0, 240, 240);
			g.translate((display.getWidth() - 240) / 2, (display.getHeight() - 240) / 2);
			String label;
			if (this.state != STATE_PRELOAD) {
				if (this.state == STATE_BOOT) {
					label = Language.translate("\u6c49\u5316\u7ec4\u5356\u840c\u4e2d");

					// The dots only appear after the post-load pause has run out.
					for (int i = 4; i < this.loadDotCount && this.waitTicks == 0; i += 4) {
						label = label + ".";
					}

					this.drawLoadingScreen(g, label, this.progressStep, this.progressMax);
				} else if (this.state == STATE_GATE) {
					if (Language.isCjkLocale()) {
						label = Language.translate("");
					} else {
						label = MainGame.menuLabels[6];
					}

					for (int i = 4; i < this.loadDotCount && this.waitTicks == 0; i += 4) {
						label = label + ".";
					}

					this.drawLoadingScreen(g, label, 0, 0);
				}
			}

			g.translate(0, 0);
		}
	}

	@Override
	public final boolean init() throws IOException {
		super.init();
		if (!this.gameState.isReady()) {
			SlotStore.migrate();
			SlotStore store = null;
			try {
				store = SlotStore.forSlot(0);
				store.allocateSlot();
				store.allocateSlot();
				store.allocateSlot();
				store.allocateSlot();
			} finally {
				if (store != null) {
					SlotStore.init();
				}
			}
			this.gameState.reset();
			this.gameState.flush();
		}
		// The stored screen rotation (画面旋转) holds from the start.
		setOption(720896, this.gameState.systemData.values[13]);

		this.uiManager.reset();
		this.uiManager.init();
		this.imageSet = new SpriteSheet();
		this.imageSet.load(PackedResources.loadResource(""));
		// Builds the background off screen once: images[1] is tiled at x = 0, 7, ... 231, and a
		// 2-pixel-wide strip at x = 238 covers the last columns up to 240.
		this.backgroundImage = Picture.create(240, 240);
		Canvas g = backgroundImage.graphics();

		for (int i = 0; i < 34; ++i) {
			g.drawImage(this.imageSet.images[1], i * 7 + 0, 0f);
		}
		g.drawRegion(this.imageSet.images[1], 238f, 0f, 0, 0, 2, 240);

		// State must be PRELOAD before the thread starts, because run() picks its first stage from
		// it.
		enterState(STATE_PRELOAD);
		this.errorMessage = null;
		this.versionData = null;
		this.loaderThread = new Thread(this);
		this.loaderThread.start();
		application.pause();
		return true;
	}

	@Override
	public final void onPointer(int pressed, int released) {
	}

	@Override
	public final boolean update() throws IOException, InterruptedException {
		super.update();
		this.frameTick = (this.frameTick + 1) % 16;
		this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
		boolean running;
		// In the error state, the message goes into an Action form when the window sprites are
		// loaded and into a MessageBox otherwise; in both cases input bit 2048 opens a SaveForm
		// with the caught exception.
		if (this.state == STATE_ERROR) {
			if (pendingForm != null) {
				controller.pump();
				if ((this.uiManager.poll() & 2048) != 0) {
					controller.push(null, new SaveForm(loadError));
				}

				running = true;
			} else if (this.gameState.windowSprites != null) {
				pendingForm = Action.createWithTitle(errorMessage);
				running = controller.push(null, pendingForm);
			} else {
				String title;
				// The MessageBox title depends on whether a localized language is active.
				if (Language.isLocalized()) {
					title = MainGame.menuLabels[7];
				} else {
					title = "";
				}

				MessageBox alert = new MessageBox(0, title);
				alert.show(errorMessage);
				alert.open();
				controller.pump();
				if ((this.uiManager.poll() & 2048) != 0) {
					controller.push(null, new SaveForm(loadError));
				}

				running = true;
			}
		} else if (this.state == STATE_URL) {
			String url = AppConfig.updateUrl;
			DialogHelper.clearQueue();
			running = controller.pump();
		} else {
			// Only after loading ends does the form decide where to go. With no version data it
			// goes straight to the next scene.
			if (this.state == STATE_WAIT) {
				if (this.versionData == null) {
					controller.switchTo(this.gameState.nextScene);
				} else {
					String[] lines = TextUtil.split(new String(this.versionData), "\n");
					int version = 0;
					try {
						// A missing or non-numeric line leaves version at 0, so no update prompt
						// is shown.
						version = Integer.parseInt(lines[1]);
					} catch (RuntimeException e) {
					}
					// A newer remote version sets config[5] to 1 and saves it, so on the next
					// launch the countdown in run() drops to 0 and the gate check runs again.
					if (version > 108) {
						this.gameState.config.values[5] = 1;
						this.gameState.flush();
						controller.push(null, Action.createWithTitle("\u53bb\u63d0\u5347\u6e38\u620f\u7248\u672c"));
						// STATE_URL keeps the form alive, pumping the controller behind the
						// prompt, without switching scenes.
						enterState(STATE_URL);
					} else {
						controller.switchTo(this.gameState.nextScene);
					}
				}
			}

			// Throttles the loading states to about 20 updates per second.
			Thread.sleep(50L);
			running = true;
		}

		return running;
	}

	@Override
	public final boolean canExit() {
		return true;
	}

	@Override
	public final boolean dispose() {
		super.dispose();
		if (this.imageSet != null) {
			this.imageSet.release();
		}

		this.imageSet = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.dispose();
		}

		this.backgroundImage = null;
		return true;
	}

	@Override
	public final void run() {
		// Keeps the bar hidden until the BOOT stage sets a scale.
		this.progressMax = 0;
		this.progressStep = 0;

		try {
			if (this.state == STATE_PRELOAD) {
				System.gc();

				try {
					// config[0] is raised to at least 108 and saved.
					if (this.gameState.config.values[0] < 108) {
						this.gameState.config.values[0] = 108;
						this.gameState.flush();
					}

					// config[5] counts down once per launch and is saved each time. At 0 or below
					// the launch goes through GATE, which resets it to 30; for example a value of
					// 1 becomes 0 and triggers the check.
					this.gameState.config.values[5]--;
					this.gameState.flush();
					if (this.gameState.config.values[5] <= 0) {
						enterState(STATE_GATE);
					} else {
						enterState(STATE_BOOT);
					}
				} catch (Exception e) {
					loadError = e;
					errorMessage = "";
					enterState(STATE_ERROR);
					return;
				}
			}

			if (this.state == STATE_GATE) {
				try {
					// The version request runs on the loader thread, so a slow reply only delays
					// the loading screen.
					this.versionData = MainGame.requestVersion("", "");
					this.gameState.config.values[5] = 30;
					this.gameState.flush();
					enterState(STATE_BOOT);
				} catch (Exception e) {
					loadError = e;
					// For a failed request, the error screen shows the device id as its message.
					errorMessage = MainGame.getDeviceId();
					enterState(STATE_ERROR);
					return;
				}
			}

			if (this.state == STATE_BOOT) {
				try {
					this.progressMax = 30;
					this.progressStep = 0;
					// The old window sheet is released here, and the field cleared, before the
					// tables are rebuilt.
					if (this.gameState.windowSprites != null) {
						this.gameState.windowSprites.release();
						this.gameState.windowSprites = null;
					}

					++this.progressStep;
					ResourceArchive archive = null;

					try {
						// The data archive is the content of record 10 in slot store 1; the store
						// is reset right after the read.
						byte[] slotData = SlotStore.forSlot(1).read(10);
						SlotStore.init();
						archive = new ResourceArchive(slotData);
						String[] lines = TextUtil.readLines(archive, "mapchip_main.txt");
						// Each table is one record per text line. The same array is assigned to
						// several gameState fields, so an edit through one name shows through all
						// of them.
						this.gameState.mapChips = this.gameState.soldiers = new Soldier[lines.length];

						for (int i = 0; i < this.gameState.mapChips.length; ++i) {
							this.gameState.mapChips[i] = new Soldier(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "tenantData.txt");
						// Nine gameState fields share this single Card2 array.
						this.gameState.tenants = this.gameState.cards = this.gameState.facilities = this.gameState.facilityTypes = this.gameState.regions = this.gameState.cards2 = this.gameState.shopItems = this.gameState.gearTypes = this.gameState.itemTypes = new Card2[lines.length];

						for (int i = 0; i < this.gameState.tenants.length; ++i) {
							this.gameState.tenants[i] = new Card2(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "job.txt");
						this.gameState.jobs = this.gameState.skills = new Skill[lines.length];

						for (int i = 0; i < this.gameState.jobs.length; ++i) {
							this.gameState.jobs[i] = new Skill(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "weapon.txt");
						this.gameState.weapons = this.gameState.warriors = this.gameState.weaponTypes = new Warrior[lines.length];

						for (int i = 0; i < this.gameState.weapons.length; ++i) {
							this.gameState.weapons[i] = new Warrior(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "character.txt");
						this.gameState.characters = this.gameState.heroes = new Hero[lines.length];

						for (int i = 0; i < this.gameState.characters.length; ++i) {
							this.gameState.characters[i] = new Hero(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "monster.txt");
						this.gameState.monsters = new Card[lines.length];

						for (int i = 0; i < this.gameState.monsters.length; ++i) {
							this.gameState.monsters[i] = new Card(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "asEventData.txt");
						this.gameState.asEvents = this.gameState.spells = new Spell[lines.length];

						for (int i = 0; i < this.gameState.asEvents.length; ++i) {
							this.gameState.asEvents[i] = new Spell(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "item.txt");
						this.gameState.items = this.gameState.magicItems = this.gameState.fields = this.gameState.drawnGains = new MagicItem[lines.length];

						for (int i = 0; i < this.gameState.items.length; ++i) {
							this.gameState.items[i] = new MagicItem(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "armour.txt");
						this.gameState.armours = this.gameState.amulets = new Amulet[lines.length];

						for (int i = 0; i < this.gameState.armours.length; ++i) {
							this.gameState.armours[i] = new Amulet(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "accessory.txt");
						this.gameState.accessories = this.gameState.charms = new Charm[lines.length];

						for (int i = 0; i < this.gameState.accessories.length; ++i) {
							this.gameState.accessories[i] = new Charm(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "rankUpTerm.txt");
						this.gameState.rankUpTerms = this.gameState.missions = new Mission[lines.length];

						for (int i = 0; i < this.gameState.rankUpTerms.length; ++i) {
							this.gameState.rankUpTerms[i] = new Mission(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "popularBonus.txt");
						this.gameState.popularBonuses = new ItemRecord[lines.length];

						for (int i = 0; i < this.gameState.popularBonuses.length; ++i) {
							this.gameState.popularBonuses[i] = new ItemRecord(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "questData.txt");
						this.gameState.quests = this.gameState.buildingDefs = this.gameState.stages = this.gameState.bosses = this.gameState.areas = new Facility[lines.length];

						for (int i = 0; i < this.gameState.quests.length; ++i) {
							this.gameState.quests[i] = new Facility(lines[i]);
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "magicPot.txt");
						this.gameState.magicPots = this.gameState.tools = this.gameState.recipes = new Tool[lines.length];

						for (int i = 0; i < this.gameState.magicPots.length; ++i) {
							this.gameState.magicPots[i] = new Tool(lines[i]);
						}

						++this.progressStep;
						InputStream is = null;

						try {
							is = archive.getInputStream("manual.txt");
							slotData = DataStreams.readToEnd(is);
							// The manual text is cut into pages at each "|".
							this.gameState.manualPages = this.gameState.guidePages = this.gameState.helpTexts = this.gameState.tabMessages = TextUtil.split(new String(slotData), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						++this.progressStep;
						is = null;

						try {
							is = archive.getInputStream("talk.txt");
							slotData = DataStreams.readToEnd(is);
							MainGame.talkMessages = TextUtil.split(new String(slotData), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						++this.progressStep;
						is = null;

						// A broken news file is only reported; loading goes on.
						try {
							is = archive.getInputStream("news.txt");
							slotData = DataStreams.readToEnd(is);
							String[] entries = TextUtil.split(new String(slotData), "|");
							this.gameState.newsIds = new int[entries.length];
							this.gameState.newsTitles = this.gameState.messageTitles = new String[entries.length];
							this.gameState.newsBodies = this.gameState.messageTemplates = new String[entries.length];

							for (int i = 0; i < entries.length; ++i) {
								// Each news entry is tab-separated into id, title and body. A
								// short entry or a bad id throws, and the catch below leaves the
								// arrays partly filled.
								String[] fields = TextUtil.split(entries[i], "\t");
								this.gameState.newsIds[i] = Integer.parseInt(fields[0]);
								this.gameState.newsTitles[i] = fields[1];
								this.gameState.newsBodies[i] = fields[2];
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								is.close();
							}
						}

						++this.progressStep;
						is = null;

						try {
							is = archive.getInputStream("");
							slotData = DataStreams.readToEnd(is);
							this.gameState.extraTexts = TextUtil.split(new String(slotData), "|");
						} finally {
							if (is != null) {
								is.close();
							}
						}

						++this.progressStep;
						lines = TextUtil.readLines(archive, "events.txt");
						this.gameState.events = new Layout[lines.length];

						for (int i = 0; i < lines.length; ++i) {
							this.gameState.events[i] = new Layout(lines[i]);
						}

						// The parsed events are replaced by the array that
						// MainGame.indexEventsById returns.
						this.gameState.events = MainGame.indexEventsById(this.gameState.events);
						++this.progressStep;
						// Each sheet is released before it is replaced, so reloading does not keep
						// old images alive; the second number given to loadSlotData picks the
						// record in slot 1.
						if (this.gameState.windowSprites != null) {
							this.gameState.windowSprites.release();
						}

						this.gameState.windowSprites = this.gameState.sprites = this.gameState.commonImages = this.gameState.commonRes = this.gameState.mainSprites = this.gameState.assets = this.gameState.res = this.gameState.stats = this.gameState.gfx = this.gameState.resources = new MainGame.Sheet();
						this.gameState.windowSprites.load(SlotStore.loadSlotData(1, 1));
						++this.progressStep;
						if (this.gameState.iconSprites != null) {
							this.gameState.iconSprites.release();
						}

						this.gameState.iconSprites = this.gameState.tabs = this.gameState.icons = new MainGame.Sheet();
						this.gameState.iconSprites.load(SlotStore.loadSlotData(1, 7));
						++this.progressStep;
						if (this.gameState.nextScene.sprites != null) {
							this.gameState.nextScene.sprites.release();
						}

						this.gameState.nextScene.sprites = this.gameState.cardSprites = new MainGame.Sheet();
						this.gameState.nextScene.sprites.load(SlotStore.loadSlotData(1, 11));
						++this.progressStep;
						if (this.gameState.mapSprites != null) {
							this.gameState.mapSprites.release();
						}

						this.gameState.mapSprites = this.gameState.sheets = this.gameState.tileSet = this.gameState.statLists = new MainGame.Sheet();
						this.gameState.mapSprites.load(SlotStore.loadSlotData(1, 3));
						++this.progressStep;
						if (this.gameState.effectSprites != null) {
							this.gameState.effectSprites.release();
						}

						this.gameState.effectSprites = this.gameState.effects = this.gameState.effectImages = new MainGame.Sheet();
						this.gameState.effectSprites.load(SlotStore.loadSlotData(1, 4));
						++this.progressStep;
						if (this.gameState.menuSprites != null) {
							this.gameState.menuSprites.release();
						}

						this.gameState.menuSprites = this.gameState.hud = this.gameState.bars = new MainGame.Sheet();
						this.gameState.menuSprites.load(SlotStore.loadSlotData(1, 9));
						++this.progressStep;
						if (this.gameState.faceSprites != null) {
							this.gameState.faceSprites.release();
						}

						this.gameState.faceSprites = this.gameState.sceneImages = this.gameState.backgrounds = this.gameState.eventRes = this.gameState.facilityImages = new MainGame.Sheet();
						this.gameState.faceSprites.load(SlotStore.loadSlotData(1, 5));
						++this.progressStep;
						if (this.gameState.itemSprites != null) {
							this.gameState.itemSprites.release();
						}

						this.gameState.itemSprites = new MainGame.Sheet();
						this.gameState.itemSprites.load(SlotStore.loadSlotData(1, 6));
						++this.progressStep;
						if (this.gameState.tileSprites != null) {
							this.gameState.tileSprites.release();
						}

						this.gameState.tileSprites = new SpriteSheet();
						this.gameState.tileSprites.load(SlotStore.loadSlotData(1, 12));

						// Cells listed in resetIds are cleared and given flag 0, then cells in
						// markIds get flag 1. An id in both lists therefore ends with flag 1.
						for (int i = 0; i < MainGame.resetIds.length; ++i) {
							this.gameState.tileSprites.cells[MainGame.resetIds[i]].clear();
							this.gameState.tileSprites.cells[MainGame.resetIds[i]].setFlag(0);
						}

						for (int i = 0; i < MainGame.markIds.length; ++i) {
							this.gameState.tileSprites.cells[MainGame.markIds[i]].setFlag(1);
						}

					} finally {
						// The archive is released whether parsing finished or threw.
						if (archive != null) {
							archive.release();
						}
					}

					// Saves the game state once all tables and sheets have loaded.
					this.gameState.flush();
				} catch (Exception e) {
					loadError = e;
					errorMessage = "";
					enterState(STATE_ERROR);
					return;
				}
			}

			// The default pause is 5 sleeps of 50 ms, about 250 ms.
			this.waitTicks = 5;

			if (this.versionData != null) {
				try {
					String[] lines = TextUtil.split(new String(this.versionData), "\n");
					// A newer remote version, or unreadable version data, skips the pause so the
					// prompt appears at once.
					if (Integer.parseInt(lines[1]) > 108) {
						this.waitTicks = 0;
					}
				} catch (Exception e) {
					this.waitTicks = 0;
				}
			}

			// Short pause before leaving the boot screen; input skips it.
			while (this.waitTicks > 0) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
				}

				--this.waitTicks;
				// A press matching mask 1048576 ends the pause early.
				if (this.uiManager.isPressed(1048576)) {
					this.waitTicks = 0;
				}
			}

			// STATE_WAIT hands control to update(), which chooses the next form.
			enterState(STATE_WAIT);
		} finally {
			// Cleared however run() ends, including the early returns into STATE_ERROR.
			this.loaderThread = null;
		}
	}

	@Override
	public final String toString() {
		return "BootForm:" + this.state;
	}
}
