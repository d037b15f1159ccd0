package app.data;

import ralrarex.android.ui.Canvas;

/** Draws a building as it looks on the map: one row of its map chip's cells. */
public final class Effect {
	private Effect() {
	}

	/**
	 * Passes its arguments unchanged to Soldier.drawRow.
	 */
	public static void draw(Canvas canvas, int x, int y, int mapChip, int row) {
		Soldier.drawRow(canvas, x, y, mapChip, row);
	}
}
