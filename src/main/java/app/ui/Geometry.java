package app.ui;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.IApplication;

/**
 * The screen layout around the board: its layout mode (2 leaves room for a button row under the
 * board), its scale, and guide lines drawn over a finished frame while they are switched on.
 */
public final class Geometry {
	/**
	 * Created on the first getInstance call; every caller shares this one object.
	 */
	private static Geometry instance;
	public boolean showGuides;
	private int layoutMode;

	private Geometry() {
	}

	public static Geometry getInstance() {
		if (instance == null) {
			instance = new Geometry();
		}
		return instance;
	}

	public final int getLayoutMode() {
		return this.layoutMode;
	}

	public final int getScale() {
		// Read from the application on each call, so a scale change shows at once.
		return IApplication.getInstance().getScale();
	}

	/** Outlines the board on the finished frame. */
	public final void paint(Canvas canvas) {
		// Nothing is drawn until showGuides is set.
		if (!this.showGuides) {
			return;
		}
		BoardScene board = BoardScene.getInstance();
		canvas.setColorRgb(255, 0, 0);
		canvas.drawRect(board.getX(), board.getY(), board.getWidth() - 1, board.getHeight() - 1);
	}
}
