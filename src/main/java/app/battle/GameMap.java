/*
 * Builds and runs the battle map: loadLevel reads a packed map from a resource archive, and
 * parseMap fills the shared Mover grid, the zone, exit and spawn rectangles and the isometric
 * screen offsets. After any load, the steps resetTileTypes, computeTileFlags and spawnPlayers run
 * on the grid, all of them keyed to BattleField.openZone, the rectangle that is currently active.
 * Drawing walks the rows that computeViewCorners derives from the camera and hands each cell to
 * MainGame.drawLayer with a depth value. readState and writeState move the same per-cell fields to
 * and from a save stream. buildLightMaps fills two half-cell light grids, which draw shows as
 * tints.
 */
package app.battle;

import app.data.Card2;
import app.data.Soldier;
import app.game.MainGame;
import app.screen.GameForm;
import app.ui.BoardScene;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import ralrarex.android.math.vector.Vector3;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.resource2.BitFlags;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.ResourceArchive;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.ImageFrame;

public final class GameMap {
	/**
	 * Map size in cells, taken from the first two shorts of the map file. Most loops and bounds
	 * checks here read it.
	 */
	public static int mapWidth;

	public static int mapHeight;

	/**
	 * Twice the map size on each axis, so every cell owns a 2x2 block of the light grids.
	 */
	public static int gridWidth;

	public static int gridHeight;

	/**
	 * Per cell [row][col] = {x, y} isometric offset before the camera is applied. Built once in
	 * parseMap.
	 */
	public static int[][][] tileScreenPos;

	/** The screens' name for tileScreenPos. */
	public static int[][][] cellPositions;

	/**
	 * One entry per zone, as [corner][x or y]. Corner 0 holds the left x and the larger flipped y,
	 * and corner 1 holds the right x and the smaller y. The isInsideZone checks rely on that
	 * order.
	 */
	public static int[][][] zoneBounds;

	public static int[][][] exitBounds;

	/**
	 * Each element is {x, y, amount}, one for each category-5 cell met while placing cards.
	 * spawnPlayers reads only element 0.
	 */
	public static Vector pendingActions = new Vector();

	public static int shieldFlag = 0;

	public static int hintMode = 0;

	/**
	 * Set to 1 to draw the marker on cells whose ownerId has bit 1. shieldFlag does the same for
	 * bit 2, and hintMode picks which light map, if any, tints the marker.
	 */
	public static int showHints = 1;

	/**
	 * Base names of map entries in the archive, indexed by levelIndex. ".gmap" is appended when
	 * the entry is looked up.
	 */
	public static final String[] mapFiles = { "game", "test1" };

	public static int levelIndex = 0;

	/**
	 * Pixel offsets from a cell's screen position for the four quarter tints that draw places,
	 * indexed like the corner loop.
	 */
	private static final int[][] bubbleOffsets = { { 30, 0 }, { 45, 7 },
			{ 30, 15 }, { 15, 7 } };

	/**
	 * Turns the 4-bit neighbour mask built in computeTileFlags into a tile frame. With 16 entries
	 * it covers every mask up to 15.
	 */
	private static final int[] tileMaskTable = { 0, 13, 15, 3, 14, 11, 5, 7,
			12, 9, 1, 10, 4, 8, 6, 2 };

	/**
	 * Amounts added per stamp offset by addLight. They line up by index with MathUtil.wideOffsets.
	 */
	public static final int[] lightRadii = { 30, 30, 30, 30, 30, 30, 50, 50, 50, 30, 30, 50, 100, 50, 30, 30, 50, 50, 50, 30, 30, 30, 30, 30, 30 };

	public static final int[] markerOffsets = { 30, 50, 50, 50, 30, 50, 100, 50, 30, 50, 50, 50, 30 };

	/**
	 * Factors that multiplyLight applies per MathUtil.squareOffsets entry. Each lightScaleB entry
	 * is the reciprocal of the matching entry here, for example 1 / 0.8 = 1.25.
	 */
	public static final float[] lightScaleA = { 0.95F, 0.9F, 0.95F, 0.9F, 0.8F, 0.9F, 0.95F, 0.9F, 0.95F };
	public static final float[] lightScaleB = { 1.0526316F,
		1.1111112F, 1.0526316F, 1.1111112F, 1.25F,
			1.1111112F, 1.0526316F, 1.1111112F, 1.0526316F };
	/**
	 * Shared scratch for cellToScreenPoint. Each call overwrites it.
	 */
	private static int[] tmpCell = new int[2];
	private static Vector3 tmpPoint = new Vector3();
	/**
	 * Visible cell range {first col, top row, last col, bottom row}, written by
	 * computeViewCorners. The draw loops run rows from [1] down to [3].
	 */
	public static int[] viewBounds = new int[4];
	private	static int[][] screenCorners = new int[4][2];
	private static int[][] worldCorners = new int[4][2];
	private BattleField gameState;
	public MainGame world;
	/**
	 * Half-cell light grids of gridHeight x gridWidth, allocated in parseMap and filled by
	 * buildLightMaps. hintMode 1 shows A and hintMode 2 shows B.
	 */
	public int[][] lightMapA;
	public int[][] lightMapB;
	/**
	 * Snapshot of every cell's moveIndex as it was loaded. computeTileFlags copies it back into
	 * state 4 and 5 cells.
	 */
	public byte[][] tileBytes;
	private int[] cellPos = new int[2];
	/**
	 * Scratch reused for every cell in the draw loops, so the drawing methods are not reentrant.
	 */
	private int[] screenPos = new int[2];
	int[] regionBuffer = new int[4];
	public int[][] neighborGrid = new int[5][5];
	final int offset = 0;
	// Icon offsets for the three progress stages of a unit
	public int[][] iconOffsets = { { 13, 12 }, { 42, 6 }, { 15, -2 } };
	/**
	 * Places world x and z at 100 units per cell plus 50, the middle of the cell. For example, col
	 * 2 gives 250.
	 */
	public static Vector3 cornerToScreen(int col, int row, Vector3 out) {
		out.x = col * 100.0F;
		out.z = row * 100.0F;
		out.x += 50.0F;
		out.z += 50.0F;
		return out;
	}
	/**
	 * Lets Camera.tileToIso fill the point, then shifts it by half a cell on x and z.
	 */
	public static Vector3 cellToScreen(int[] cell, Vector3 out) {
		Camera.tileToIso(cell, out);
		out.x += 50.0F;
		out.z += 50.0F;
		return out;
	}
	/**
	 * Opens storage slot 1 and reads the archive in slot 8. It installs a fresh GameMap on the
	 * game before parsing, because parseMap and spawnPlayers reach the game through world and
	 * gameState. The finally block releases the archive and calls SlotStore.init even when reading
	 * fails. IOException from the store or archive reaches the caller, but errors inside parseMap
	 * are only printed.
	 */
	public static void loadLevel() throws IOException {
		SlotStore store = null;
		MainGame game = MainGame.getInstance();
		ResourceArchive archive = null;
		try {
			store = SlotStore.forSlot(1);
			archive = new ResourceArchive(store.loadSlot(8));
			game.gameMap = new GameMap();
			GameMap map = game.gameMap;
			map.world = MainGame.getInstance();
			map.gameState = BattleField.instance();
			// levelIndex must stay within mapFiles, or the lookup throws before any parsing.
			String file = mapFiles[levelIndex];
			byte[] data = archive.getEntryBytes(file + ".gmap");
			game.gameMap.parseMap(data);
		} finally {
			if (archive != null)
				archive.release();
			if (store != null)
				SlotStore.init();
		}
	}

	/**
	 * Expects big shorts in this order: width, height, then hold and moveIndex per cell from the
	 * top row down, then three counted lists (zones, exits, spawn points). Every y read from the
	 * file is flipped to mapHeight - 1 - y. A parse error is printed and the later steps still run
	 * on whatever was filled in.
	 */
	private void parseMap(byte[] data) {
		int zoneCount;
		int i = 0;
		// Clears the lists that card placement appends to, so a second load does not keep the
		// first map's entries.
		if (pendingActions.size() > 0)
			pendingActions.removeAllElements();
		if (this.gameState.buildings.size() > 0)
			this.gameState.buildings.removeAllElements();
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(data);
			mapWidth = DataStreams.readShort(stream);
			mapHeight = DataStreams.readShort(stream);
			gridWidth = mapWidth * 2;
			gridHeight = mapHeight * 2;
			// Every cell gets a Mover before any data is read, so the later loops never meet a
			// null cell.
			this.world.movers = new Mover[mapHeight][mapWidth];
			for (int y = 0; y < mapHeight; y++) {
				for (int x = 0; x < mapWidth; x++)
					this.world.movers[y][x] = new Mover(x, y);
			}
			// The file lists the top row first, so rows are filled from mapHeight - 1 down to 0.
			for (int row = mapHeight - 1; row >= 0; row--) {
				for (int col = 0; col < mapWidth; col++) {
					this.world.movers[row][col].hold = DataStreams
							.readShort(stream);
					this.world.movers[row][col].moveIndex = DataStreams
							.readShort(stream);
				}
			}
			zoneCount = DataStreams.readShort(stream);
			zoneBounds = new int[zoneCount][2][2];
			for (i = 0; i < zoneBounds.length; i++) {
				zoneBounds[i][0][0] = DataStreams.readShort(stream);
				zoneBounds[i][0][1] = DataStreams.readShort(stream);
				zoneBounds[i][1][0] = DataStreams.readShort(stream);
				zoneBounds[i][1][1] = DataStreams.readShort(stream);
				// Flips y, so that with mapHeight 20 a file y of 2 becomes row 17.
				zoneBounds[i][0][1] = mapHeight - 1 - zoneBounds[i][0][1];
				zoneBounds[i][1][1] = mapHeight - 1 - zoneBounds[i][1][1];
			}
			zoneCount = DataStreams.readShort(stream);
			exitBounds = new int[zoneCount][2][2];
			for (i = 0; i < exitBounds.length; i++) {
				exitBounds[i][0][0] = DataStreams.readShort(stream);
				exitBounds[i][0][1] = DataStreams.readShort(stream);
				exitBounds[i][1][0] = DataStreams.readShort(stream);
				exitBounds[i][1][1] = DataStreams.readShort(stream);
				exitBounds[i][0][1] = mapHeight - 1 - exitBounds[i][0][1];
				exitBounds[i][1][1] = mapHeight - 1 - exitBounds[i][1][1];
			}
			zoneCount = DataStreams.readShort(stream);
			this.spawnPoints = new int[zoneCount][2];
			for (i = 0; i < zoneCount; i++) {
				this.spawnPoints[i][0] = DataStreams.readShort(stream);
				this.spawnPoints[i][1] = DataStreams.readShort(stream);
				this.spawnPoints[i][1] = mapHeight - 1 - this.spawnPoints[i][1];
			}
			tileScreenPos = new int[mapHeight][mapWidth][2];
			// Both names refer to the same array, so a write through either one is seen by both.
			cellPositions = tileScreenPos;
			for (i = tileScreenPos.length - 1; i >= 0; i--) {
				for (int x = 0; x < tileScreenPos[i].length; x++) {
					// Isometric offset of 30 px per step on x, with y rising for rows and falling
					// for columns, plus 15. For example, row 2, col 1 gives {90, 30}.
					tileScreenPos[i][x][0] = i * 60 / 2 + x * 60 / 2;
					tileScreenPos[i][x][1] = i * 30 / 2 - x * 30 / 2;
					tileScreenPos[i][x][1] += 15;
				}
			}
			int[] entry = new int[2];
			// Turns each cell's loaded sprite into placed cards, sorted by the card's category.
			// Cells with hold -1, or whose sprite has no unit card, are skipped. Categories not
			// listed are ignored.
			for (i = this.world.movers.length - 1; i >= 0; i--) {
				for (int x = 0; x < this.world.movers[i].length; x++) {
					Mover cell = this.world.movers[i][x];
					if (cell.hold == -1)
						continue;
					Soldier spr = this.world.soldiers[cell.hold];
					Card2 card = null;
					if (spr.unitIndex != -1)
						card = this.world.cards[spr.unitIndex];
					if (card != null) {
						entry[0] = x;
						entry[1] = i;
						if (card.category == 3 || card.category == 1
								|| card.category == 8 || card.category == 9
								|| card.category == 4 || card.category == 2
								|| card.category == 13 || card.category == 12)
							Card2.placeCard(entry, card.layer, 0, false, false);
						else if (card.category == 5) {
							// A category-5 card also starts the cell's timer with its amount and
							// is recorded in pendingActions, which spawnPlayers reads.
							Card2.placeCard(entry, card.layer, 0, false, false);
							cell.startTimer(card.amount);
							pendingActions
									.addElement(new int[] { x, i, card.amount });
						} else if (card.category == 6 || card.category == 7
								|| card.category == 10) {
							// Categories 6, 7 and 10 first clear the cell and then place a tile
							// instead of a card.
							Card2.clearCard(entry);
							Card2.placeTile(entry, card.layer, false, true);
						} else if (card.category == 11)
							Card2.placeLayer(entry, card.layer);
					}
				}
			}
			stream.close();
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		}
		Card2.setLayersDirty(false);
		// Copies moveIndex after placement, and computeTileFlags restores it later. It must run
		// before that call.
		this.tileBytes = new byte[mapHeight][mapWidth];
		for (i = 0; i < mapHeight; i++) {
			for (int x = 0; x < mapWidth; x++)
				this.tileBytes[i][x] = (byte) this.world.movers[i][x].moveIndex;
		}
		// The order matters: tile types are reset first, then neighbour flags and zone borders are
		// computed, and players are spawned last on the finished tiles.
		resetTileTypes();
		computeTileFlags();
		spawnPlayers();
		// The light grids are allocated here, after the grid size is known. buildLightMaps only
		// refills them.
		this.lightMapA = new int[gridHeight][gridWidth];
		this.lightMapB = new int[gridHeight][gridWidth];
		Card2.setLayersDirty(false);
		Renderer.instance().flush();
	}

	/**
	 * Scales each grid value at (x, y) plus each stamp offset by the matching factor, truncating
	 * to int. Offsets that leave the half-cell grid are skipped. For example, 100 * 0.95 gives 95.
	 */
	private static void multiplyLight(int[][] grid, int x, int y, float[] values, int[][] stamp) {
		for (int i = 0; i < stamp.length; i++) {
			int x2 = stamp[i][0] + x;
			int y2 = stamp[i][1] + y;
			if (x2 >= 0 && x2 < gridWidth)
				if (y2 >= 0 && y2 < gridHeight)
					grid[y2][x2] = (int) (grid[y2][x2] * values[i]);
		}
	}

	/**
	 * Adds values[i] at each in-bounds stamp offset from (x, y) and skips zero entries. values
	 * must have at least stamp.length entries.
	 */
	private static void addLight(int[][] grid, int x, int y, int[] values, int[][] stamp) {
		for (int i = 0; i < stamp.length; i++) {
			if (values[i] == 0)
				continue;
			int x2 = stamp[i][0] + x;
			int y2 = stamp[i][1] + y;
			if (x2 >= 0 && x2 < gridWidth)
				if (y2 >= 0 && y2 < gridHeight)
					grid[y2][x2] += values[i];
		}
	}

	/**
	 * A cell outside the map counts as a match, so a tile on the border joins up with the edge.
	 * Inside the map, the result is true only when the cell's card has the given layer.
	 */
	private boolean isOwnedBy(int x, int y, int layer) {
		if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight)
			return true;
		Card2 card = null;
		Mover cell = this.world.movers[y][x];
		card = this.world.cards[cell.cardIndex];
		return card != null && card.layer == layer;
	}
	/**
	 * Works on the half-cell grid at 50 units per step, with 25 added to reach the centre. For
	 * example, x = 3 gives 175.
	 */
	public static Vector3 cellCenterToScreen(int x, int y,
			Vector3 out) {
		out.x = x * 100.0F / 2.0F;
		out.z = y * 100.0F / 2.0F;
		out.x += 25.0F;
		out.z += 25.0F;
		return out;
	}
	/**
	 * Strict interior of the open zone; edge cells return false. For a zone from x 2 to 8, x = 2
	 * is rejected and x = 3 is accepted.
	 */
	public static boolean isInsideZone(int x, int y) {
		if (x <= zoneBounds[BattleField.openZone][0][0]
				|| x >= zoneBounds[BattleField.openZone][1][0])
			return false;
		if (y <= zoneBounds[BattleField.openZone][1][1]
				|| y >= zoneBounds[BattleField.openZone][0][1])
			return false;
		return true;
	}
	/**
	 * Same test as isInsideZone but with the border rows and columns included.
	 */
	public static boolean isInsideZoneInclusive(int x, int y) {
		if (x < zoneBounds[BattleField.openZone][0][0]
				|| x > zoneBounds[BattleField.openZone][1][0])
			return false;
		if (y < zoneBounds[BattleField.openZone][1][1] || y > zoneBounds[BattleField.openZone][0][1])
			return false;
		return true;
	}
	public static boolean isValidCell(int x, int y) {
		return x >= 0 && x < mapWidth
			&& y >= 0 && y < mapHeight;
	}
	/**
	 * Returns the shared tmpPoint, so the next call overwrites a result the caller still holds.
	 */
	public static Vector3 cellToScreenPoint(int x, int y) {
		tmpCell[0] = x;
		tmpCell[1] = y;
		Camera.unprojectToIso(tmpCell, tmpPoint);
		return tmpPoint;
	}

	public int[][] spawnPoints;

	/**
	 * Spawns the open zone's contents in stages. Rally cards of category-4 buildings become
	 * side-specific cards. Flagged buildings that reach into the zone are removed. Zone cells in
	 * state 12 are reset, and interior cells in state 5 are set to state 4. The cursorB pair is
	 * placed at the first pending action, and panels inside the zone are activated. pendingActions
	 * must not be empty, or elementAt(0) throws.
	 */
	private void spawnPlayers() {
        int zoneCount = 0;
		Vector spawnCells = new Vector();
		BattleUnit unit;
		Card2 card;
		int[] spawnCell = null;
		zoneCount = this.gameState.buildings.size();
		int addrIndex;
		// Walks from the end, so the remaining indices still hold if the current building leaves
		// the list when its card is removed.
		for (addrIndex = zoneCount - 1; addrIndex >= 0; addrIndex--) {
			unit = (BattleUnit) this.gameState.buildings
					.elementAt(addrIndex);
			card = unit.getRegion();
			if (card.category == 4) {
				spawnCell = new int[3];
				spawnCell[0] = unit.rallyPos[0];
				spawnCell[1] = unit.rallyPos[1];
				spawnCell[2] = card.amount;
				spawnCells.addElement(spawnCell);
				Card2.removeCard(unit.rallyPos, false);
			}
		}
		for (int i = 0; i < spawnCells.size(); i++) {
			int[] entry = (int[]) spawnCells.elementAt(i);
			int[] spawnPoints = new int[2];
			spawnPoints[0] = entry[0];
			spawnPoints[1] = entry[1];
			// The card index is the cursorA layer plus two per zone plus the parity of the amount.
			// For example, layer 40, zone 1 and amount 3 give 40 + 2 + 1 = 43.
			int sideIndex = Card2.cursorA.layer
					+ BattleField.openZone * 2;
			int spawnCard = sideIndex + entry[2] % 2;
			// An occupied cell is cleared first, so placeCard never stacks on an existing owner.
			if (this.world.movers[spawnPoints[1]][spawnPoints[0]].getOwner() != null)
				Card2.removeCard(spawnPoints, false);
			Card2.placeCard(spawnPoints, spawnCard, 0, true, false);
		}
        boolean skip = false;
		for (int i = this.gameState.buildings.size() - 1; i >= 0; i--) {
			unit = (BattleUnit) this.gameState.buildings
					.elementAt(i);
			card = unit.getRegion();
			Mover[] cells = unit.units;
			skip = false;
			// Only buildings whose card has flag 16 are tested. One cell strictly inside the open
			// zone is enough to remove the whole building through its first cell.
			if (BitFlags.has(card.bits, 16)) {
				for (int j = 0; j < cells.length; j++) {
					if (isInsideZone(cells[j].position[0], cells[j].position[1])) {
						skip = true;
						break;
					}
				}
			}
			if (skip)
				Card2.removeCard(cells[0].position, false);
		}
		int[][] zone = zoneBounds[BattleField.openZone];
		for (int y = zone[1][1]; y <= zone[0][1]; y++) {
			for (int x = zone[0][0]; x <= zone[1][0]; x++) {
				Mover cell = this.world.movers[y][x];
				// Sets state directly after resetAt. Interior cells in state 5 go through setState
				// instead.
				if (cell.state == 12) {
					cell.resetAt(false);
					cell.state = 4;
				}
				if (cell.state == 5 && (y >= zone[1][1] + 1)
						&& y <= zone[0][1] - 1)
					if (x >= zone[0][0] + 1 && x <= zone[1][0] - 1)
						cell.setState(4);
			}
		}
		// Clears every pending marker on the map, not only those in the zone, before any new
		// marker can appear.
		for (int y = 0; y < mapHeight; y++) {
			for (int x = 0; x < mapWidth; x++)
				this.world.movers[y][x].pendingFrame = -1;
		}
		int index = 0;
		// The pair goes on the zone's top edge row at the x of the first pending action, and its
		// two cells get consecutive timer values. x + 1 must still be inside the map.
		int x = ((int[]) pendingActions.elementAt(0))[0];
		int y = zone[0][1];
		index = ((int[]) pendingActions.elementAt(0))[2];
		int[] pos1 = { x, y };
		int[] pos2 = { x + 1, y };
		int groundFrameA = Card2.cursorB.layer;
		if (this.world.movers[pos1[1]][pos1[0]].getOwner() != null)
			Card2.removeCard(pos1, false);
		if (this.world.movers[pos2[1]][pos2[0]].getOwner() != null)
			Card2.removeCard(pos2, false);
		Card2.placeCard(pos1, groundFrameA, 0, false, false);
		Card2.placeCard(pos2, groundFrameA + 1, 0, false, false);
		this.world.movers[y][x].startTimer(index);
		this.world.movers[y][x + 1].startTimer(index + 1);
		if (this.world.panels != null) {
			for (int i = 0; i < this.world.panels.size(); i++) {
				Battler panel = (Battler) this.world.panels
						.elementAt(i);
				if (!panel.finished)
					if (isInsideZoneInclusive(panel.pos[0], panel.pos[1]))
						panel.activate();
			}
		}
	}

	/**
	 * Takes half the viewport size, from percent units into world units at the renderer scale. For
	 * example, a percent of 100 at scale 50 gives 50 * 100 / 50 = 100. The four corners around the
	 * scroll position are turned into cells, and the row span is widened by one at the bottom.
	 * getPercentX is halved before the multiply, so odd values round down.
	 */
	private void computeViewCorners() {
		BoardScene uiCoord = BoardScene.getInstance();
		int px = uiCoord.getPercentX() / 2 * 100 / this.world.renderer.scale;
		int py = uiCoord.getPercentY() / 2 * 100 / this.world.renderer.scale;
		screenCorners[0][0] = ((int) Camera.scrollPos.x - px);
		screenCorners[0][1] = ((int) Camera.scrollPos.y + py);
		screenCorners[1][0] = ((int) Camera.scrollPos.x + px);
		screenCorners[1][1] = ((int) Camera.scrollPos.y + py);
		screenCorners[2][0] = ((int) Camera.scrollPos.x + px);
		screenCorners[2][1] = ((int) Camera.scrollPos.y - py);
		screenCorners[3][0] = ((int) Camera.scrollPos.x - px);
		screenCorners[3][1] = ((int) Camera.scrollPos.y - py);
		int i = 0;
		for (i = 0; i < screenCorners.length; i++)
			Camera.tileToScreen(screenCorners[i],
					worldCorners[i]);
		viewBounds[0] = worldCorners[0][0];
		viewBounds[1] = worldCorners[1][1];
		viewBounds[2] = worldCorners[2][0];
		viewBounds[3] = worldCorners[3][1];
		viewBounds[3]--;
	}
	/**
	 * Loads a save written by writeState over a map that is already parsed. It first removes rally
	 * cards and resets state-3 cells, then reads four values per cell and replays card placement
	 * with the saved delay. Rows are read from row 0 upward, unlike the map file. pendingActions
	 * is not cleared here, so category-5 cells are appended after any entries already present.
	 */
	public final void readState(InputStream stream) throws IOException {
		for (int i = this.gameState.buildings.size() - 1; i >= 0; i--) {
			BattleUnit unit = (BattleUnit) this.gameState.buildings
					.elementAt(i);
			Card2.removeCard(unit.rallyPos, false);
		}
		for (int y = 0; y < this.world.movers.length; y++) {
			for (int x = 0; x < this.world.movers[0].length; x++) {
				Mover cell = this.world.movers[y][x];
				if (cell.state == 3)
					cell.reset();
			}
		}
		for (int y = 0; y < this.world.movers.length; y++) {
			for (int x = 0; x < this.world.movers[0].length; x++) {
				Mover cell = this.world.movers[y][x];
				cell.hold = DataStreams.readShort(stream);
				cell.moveIndex = DataStreams.readShort(stream);
				cell.delay = DataStreams.readShort(stream);
				// ownerId is the only field stored as an int. The other three are shorts, matching
				// writeState.
				cell.ownerId = DataStreams.readInt(stream);
			}
		}
		int[] entry = new int[2];
		for (int y = 0; y < this.world.movers.length; y++) {
			for (int x = 0; x < this.world.movers[0].length; x++) {
				Mover cell = this.world.movers[y][x];
				if (cell.hold == -1)
					continue;
				Soldier spr = this.world.soldiers[cell.hold];
				Card2 card = null;
				if (spr.unitIndex != -1)
					card = this.world.cards[spr.unitIndex];
				if (card != null) {
					entry[0] = x;
					entry[1] = y;
					if (card.category == 3 || card.category == 1
							|| card.category == 8 || card.category == 9
							|| card.category == 4 || card.category == 2
							|| card.category == 13 || card.category == 12)
						Card2.placeCard(entry, card.layer, cell.delay, false,
								false);
					else if (card.category == 5) {
						Card2.placeCard(entry, card.layer, 0, false, false);
						cell.startTimer(card.amount);
						pendingActions.addElement(new int[] { x, y,
								card.amount });
					} else if (card.category == 6 || card.category == 7
							|| card.category == 10) {
						Card2.clearCard(entry);
						Card2.placeTile(entry, card.layer, false, true);
					} else if (card.category == 11)
						Card2.placeLayer(entry, card.layer);
				}
			}
		}
		resetTileTypes();
		computeTileFlags();
		spawnPlayers();
	}

	/**
	 * Writes hold, moveIndex, delay and ownerId for every cell, row 0 first. Only the rally cell
	 * of a unit keeps its sprite, with the unit's facing stored in the delay slot. The unit's
	 * other cells are saved as empty with frame 0, so readState rebuilds the unit once from its
	 * rally cell.
	 */
	public final void writeState(OutputStream stream) throws IOException {
		for (int y = 0; y < this.world.movers.length; y++) {
			for (int x = 0; x < this.world.movers[0].length; x++) {
				int sprite;
				int moveIndex;
				int state;
				int id;
				Mover cell = this.world.movers[y][x];
				sprite = cell.hold;
				moveIndex = cell.moveIndex;
				state = cell.delay;
				id = cell.ownerId;
				BattleUnit unit = cell.getOwner();
				if (unit != null) {
					if (unit.rallyPos[0] == x && unit.rallyPos[1] == y) {
						state = unit.facing;
					} else {
						sprite = Card2.emptyCard.spriteId;
						moveIndex = 0;
					}
				}
				DataStreams.writeShort(stream, (short) sprite);
				DataStreams.writeShort(stream, (short) moveIndex);
				DataStreams.writeShort(stream, (short) state);
				DataStreams.writeInt(stream, (short) id);
			}
		}
	}

	/**
	 * Redraws only the tiles that have sprite flag 1. clip gives the sizes of the top, right,
	 * bottom and left strips inside the clip area, and 0 turns a strip off. A tile is drawn only
	 * if its image rectangle, with its top at screen y + 29 - height, touches one of the active
	 * strips. Each later check is skipped once a tile has already matched.
	 */
	public final void drawTiles(int[] clip) {
		int areaHeight;
		int areaWidth;
		int height;
		computeViewCorners();
		// The view range is clamped to the map here, so this loop never leaves the grid. draw
		// keeps the range unclamped and fills the outside with edge tiles instead.
		viewBounds[0] = MainGame.clampInt(viewBounds[0], 0, mapWidth - 1);
		viewBounds[2] = MainGame.clampInt(viewBounds[2], 0, mapWidth - 1);
		viewBounds[1] = MainGame.clampInt(viewBounds[1], 0, mapHeight - 1);
		viewBounds[3] = MainGame.clampInt(viewBounds[3], 0, mapHeight - 1);
		height = GameForm.clipY + GameForm.clipH;
		for (int i = viewBounds[1]; i >= viewBounds[3]; i--) {
			for (int x = viewBounds[0]; x <= viewBounds[2]; x++) {
				Mover cell = this.world.movers[i][x];
				if (cell.hold == -1)
					continue;
				Soldier spr = this.world.soldiers[cell.hold];
				if (!BitFlags.has(spr.spriteFlags, 1))
					continue;
				this.screenPos[0] = tileScreenPos[i][x][0] + Camera.centerX
						- (int) Camera.scrollPos.x;
				// Screen y is measured up from the bottom of the clip area, so cells that sit
				// higher on the map land nearer the top.
				this.screenPos[1] = height
						- (tileScreenPos[i][x][1] + Camera.centerY - (int) Camera.scrollPos.y);
				ImageFrame fr = this.world.sheets.frames[spr.kind];
				areaHeight = fr.getHeight();
				areaWidth = fr.getWidth();
				boolean flag = false;
				if (clip[0] != 0
						&& MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1]
								+ 29 - areaHeight, areaWidth, areaHeight,
								GameForm.clipX, GameForm.clipY, GameForm.clipW, clip[0],
								false))
					flag = true;
				if (clip[1] != 0 && !flag) {
					if (MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1]
							+ 29 - areaHeight, areaWidth, areaHeight,
							GameForm.clipW - clip[1], GameForm.clipY, clip[1],
							GameForm.clipH, false))
						flag = true;
					if (MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1]
							+ 29 - areaHeight, areaWidth, areaHeight,
							GameForm.clipX, GameForm.clipY, clip[3],
							GameForm.clipH, false))
						flag = true;
				}
				if (clip[2] != 0 && !flag)
					if (MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1]
							+ 29 - areaHeight, areaWidth, areaHeight,
							GameForm.clipX, GameForm.clipY + GameForm.clipH
									- clip[2], GameForm.clipW, clip[2], false))
						flag = true;
				if (clip[3] != 0 && !flag)
					if (MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1]
							+ 29 - areaHeight, areaWidth, areaHeight,
							GameForm.clipX, GameForm.clipY, clip[3],
							GameForm.clipH, false))
						flag = true;
				if (flag) {
					this.world.drawLayer(3, 0, this.screenPos[1],
							spr.kind, spr.slot, cell.moveIndex,
							this.screenPos[0], this.screenPos[1], 0);
					if (BitFlags.has(cell.ownerId, 1) && showHints == 1)
						this.world.drawLayer(6,
								0, this.screenPos[1], 16, 36, 0,
								this.screenPos[0], this.screenPos[1], 0);
					if (BitFlags.has(cell.ownerId, 2) && shieldFlag == 1)
						this.world.drawLayer(6,
								0, this.screenPos[1], 16, 36, 0,
								this.screenPos[0], this.screenPos[1], 0);
				}
			}
		}
	}

	public final boolean isOnBoard(int x, int y) {
		return x >= 0 && x < this.world.movers[0].length && y >= 0
				&& y < this.world.movers.length;
	}

	/**
	 * Draws each cell in the camera range, from the top row down. Cells in the map draw their
	 * sprite or a unit's build progress, then any limit, pending and hint overlays. Cells outside
	 * the map draw the edge tile. A second pass over the whole map adds the join overlays for
	 * cells marked by computeTileFlags. The depth values passed to drawLayer set each item's
	 * layering.
	 */
	public final void draw() {
		computeViewCorners();
		int bottom = Camera.viewY + Camera.viewHeight;
		for (int y = viewBounds[1]; y >= viewBounds[3]; y--) {
			for (int x = viewBounds[0]; x <= viewBounds[2]; x++) {
				if (x >= 0 && x <= mapWidth - 1 && y >= 0 && y <= mapHeight - 1) {
					Mover cell = this.world.movers[y][x];
					if (cell.hold == -1)
						continue;
					Soldier spr = this.world.soldiers[cell.hold];
					this.screenPos[0] = tileScreenPos[y][x][0] + Camera.centerX
							- (int) Camera.scrollPos.x;
					this.screenPos[1] = bottom
							- (tileScreenPos[y][x][1] + Camera.centerY - (int) Camera.scrollPos.y);
					if (spr.kind != -1) {
						ImageFrame fr = this.world.sheets.frames[spr.kind];
						boolean visible;
						// While a limit or pending overlay is on, a fixed 60x60 box is tested for
						// visibility, so the overlay is not culled with a short sprite.
						if (cell.limit != -1 || cell.pendingFrame != -1)
							visible = MathUtil.overlapsRectAligned(this.screenPos[0],
									this.screenPos[1] + 29 - 60, 60, 60, GameForm.clipX,
									GameForm.clipY, GameForm.clipW, GameForm.clipH, false);
						else
							visible = MathUtil.overlapsRectAligned(this.screenPos[0],
									this.screenPos[1] + 29 - fr.getHeight(), 60, fr.getHeight(),
									GameForm.clipX, GameForm.clipY, GameForm.clipW,
									GameForm.clipH, false);
						if (!visible)
							continue;
					} else {
						// Animated tile: take the image of the current frame
						int[] frame = this.world.sheets.animations[spr.slot].getFrame(cell.moveIndex, 0);
						ImageFrame fr = this.world.sheets.frames[frame[1]];
						if (!MathUtil.overlapsRectAligned(this.screenPos[0],
								this.screenPos[1] + 29 - fr.getHeight(), 60, fr.getHeight(),
								GameForm.clipX, GameForm.clipY, GameForm.clipW,
								GameForm.clipH, false))
							continue;
					}
					// Sprites with flag 1 sit 50 above the cell's screen y and others 15 below it,
					// before the sprite's own y offset is added.
					int depth = (BitFlags.has(spr.spriteFlags, 1) ? this.screenPos[1] - 50
							: this.screenPos[1] + 15) + spr.offsetY;
					BattleUnit unit = cell.getOwner();
					if (unit != null && unit.phase == 0) {
						Card2 card = unit.getRegion();
						// Splits the build into thirds. With a duration of 90, progress 0 to 29 is
						// stage 0, 30 to 59 is stage 1, and 60 or more is stage 2. A duration of 1
						// always shows stage 2.
						int stage = unit.progress < unit.duration / 3 ? 0
								: unit.progress < unit.duration * 2 / 3 ? 1 : 2;
						if (unit.duration == 1)
							stage = 2;
						this.world.drawLayer(6, 0, depth, stage + 46, stage + 53, 0,
								this.screenPos[0], this.screenPos[1], 0);
						int iconX = this.screenPos[0];
						int iconY = this.screenPos[1];
						int iconDepth = depth + 1;
						int[] position = cell.position;
						// Shape-2 units cover several cells, so the icon is drawn only on their
						// rally cell. Other shapes draw it on every owned cell.
						if (card.shape != 2 || unit.rallyPos[0] == position[0]
								&& unit.rallyPos[1] == position[1]) {
							int iconFrame = 0;
							// A 23-tick loop: ticks 0 to 5 show frame 2, ticks 6 to 7 show frame
							// 1, ticks 8 to 21 show frame 0, and tick 22 shows frame 1. The last
							// 30 progress steps hold frame 0, and stage 1 uses the next three
							// frames.
							int tick = this.gameState.frameCount % 23;
							if (tick < 6) {
								iconFrame = 2;
							} else if (tick < 8) {
								iconFrame = 1;
							} else if (tick < 22) {
								iconFrame = 0;
							} else if (tick < 23) {
								iconFrame = 1;
							}
							if (unit.progress >= unit.duration - 30)
								iconFrame = 0;
							if (stage == 1)
								iconFrame += 3;
							this.world.drawLayer(6, 0, iconDepth, 122, 86, iconFrame,
									iconX + this.iconOffsets[stage][0],
									iconY + this.iconOffsets[stage][1], 0);
						}
					} else {
						this.world.drawLayer(3, 0, depth, spr.kind, spr.slot,
								cell.moveIndex, this.screenPos[0], this.screenPos[1], 0);
					}
					if (cell.limit != -1) {
						depth += 60;
						this.world.drawLayer(6, 0, depth, 64, BattleField.openZone + 63,
								Mover.limitFrames[cell.limit],
								this.screenPos[0] + Mover.limitOffsets[cell.limit][0],
								this.screenPos[1] + Mover.limitOffsets[cell.limit][1], 0);
					}
					if (cell.pendingFrame != -1) {
						// Frame advances once every two pendingFrame steps. The offset table is
						// indexed by the raw value.
						int frame = cell.pendingFrame / 2;
						int markDepth = this.screenPos[1] + Mover.pendingOffsets[cell.pendingFrame][1];
						this.world.drawLayer(6, 0, markDepth, 5, 26, frame,
								this.screenPos[0] + Mover.pendingOffsets[cell.pendingFrame][0],
								this.screenPos[1] + Mover.pendingOffsets[cell.pendingFrame][1], 0);
					}
					// Bit 1 is checked first. A cell with both bits set shows only the bit 1
					// marker, and only while showHints is 1.
					if (BitFlags.has(cell.ownerId, 1)) {
						if (showHints == 1) {
							this.world.drawLayer(6, 0, this.screenPos[1], 16, 36, 0,
									this.screenPos[0], this.screenPos[1], 0);
							if (hintMode != 0) {
								// Tint each quarter of the cell by its light level
								for (int corner = 0; corner < 4; corner++) {
									int gx = MathUtil.blockOffsets[corner][0] + x * 2;
									int gy = MathUtil.blockOffsets[corner][1] + (y * 2 + 1);
									int level = this.lightMapA[gy][gx];
									if (hintMode == 2)
										level = this.lightMapB[gy][gx];
									// A level from 0 to 100 is mapped onto opposite red and blue
									// ramps, so light and dark quarters get different tints.
									int red = MathUtil.mapRange(level, 0, 100, 0, 255, true);
									int blue = MathUtil.mapRange(level, 0, 100, 255, 0, true);
									this.world.drawLayer(16, Canvas.rgb(red, 0, blue),
											this.screenPos[1], 0, 0, 0,
											this.screenPos[0] + bubbleOffsets[corner][0],
											this.screenPos[1] + bubbleOffsets[corner][1], 0);
								}
							}
						}
					} else if (BitFlags.has(cell.ownerId, 2) && shieldFlag == 1) {
						this.world.drawLayer(6, 0, this.screenPos[1], 16, 36, 0,
								this.screenPos[0], this.screenPos[1], 0);
						if (hintMode != 0) {
							for (int corner = 0; corner < 4; corner++) {
								int gx = MathUtil.blockOffsets[corner][0] + x * 2;
								int gy = MathUtil.blockOffsets[corner][1] + (y * 2 + 1);
								int level = this.lightMapA[gy][gx];
								if (hintMode == 2)
									level = this.lightMapB[gy][gx];
								int red = MathUtil.mapRange(level, 0, 100, 0, 255, true);
								int blue = MathUtil.mapRange(level, 0, 100, 255, 0, true);
								this.world.drawLayer(16, Canvas.rgb(red, 0, blue),
										this.screenPos[1], 0, 0, 0,
										this.screenPos[0] + bubbleOffsets[corner][0],
										this.screenPos[1] + bubbleOffsets[corner][1], 0);
							}
						}
					}
				} else {
					// Cells outside the map are drawn with the edge tile
					this.cellPos[0] = y * 60 / 2 + x * 60 / 2;
					this.cellPos[1] = y * 30 / 2 - x * 30 / 2 + 15;
					this.screenPos[0] = this.cellPos[0] + Camera.centerX - (int) Camera.scrollPos.x;
					this.screenPos[1] = bottom
							- (this.cellPos[1] + Camera.centerY - (int) Camera.scrollPos.y);
					if (MathUtil.overlapsRectAligned(this.screenPos[0], this.screenPos[1], 60, 29,
							GameForm.clipX, GameForm.clipY, GameForm.clipW, GameForm.clipH, false)) {
						int depth = this.screenPos[1] - 50;
						this.world.drawLayer(3, 0, depth, 60, Soldier.edgeTile.slot, 0,
								this.screenPos[0], this.screenPos[1], 0);
					}
				}
			}
		}
		// The join pass covers the whole map and ignores the view range. flagA cells draw one
		// overlay and otherwise flagB cells draw another, each shifted from the tile's converted
		// position.
		for (int i = mapHeight - 1; i >= 0; i--) {
			for (int x = 0; x < mapWidth; x++) {
				Mover cell = this.world.movers[i][x];
				if (cell.flagA) {
					Camera.screenToWorld(tileScreenPos[i][x],
							this.screenPos);
					if (cell.hold == -1)
						continue;
					Soldier spr = this.world.soldiers[cell.hold];
					ImageFrame fr = this.world.sheets.frames[spr.kind];
					int height = fr.getHeight();
					boolean flag = MathUtil.overlapsRectAligned(this.screenPos[0] + 14,
							this.screenPos[1] + 29 - height + 21,
							fr.getWidth(), height, GameForm.clipX,
							GameForm.clipY, GameForm.clipW,
							GameForm.clipH, false);
					if (flag)
						this.world.drawLayer(7, 0,
								this.screenPos[1] - 10, 0, 0, 0,
								this.screenPos[0] + 14,
								this.screenPos[1] + 21, 0);
				} else {
					if (!cell.flagB)
						continue;
					Camera.screenToWorld(tileScreenPos[i][x],
							this.screenPos);
					if (cell.hold == -1)
						continue;
					Soldier spr = this.world.soldiers[cell.hold];
					ImageFrame fr = this.world.sheets.frames[spr.kind];
					int height = fr.getHeight();
					boolean flag = MathUtil.overlapsRectAligned(this.screenPos[0] + 14,
							this.screenPos[1] + 29 - height + 21,
							fr.getWidth(), height, GameForm.clipX,
							GameForm.clipY, GameForm.clipW,
							GameForm.clipH, false);
					if (flag)
						this.world.drawLayer(7, 0,
								this.screenPos[1] - 10, 155, 0, 0,
								this.screenPos[0] + 20,
								this.screenPos[1] + 19, 0);
				}
			}
		}
	}

	/**
	 * True only when both coordinates lie within the Mover grid's dimensions.
	 */
	public final boolean isCellValid(int[] entry) {
		int accum = 0;
		if (accum == 0 && (entry[0] >= 0 && entry[0] < this.world.movers[0].length))
			if (entry[1] >= 0 && entry[1] < this.world.movers.length)
				accum = 1;
		return accum == 1;
	}
	/**
	 * Sets each cell's sprite from its state. States 4, 5 and 7 become the empty card with frame
	 * 0, state 11 becomes the blocked card, and all other states use the cell's own card. It also
	 * clears every limit overlay.
	 */
	public final void resetTileTypes() {
		for (int yIndex = 0; yIndex < this.world.movers.length; yIndex++) {
			for (int xIndex = 0; xIndex < this.world.movers[yIndex].length; xIndex++) {
				Mover cell = this.world.movers[yIndex][xIndex];
				cell.limit = -1;
				if (cell.state == 4 || cell.state == 5
						|| cell.state == 7) {
					cell.moveIndex = 0;
					cell.hold = Card2.emptyCard.spriteId;
				} else if (cell.state == 11) {
					cell.moveIndex = 0;
					cell.hold = Card2.blockedCard.spriteId;
				} else {
					int index = cell.cardIndex;
					cell.hold = this.world.cards[index].spriteId;
				}
			}
		}
	}

	/**
	 * Recomputes the per-cell visuals in four passes: neighbour masks for category-6 tiles,
	 * countdown codes around the open zone's border, flagA for fully surrounded tiles, and flagB
	 * on the first and last rows. It ends by flushing the renderer. zoneBounds must already hold
	 * the open zone.
	 */
	public final void computeTileFlags() {
		MainGame game = MainGame.getInstance();

		int w = game.movers[0].length;
		int h = game.movers.length;
		int x = 0,xOff = 0;
		int y = 0,yOff = 0;
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				Mover cell = game.movers[y][x];
				cell.hits = 0;
				cell.limit = -1;
				if (cell.state == 4 || cell.state == 5)
					cell.moveIndex = this.tileBytes[y][x];
				if (cell.state == 3 || cell.state == 5) {
					Card2 card = game.cards[cell.cardIndex];
					if (card.category == 6) {
						// One bit per orthogonal neighbour of the same layer
						for (int i = 0; i < MathUtil.orthoOffsets.length; i++) {
							xOff = MathUtil.orthoOffsets[i][0] + x;
							yOff = MathUtil.orthoOffsets[i][1] + y;
							if (isOwnedBy(xOff, yOff, card.layer))
								cell.hits |= 1 << i;
						}
						cell.moveIndex = tileMaskTable[cell.hits];
					}
				}
			}
		}

		int startX = zoneBounds[BattleField.openZone][0][0];
		int startY = zoneBounds[BattleField.openZone][0][1];
		int endX = zoneBounds[BattleField.openZone][1][0];
		int endY = zoneBounds[BattleField.openZone][1][1];
		Mover cell = null;
		// Top and bottom border cells in state 4 or 5 get code 1, and left and right ones get code
		// 0.
		for (x = startX; x <= endX; x++) {
			if ((game.movers[startY][x]).state == 4
					|| (game.movers[startY][x]).state == 5)
				game.movers[startY][x].startCountdown(1);
			if (game.movers[endY][x].state == 4 || game.movers[endY][x].state == 5)
				game.movers[endY][x].startCountdown(1);
		}
		for (y = startY; y >= endY; y--) {
			if (game.movers[y][startX].state == 4 || game.movers[y][startX].state == 5)
				game.movers[y][startX].startCountdown(0);
			if (game.movers[y][endX].state == 4 || game.movers[y][endX].state == 5)
				game.movers[y][endX].startCountdown(0);
		}
		// The corners are done after the edges, so their codes 4, 2, 3 and 5 are the last ones
		// applied.
		game.movers[startY][startX].startCountdown(4);
		game.movers[startY][endX].startCountdown(2);
		game.movers[endY][startX].startCountdown(3);
		game.movers[endY][endX].startCountdown(5);

		// Row 0 and the last column are not visited, so their flagA keeps its earlier value.
		for (y = game.movers.length - 1; y > 0; y--) {
			for (x = 0; x < game.movers[0].length - 1; x++) {
				cell = game.movers[y][x];
				cell.flagA = false;

				Card2 card = cell.tileAt(3);
				if (card != null && card.category == 6) {
					// Set only when every block neighbour belongs to the same layer
					boolean test = true;
					// Starts at index 1 and skips the first block offset. Any neighbour of another
					// layer stops the search.
					for (int i = 1; i < MathUtil.blockOffsets.length; i++) {
						xOff = MathUtil.blockOffsets[i][0] + x;
						yOff = MathUtil.blockOffsets[i][1] + y;
						if (isOwnedBy(xOff, yOff, card.layer))
							continue;
						test = false;
						break;
					}
					if (test)
						cell.flagA = true;
				}
			}
		}

		// Only the first and last rows are visited. There, flagB is set when the right-hand
		// neighbour has the same layer.
		for (y = 0; y < game.movers.length; y++) {
			if (y != 0 && y != game.movers.length - 1)
				continue;
			for (x = 0; x < game.movers[0].length - 1; x++) {
				cell = game.movers[y][x];
				cell.flagB = false;
				Card2 card = cell.tileAt(3);
				if (card != null && card.category == 6)
					if (isOwnedBy(x + 1, y + 0, card.layer))
						cell.flagB = true;
			}
		}
		game.renderer.flush();
	}

	/**
	 * Clears both grids and then stamps them. Map A adds light around altPanels and scales it
	 * around panels, and map B does the reverse. The scaling runs after all additions, so a spot
	 * at 30 near one panel ends as (int) (30 * 0.95) = 28. Finally, both grids are set to zero on
	 * every quarter of cells whose ground type is 0 or 3.
	 */
	public final void buildLightMaps() {
		int y = 0;
		int x = 0;
		for (y = 0; y < this.lightMapA.length; y++) {
			for (x = 0; x < this.lightMapA[y].length; x++) {
				this.lightMapA[y][x] = 0;
				this.lightMapB[y][x] = 0;
			}
		}
		Battler panel;
		for (int i = 0; i < this.world.altPanels.size(); i++) {
			panel = (Battler) this.world.altPanels
					.elementAt(i);
			// Hidden panels add no light and scale nothing.
			if (!Battler.isVisible(panel))
				continue;
			addLight(this.lightMapA, panel.tile[0], panel.tile[1],
					lightRadii, MathUtil.wideOffsets);
		}
		for (int i = 0; i < this.world.panels.size(); i++) {
			panel = (Battler) this.world.panels.elementAt(i);
			if (!Battler.isVisible(panel))
				continue;
			multiplyLight(this.lightMapA, panel.tile[0], panel.tile[1],
					lightScaleA, MathUtil.squareOffsets);
		}
		for (int i = 0; i < this.world.panels.size(); i++) {
			panel = (Battler) this.world.panels.elementAt(i);
			if (!Battler.isVisible(panel))
				continue;
			addLight(this.lightMapB, panel.tile[0], panel.tile[1],
					lightRadii, MathUtil.wideOffsets);
		}
		for (int i = 0; i < this.world.altPanels.size(); i++) {
			panel = (Battler) this.world.altPanels
					.elementAt(i);
			if (!Battler.isVisible(panel))
				continue;
			multiplyLight(this.lightMapB, panel.tile[0], panel.tile[1],
					lightScaleA, MathUtil.squareOffsets);
		}
		for (y = 0; y < mapHeight; y++) {
			for (x = 0; x < mapWidth; x++) {
				Mover cell = this.world.movers[y][x];
				if (cell.groundType == 3 || cell.groundType == 0) {
					this.lightMapA[y * 2][x * 2] = 0;
					this.lightMapA[y * 2][x * 2 + 1] = 0;
					this.lightMapA[y * 2 + 1][x * 2] = 0;
					this.lightMapA[y * 2 + 1][x * 2 + 1] = 0;
					this.lightMapB[y * 2][x * 2] = 0;
					this.lightMapB[y * 2][x * 2 + 1] = 0;
					this.lightMapB[y * 2 + 1][x * 2] = 0;
					this.lightMapB[y * 2 + 1][x * 2 + 1] = 0;
				}
			}
		}
	}

	/**
	 * Moves openZone on by one unless it is already the last zone. It then spawns the new zone and
	 * recomputes the tiles. Unlike the load paths, spawnPlayers runs here before resetTileTypes
	 * and computeTileFlags.
	 */
	public final void nextLevel() {
		GameMap map = this.world.gameMap;
		int len = map.zoneBounds.length;
		if (BattleField.openZone >= len - 1)
			return;

		BattleField.openZone++;
		MainGame game = MainGame.getInstance();
		game.gameMap.spawnPlayers();
		game.gameMap.resetTileTypes();
		game.gameMap.computeTileFlags();
	}
}
