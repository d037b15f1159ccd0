package ralrarex.android.layer;

import ralrarex.android.ui.Canvas;

/**
 * A full-view plane that the LayerManager sizes, draws and feeds touches to. Position and size are
 * in device pixels; the scale (percent) is the device pixels per 100 units of the layer's content.
 */
public class Layer {

	/** Touch actions passed to onTouch. */
	public static final int TOUCH_DOWN = 0;
	public static final int TOUCH_MOVE = 1;
	public static final int TOUCH_UP = 2;
	public static final int TOUCH_CANCEL = 3;

	private int x;
	private int y;
	private int width;
	private int height;
	/**
	 * 100 means one device pixel per content unit; 200 draws 100 units across 200 pixels.
	 */
	private int scale = 100;
	/**
	 * Starts true, so the first update always calls rebuild.
	 */
	private boolean changed = true;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		// Setting the same scale again marks no change.
		if (this.scale != scale) {
			this.scale = scale;
			changed = true;
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		// Only a real change marks the layer, so syncs that repeat one size never cause a rebuild.
		if (this.x != x || this.y != y || this.width != width || this.height != height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			changed = true;
		}
	}

	/** True after the size or scale changed until update runs. */
	public boolean needsUpdate() {
		return changed;
	}

	public void update() {
		// Cleared before rebuild, so a change made during rebuild stays pending for the next
		// update.
		changed = false;
		rebuild();
	}

	/** Called by update after a change of size or scale. */
	protected void rebuild() {
	}

	/** Whether the layer is drawn and takes touches. */
	public boolean isActive() {
		return true;
	}

	/** Called at the start of every drawn frame, before prepare. */
	public void beginFrame() {
	}

	public void prepare(Canvas g) {
	}

	public void paint(Canvas g) {
	}

	/** Draws over what paint drew. */
	public void draw(Canvas g) {
	}

	/** A touch at device pixels x, y relative to the view. */
	public void onTouch(int action, int x, int y) {
	}

	/** The application went to the background. */
	public void onSuspend() {
	}

	/** The current touch was taken away. */
	public void onCancel() {
	}

	public void onShow() {
	}

	public void onHide() {
	}
}
