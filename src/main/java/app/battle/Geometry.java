package app.battle;

import ralrarex.android.math.vector.Vector3;

/**
 * Conversions between the map's spaces under the names the units use: world points (100 units a
 * cell), cells, and positions on the map view. Camera does the work.
 */
public final class Geometry {
	/**
	 * Only static conversions; there are no instances.
	 */
	private Geometry() {
	}

	/** A position on the map view to a point on the screen. */
	public static void isoToScreen(int[] view, int[] out) {
		// Each call fills the caller's out array; nothing is allocated here.
		Camera.screenToWorld(view, out);
	}

	/** The cell under a world point. */
	public static void snapToCell(Vector3 world, int[] cell) {
		Camera.isoToTile(world, cell);
	}

	/** The half-cell of the light grid under a world point. */
	public static void projectToCell(Vector3 world, int[] cell) {
		Camera.isoToHalfTile(world, cell);
	}

	/** The corner of a cell as a world point. */
	public static void cellToWorld(int[] cell, Vector3 out) {
		Camera.tileToIso(cell, out);
	}

	/** A world point to a point on the screen. */
	public static void toScreen(Vector3 world, int[] out) {
		Camera.isoToScreenTile(world, out);
	}
}
