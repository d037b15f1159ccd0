package app.screen;

import java.io.IOException;
import java.util.Vector;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Camera;
import app.battle.Creature;
import app.battle.Enemy;
import app.battle.GameMap;
import app.battle.Renderer;
import app.battle.SpawnArea;
import app.data.Mission;
import app.game.MainGame;
import app.ui.BoardScene;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.SpriteSheet;

/**
 * The main map form (type 9), the bottom of the form stack: it shows the village through the
 * camera, runs its buildings, quests, finds and months, and opens the main menu on select.
 */
public final class GameForm extends GameForm2 {
	/** Frames of a month at the frame limiter's 21 frames a second. */
	private static final int MONTH_FRAMES = 21 * 60;

	/** Area of the map view on the form, in the board's unscaled units. */
	public static int left = 0;
	public static int top = 0;
	public static int width = 240;
	public static int height = 240;
	/** Clip of the tiles and of the units drawn on the map view. */
	public static int clipX = 0;
	public static int clipY = 0;
	public static int clipW = 240;
	public static int clipH = 240;
	public static int viewX = 0;
	public static int viewY = 0;
	public static int viewWidth = 240;
	public static int viewHeight = 240;
	/** Line that stays put when the camera zooms. */
	public static int baseY = 240;
	/** Index pairs into MainGame.columnOffsetsMain: [1][1] is where a new road starts. */
	public static int[][] regionOffsets = new int[2][2];

	/** Character sheet of the map (slot 11), loaded by BootForm. */
	public SpriteSheet sprites;
	/** Where the view glides to (Action state 55), in scroll units. */
	public int[] focusPoint = new int[2];
	/** A building picked from the building list: the view glides onto it. */
	public BattleUnit unit;
	/** A glide to focusPoint waits for the map to be on top. */
	private boolean glidePending;
	private BattleField session;
	private Camera camera;
	private int monthTimer;

	public GameForm() {
		super(9);
	}

	@Override
	public boolean init() throws IOException {
		super.init();
		this.session = BattleField.instance();
		this.camera = Camera.getInstance();
		// No game is loaded at boot: the map's first showing starts one, as the title's new game does.
		if (this.gameState.gameMap == null) {
			this.gameState.startGame(this.gameState.profile.slot, this.gameState.profile.townName);
			GameMap.loadLevel();
		}
		rebuildTimeline();
		return true;
	}

	/** Fits the map view to the board layer; BoardScene calls it when the layer changes size. */
	public final void rebuildTimeline() {
		BoardScene board = BoardScene.getInstance();
		width = board.getPercentX();
		height = board.getPercentY();
		clipW = viewWidth = width;
		clipH = viewHeight = height;
		baseY = height;
		Camera.setBounds(left, top, left + width, top + height);
		Renderer.instance().flush();
	}

	/** Back on the map asks to end the game. */
	@Override
	public boolean canExit() {
		return true;
	}

	/** The map's mode (Renderer.state). */
	public final void setMode(int mode) {
		Renderer.instance().state = mode;
	}

	/** Puts the view on x, y (scroll units) at once. */
	public final void scrollTo(int x, int y) {
		Camera.targetPos.x = x;
		Camera.targetPos.y = y;
		Camera.scrollPos.set(Camera.targetPos);
	}

	/** Saves the game, with the settings the option screen changed. */
	public final void commit() throws IOException {
		this.gameState.saveGame();
	}

	/** The view glides to quest i of MainGame.enemies, to its mark as Action state 58 aims at it. */
	public final void focusEntry(int i) {
		Enemy enemy = (Enemy) MainGame.getInstance().enemies.elementAt(i);
		this.focusPoint[0] = GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][0] + 30;
		this.focusPoint[1] = GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][1] - 15;
		this.glidePending = true;
	}

	@Override
	public boolean update() throws IOException, InterruptedException {
		super.update();
		if (this.unit != null) {
			int[] center = this.unit.getCenter();
			this.focusPoint[0] = center[0];
			this.focusPoint[1] = center[1];
			this.unit = null;
			this.glidePending = true;
		}
		if (this.glidePending) {
			this.glidePending = false;
			this.controller.push(null, new Action(55));
		}
		this.camera.update();
		for (int i = 0; i < this.session.buildings.size(); i++) {
			((BattleUnit) this.session.buildings.elementAt(i)).update();
		}
		for (int i = this.gameState.spawnAreas.size() - 1; i >= 0; i--) {
			if (((SpawnArea) this.gameState.spawnAreas.elementAt(i)).update()) {
				this.gameState.spawnAreas.removeElementAt(i);
			}
		}
		for (int i = this.gameState.creatures.size() - 1; i >= 0; i--) {
			if (((Creature) this.gameState.creatures.elementAt(i)).update()) {
				this.gameState.creatures.removeElementAt(i);
			}
		}
		this.session.updateTurn(true);
		// A month ends: the income panel books the month's takings.
		if (++this.monthTimer >= MONTH_FRAMES) {
			this.monthTimer = 0;
			MainGame.queueAction(new Action(98));
			int[] calendar = this.gameState.config.indices;
			calendar[2] = (calendar[2] + 1) % 12;
			// A season begins: its events may be held again.
			if (calendar[2] % 3 == 0) {
				this.session.spellCharges = BattleField.seasonEvents;
			}
		}
		// The village first meets the terms of the next rank: the rank-up notice (state 49) shows
		// them, and its 了解 puts 村子晋级 on the village office menu (flag 8).
		if (!this.session.isFlagSet(8) && BattleField.eventTick == 0 && Mission.isComplete(this.session.day)) {
			this.controller.push(null, new Action(49));
			return true;
		}
		if (this.uiManager.isPressed(1048576) && BattleField.eventTick == 0) {
			this.controller.push(null, new Action(3));
		}
		return true;
	}

	@Override
	public void paint(Canvas g) {
		super.paint(g);
		g.setColor(Canvas.rgb(0, 0, 0));
		g.fillRect(0, 0, width, height);
		GameMap map = this.gameState.gameMap;
		Renderer renderer = Renderer.instance();
		if (renderer.dirty) {
			map.buildLightMaps();
			renderer.dirty = false;
		}
		map.draw();
		for (int i = 0; i < this.gameState.creatures.size(); i++) {
			((Creature) this.gameState.creatures.elementAt(i)).draw();
		}
		for (int i = 0; i < this.session.buildings.size(); i++) {
			((BattleUnit) this.session.buildings.elementAt(i)).update(g);
		}
		drawTasks(g);
		this.camera.drawHighlight(g);
		this.camera.drawCursor(g);
		// A tap anywhere on the map acts as select.
		BoardScene.createSprite(0, 0, null);
	}

	/**
	 * Draws the map's draw tasks of this frame (MainGame.drawLayer) in depth order, then drops
	 * them. Type 3 is a map chip, 6 a frame and 7 an image of the window sheet, 15 an icon
	 * (Action.drawIcon, kind in index) and 16 a light mark in the colour held in index.
	 */
	private void drawTasks(Canvas g) {
		Vector tasks = this.gameState.drawTasks;
		MainGame.Sheet chips = this.gameState.mapSprites;
		MainGame.Sheet window = this.gameState.windowSprites;
		for (int i = 0; i < tasks.size(); i++) {
			int[] t = (int[]) tasks.elementAt(i);
			int x = t[6];
			int y = t[7];
			if (t[0] == 3) {
				// A chip of sprite -1 is animated: frame `image` at step `frame`.
				if (t[3] != -1) {
					chips.frames[t[3]].draw(g, x, y, chips.images[t[4]], t[5]);
				} else {
					chips.frames[t[4]].draw(g, x, y, chips.images, t[5]);
				}
			} else if (t[0] == 6) {
				window.frames[t[3]].draw(g, x, y, window.images[t[4]], t[5]);
			} else if (t[0] == 7) {
				g.drawImage(window.images[t[3]], x, y);
			} else if (t[0] == 15) {
				Action.drawIcon(g, x, y, t[1], t[3]);
			} else if (t[0] == 16) {
				g.setColor(t[1]);
				g.fillRect(x - 2, y - 2, 4, 4);
			}
		}
		tasks.removeAllElements();
	}
}
