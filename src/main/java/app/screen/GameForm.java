package app.screen;

import java.io.IOException;
import java.util.Vector;

import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Battler;
import app.battle.Camera;
import app.battle.Creature;
import app.battle.Enemy;
import app.battle.GameMap;
import app.battle.Renderer;
import app.battle.SpawnArea;
import app.data.Card2;
import app.data.Facility;
import app.data.Mission;
import app.data.Soldier;
import app.game.MainGame;
import app.ui.BoardScene;
import ralrarex.android.sprite.SpriteEvent;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.SpriteSheet;

/**
 * The main map form (type 9), the bottom of the form stack: it shows the village through the
 * camera, runs its buildings, quests, finds and months, and opens the main menu on select.
 */
public final class GameForm extends GameForm2 {
	/** Frames of a month at the frame limiter's 21 frames a second. */
	static final int MONTH_FRAMES = 21 * 60;
	/** Frames a new building stands under construction. */
	private static final int BUILD_FRAMES = 90;

	/** Area of the map view on the form, in the board's unscaled units. */
	public static int left = 0;
	public static int top = 0;
	/**
	 * fitView overwrites width, height, the clip and view sizes and baseY with the board layer's
	 * size; 240 holds only until the first fit.
	 */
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
	/** Frames of the month gone by. */
	int monthTimer;
	/** While placing: the touch went down on the piece, and the tile the road was last laid on. */
	private boolean touchOnPiece;
	private final int[] lastTile = new int[2];
	private final int[] touchTile = new int[2];
	private final int[] piecePos = new int[2];
	/** The title choice (Action 20) open over the map; its choice is acted on when it closes. */
	private Action title;
	/** The title form chose the game: the map shows it without asking again. */
	private boolean chosen;

	public GameForm() {
		super(9);
	}

	@Override
	public boolean init() throws IOException {
		super.init();
		this.session = BattleField.instance();
		this.camera = Camera.getInstance();
		MainGame game = this.gameState;
		this.title = null;
		// Set in update by the form being left for this one, so this init neither asks again nor
		// starts a new game; cleared so it counts once.
		if (this.chosen) {
			this.chosen = false;
		} else if (game.hasSave(game.profile.slot)) {
			// A saved game: the title choice opens over the map (the level, until a game is chosen).
			if (game.gameMap == null) {
				GameMap.loadLevel();
			}
			this.title = new Action(20);
			onOption(this.title);
		} else if (game.gameMap == null || this == game.titleScreen) {
			// No saved game: a new one starts.
			choose(1);
		}
		fitView();
		return true;
	}

	/** Acts on the title's choice: 0 loads the saved game, 1 starts a new one over it, 2 deletes it and starts anew. */
	private void choose(int choice) throws IOException {
		MainGame game = this.gameState;
		int slot = game.profile.slot;
		// A negative choice means the title closed with nothing picked.
		if (choice < 0) {
			// Nothing chosen: the choice is offered again.
			this.title = new Action(20);
			onOption(this.title);
			return;
		}
		// The level is loaded before any game is loaded or started over it.
		GameMap.loadLevel();
		if (choice == 0) {
			game.loadGame(slot);
		} else {
			game.startGame(slot, game.profile.townName);
		}
		// Choice 2 starts the new game first and deletes the save afterwards; any choice above 2
		// starts a new game as 1 does.
		if (choice == 2) {
			game.deleteSave(slot);
		}
	}

	/** Fits the map view to the board layer; BoardScene calls it when the layer changes size. */
	public final void fitView() {
		BoardScene board = BoardScene.getInstance();
		width = board.getPercentX();
		height = board.getPercentY();
		clipW = viewWidth = width;
		clipH = viewHeight = height;
		// The bottom edge of the view is the line held during a zoom.
		baseY = height;
		Camera.setBounds(left, top, left + width, top + height);
		Renderer.instance().flush();
	}

	/** Back on the map asks to end the game; while placing it is the cancel key. */
	@Override
	public boolean canExit() {
		// False only while placing (mode 1).
		return Renderer.instance().state != 1;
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
		// cell[1] is the row and cell[0] the column; a cell at (100, 200) puts the focus on (130,
		// 185).
		this.focusPoint[0] = GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][0] + 30;
		this.focusPoint[1] = GameMap.cellPositions[enemy.cell[1]][enemy.cell[0]][1] - 15;
		this.glidePending = true;
	}

	@Override
	public boolean update() throws IOException, InterruptedException {
		super.update();
		if (this.title != null) {
			int choice = this.title.choice;
			// Cleared before choose, so title is non-null afterwards only if choose opened the
			// choice again; the frame then ends and waits for it.
			this.title = null;
			choose(choice);
			if (this.title != null) {
				return true;
			}
		}
		// The title form has its game: the map takes over.
		if (this != this.gameState.nextScene) {
			// The next scene skips its own title prompt on its init.
			this.gameState.nextScene.chosen = true;
			return this.controller.switchTo(this.gameState.nextScene);
		}
		// The building's centre is read once; the glide then works from focusPoint.
		if (this.unit != null) {
			int[] center = this.unit.getCenter();
			this.focusPoint[0] = center[0];
			this.focusPoint[1] = center[1];
			this.unit = null;
			this.glidePending = true;
		}
		if (this.glidePending) {
			this.glidePending = false;
			// The flag is cleared first, so one request pushes only one glide action.
			this.controller.push(null, new Action(55));
		}
		this.camera.update();
		// Placed cards join up with their neighbours, as the map does after loading them.
		if (Card2.layersDirty) {
			// Types are reset before the flags are computed from them, and the dirty mark is
			// cleared only afterwards.
			this.gameState.gameMap.resetTileTypes();
			this.gameState.gameMap.computeTileFlags();
			Card2.setLayersDirty(false);
		}
		for (int i = 0; i < this.session.buildings.size(); i++) {
			((BattleUnit) this.session.buildings.elementAt(i)).update();
		}
		// Counting down keeps the indexes not yet visited valid when an element is removed.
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
		this.session.goOn();
		// Units that leave the map take themselves out of their list.
		for (int i = this.gameState.battlers.size() - 1; i >= 0; i--) {
			((Battler) this.gameState.battlers.elementAt(i)).update();
		}
		for (int i = this.gameState.spawnedUnits.size() - 1; i >= 0; i--) {
			// An update may take more than its own unit out of the list, so the index is checked
			// against the current size.
			if (i < this.gameState.spawnedUnits.size()) {
				((Battler) this.gameState.spawnedUnits.elementAt(i)).update();
			}
		}
		this.session.updateTurn(true);
		// A month ends: the income panel books the month's takings.
		if (++this.monthTimer >= MONTH_FRAMES) {
			this.monthTimer = 0;
			MainGame.queueAction(new Action(98));
			int[] calendar = this.gameState.config.indices;
			// calendar[2] is the month, 0 to 11, and calendar[1] the year: month 11 wraps to 0 and
			// the year goes up by one.
			calendar[2] = (calendar[2] + 1) % 12;
			if (calendar[2] == 0) {
				calendar[1]++;
			}
			// The play period (16 years, as 排行榜 counts its funds) is over: the score tally (17),
			// then the game-end prompt (19).
			if (calendar[2] == 0 && calendar[1] == 16) {
				Action end = Action.createItem(null, "是\t否");
				end.screenState = 19;
				MainGame.queueAction(end);
				MainGame.queueAction(new Action(17));
			}
			// The new month's column of the books starts empty: the same month of last year goes.
			for (int i = 0; i < this.session.buildings.size(); i++) {
				int[] books = ((BattleUnit) this.session.buildings.elementAt(i)).damageTable[calendar[2]];
				books[0] = books[1] = 0;
			}
			// The field's own books per month are cleared the same way as each building's.
			for (int[] books : this.session.cellData[calendar[2]]) {
				books[0] = books[1] = 0;
			}
			// A season begins: its events may be held again.
			if (calendar[2] % 3 == 0) {
				this.session.spellCharges = BattleField.seasonEvents;
			}
			placeQuests();
			// Brews only when stats[1] is above zero; notice 45 is queued only then.
			if (this.session.stats[1] > 0) {
				this.session.brew();
				MainGame.queueAction(new Action(45));
			}
		}
		// Placing takes the frame; the rank-up notice and the menu are offered only outside it and
		// while eventTick is 0.
		if (Renderer.instance().state == 1) {
			updatePlacement();
		} else if (!this.session.isFlagSet(8) && BattleField.eventTick == 0 && Mission.isComplete(this.session.day)) {
			// The village first meets the terms of the next rank: the rank-up notice (state 49)
			// shows them, and its 了解 puts 村子晋级 on the village office menu (flag 8).
			this.controller.push(null, new Action(49));
		} else if (this.uiManager.isPressed(1048576) && BattleField.eventTick == 0) {
			this.controller.push(null, new Action(3));
		}
		return true;
	}

	/**
	 * Placing (map mode 1) what the building list picked: the cursor is the camera's target.
	 * Select builds Card2.placingId on the cursor's tile and leaves; a road (placement mode 1) is
	 * then laid on every tile the cursor enters until select or the touch ends. Cancel leaves;
	 * the list's entries without a card (placement modes 3 and 6) build nothing.
	 */
	private void updatePlacement() {
		boolean road = Card2.placementMode == 1;
		// Each frame the cursor stands on a tile other than the last one built on, a road is tried
		// there; a failed build leaves lastTile alone, so it is tried again next frame.
		if (road && Card2.placingStep == 1 && (Camera.tilePos[0] != this.lastTile[0] || Camera.tilePos[1] != this.lastTile[1])) {
			build(Camera.tilePos);
		}
		// Flag 2 leaves placing whatever the mode.
		if (MainGame.checkFlag(2)) {
			setMode(0);
		} else if (!this.uiManager.isPressed(1048576) || Card2.placementMode > 1) {
			return;
		} else if (road && Card2.placingStep == 1) {
			setMode(0);
		} else if (build(Camera.tilePos) && !road) {
			setMode(0);
		}
	}

	/**
	 * Builds the picked card on the tile, where its cells are free ground inside the zone and its
	 * price can be paid, and pays it; false where it may not be built.
	 */
	private boolean build(int[] tile) {
		Card2 card = this.gameState.cards[Card2.placingId];
		int[][] cells = Card2.cellPositions[card.shape][0];
		// Every cell of the shape is checked before anything is paid or placed, so one blocked
		// cell refuses the whole card.
		for (int i = 0; i < cells.length; i++) {
			int x = tile[0] + cells[i][0];
			int y = tile[1] + cells[i][1];
			if (!GameMap.isValidCell(x, y) || !GameMap.isInsideZone(x, y) || this.gameState.movers[y][x].getOwner() != null
					|| this.gameState.movers[y][x].locked || this.gameState.movers[y][x].getCard().type != 0) {
				return false;
			}
		}
		if (!this.session.canAfford(card.getPrice())) {
			return false;
		}
		int[] pos = { tile[0], tile[1] };
		// Types 6, 7 and 10 replace the tile itself and 11 goes on a layer; all others stand as a
		// building under a construction timer.
		if (card.type == 6 || card.type == 7 || card.type == 10) {
			Card2.clearCard(pos);
			Card2.placeTile(pos, card.id, true, false);
		} else if (card.type == 11) {
			Card2.placeLayer(pos, card.id);
		} else {
			Card2.placeCard(pos, card.id, 0, true, false).duration = BUILD_FRAMES;
		}
		this.session.spend(card.getPrice());
		// Step 1 and lastTile make a road's drag lay only on tiles it enters.
		Card2.placingStep = 1;
		this.lastTile[0] = pos[0];
		this.lastTile[1] = pos[1];
		return true;
	}

	/**
	 * While placing, a touch on the map moves the cursor: held on the piece it drags it, a tap
	 * elsewhere puts it there and a tap on it builds. A road is laid from where the touch goes
	 * down along the drag, and placing ends with the touch.
	 */
	@Override
	public boolean onOption(SpriteEvent event) {
		Renderer renderer = Renderer.instance();
		if (renderer.state != 1 || event.sprite.type != 17) {
			return true;
		}
		// The touched point on the map (the inverse of Camera.screenToWorld) and its tile.
		BoardScene board = BoardScene.getInstance();
		// The y axis is flipped: screen y grows downwards, map y upwards between minY and maxY.
		int[] at = { board.mouseX - Camera.centerX + (int) Camera.scrollPos.x,
				Camera.minY + Camera.maxY - board.mouseY - Camera.centerY + (int) Camera.scrollPos.y };
		Camera.tileToScreen(at, this.touchTile);
		boolean road = Card2.placementMode == 1;
		int action = event.action;
		boolean move = action == 7 && renderer.canDrag || action == 1 && !road && !this.touchOnPiece;
		// Action 0: the drag is allowed from the piece or for any road, and a road is laid at once
		// on the touched tile.
		if (action == 0) {
			this.touchOnPiece = this.touchTile[0] == Camera.tilePos[0] && this.touchTile[1] == Camera.tilePos[1];
			renderer.canDrag = this.touchOnPiece || road;
			move = road;
			if (road) {
				build(this.touchTile);
			}
		} else if (action == 1 && !road && this.touchOnPiece) {
			// A tap on the piece goes through the select key, so updatePlacement does the
			// building.
			this.uiManager.sendKeyPress(1048576);
		} else if (action == 6 || action == 10) {
			renderer.canDrag = false;
			// Ending the touch ends a road once one tile of it is laid.
			if (road && Card2.placingStep == 1) {
				setMode(0);
			}
		}
		if (move) {
			Camera.targetPos.x = at[0];
			Camera.targetPos.y = at[1];
			this.camera.idleTimer = 0;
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
		// Light maps are built at most once per dirty mark, before the map draws with them.
		if (renderer.dirty) {
			map.buildLightMaps();
			renderer.dirty = false;
		}
		// Later draws cover earlier ones: map, creatures, buildings, tasks, units, the piece, then
		// highlight, cursor and HUD.
		map.draw();
		for (int i = 0; i < this.gameState.creatures.size(); i++) {
			((Creature) this.gameState.creatures.elementAt(i)).draw();
		}
		for (int i = 0; i < this.session.buildings.size(); i++) {
			((BattleUnit) this.session.buildings.elementAt(i)).update(g);
		}
		drawTasks(g);
		drawUnits(g, this.gameState.battlers);
		drawUnits(g, this.gameState.spawnedUnits);
		// The piece being placed, on the cursor's tile.
		if (renderer.state == 1 && Card2.placementMode <= 1 && GameMap.isValidCell(Camera.tilePos[0], Camera.tilePos[1])) {
			Camera.projectToScreen(GameMap.tileScreenPos[Camera.tilePos[1]][Camera.tilePos[0]], this.piecePos);
			Soldier.drawRow(g, this.piecePos[0], this.piecePos[1], this.gameState.cards[Card2.placingId].spriteId, 0);
		}
		this.camera.drawHighlight(g);
		this.camera.drawCursor(g);
		this.gameState.drawHud(g);
		// A tap anywhere on the map acts as select; while placing, a touch moves the piece.
		BoardScene.createSprite(renderer.state == 1 ? 17 : 0, 0, null);
	}

	/** Draws the units of the list that are on the map. */
	private static void drawUnits(Canvas g, Vector units) {
		for (int i = 0; i < units.size(); i++) {
			Battler unit = (Battler) units.elementAt(i);
			if (Battler.isVisible(unit)) {
				unit.draw(g);
			}
		}
	}

	/**
	 * The month's quests: each open quest row (state not 0) that is not on the map is placed on a
	 * free cell outside the village; the first one on the map opens 任务 (flag 4). A cell whose row
	 * above touches the village is drawn again: the quest's area (SpawnArea.createArea) is refused there.
	 */
	private void placeQuests() {
		Facility[] quests = this.gameState.quests;
		for (int i = 0; i < quests.length; i++) {
			boolean placed = false;
			for (int j = 0; j < this.gameState.enemies.size(); j++) {
				placed |= ((Enemy) this.gameState.enemies.elementAt(j)).typeIndex == quests[i].id;
			}
			// A quest with state 0, or one already on the map as an enemy of its id, gets no cell.
			int[] cell = quests[i].state == 0 || placed ? null : Enemy.findSpawnTile();
			// Up to 20 redraws; a cell still touching the village, or none found, leaves the quest
			// off the map until next month.
			for (int tries = 0; cell != null && touchesVillage(cell) && tries < 20; tries++) {
				cell = Enemy.findSpawnTile();
			}
			if (cell != null && !touchesVillage(cell)) {
				Enemy.createFromDefinition(quests[i], cell);
			}
		}
		if (this.gameState.enemies.size() > 0) {
			this.session.setFlag(4);
		}
	}

	/** Whether one of the three cells in the row above the cell lies in the village (SpawnArea.createArea's test). */
	private static boolean touchesVillage(int[] cell) {
		for (int k = -1; k <= 1; k++) {
			// For cell (10, 5) the tests are (9, 4), (10, 4) and (11, 4).
			if (GameMap.isInsideZoneInclusive(cell[0] + k, cell[1] - 1)) {
				return true;
			}
		}
		return false;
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
			int[] task = (int[]) tasks.elementAt(i);
			// task[6] and task[7] are the position for every type.
			int x = task[6];
			int y = task[7];
			if (task[0] == 3) {
				// A chip of sprite -1 is animated: frame `image` at step `frame`.
				if (task[3] != -1) {
					chips.frames[task[3]].draw(g, x, y, chips.images[task[4]], task[5]);
				} else {
					chips.frames[task[4]].draw(g, x, y, chips.images, task[5]);
				}
			} else if (task[0] == 6) {
				window.frames[task[3]].draw(g, x, y, window.images[task[4]], task[5]);
			} else if (task[0] == 7) {
				g.drawImage(window.images[task[3]], x, y);
			} else if (task[0] == 15) {
				Action.drawIcon(g, x, y, task[1], task[3]);
			} else if (task[0] == 16) {
				g.setColor(task[1]);
				g.fillRect(x - 2, y - 2, 4, 4);
			}
		}
		// Tasks last one frame: whatever is to stay on screen has to be queued again each frame.
		tasks.removeAllElements();
	}
}
