package app.battle;

import app.game.MainGame;
import app.screen.FrameLimiter;
import ralrarex.android.math.vector.Vector3;

/**
 * The map view: its zoom in percent, whether the map has changed since the light maps were last
 * built, the mode the map form is in and the cursor the player drags.
 */
public final class Renderer {
	/**
	 * Created on the first call of instance() and then kept.
	 */
	private static Renderer instance;
	/**
	 * 100 shows the map unscaled.
	 */
	public int scale = 100;
	/**
	 * Starts true so the light maps are built on the first frame.
	 */
	public boolean dirty = true;
	/**
	 * The map's mode, as GameForm.setMode sets it: 0 looking round, 1 placing a building, 6
	 * following an adventurer, 7 a building picked from the list. In 0 and 6 the camera picks
	 * what is under the cursor; 4 and 5 hide the cursor.
	 */
	public int state;
	/** While placing, a touch held on the map drags the piece, unless it is locked in place. */
	public boolean canDrag;
	public boolean locked;
	/** A fling of the view: velocity per frame in x and z, and the part not yet moved. */
	public Vector3 moveVelocity = new Vector3();
	public Vector3 moveStep = new Vector3();

	public static Renderer instance() {
		if (instance == null) {
			instance = new Renderer();
		}
		return instance;
	}

	/** The map's cells changed: what is derived from them must be built again. */
	public final void flush() {
		this.dirty = true;
	}

	/** The map form is on top, so its cursor is shown. */
	public final boolean isActive() {
		// Compares the very object, not an equal one.
		return FrameLimiter.getInstance().getCurrentForm() == MainGame.getInstance().nextScene;
	}
}
