package ralrarex.android.ui;

/**
 * A frame of a sprite sheet, with the size of its first cell.
 */
public class ImageFrame {

	/**
	 * Set by subclasses, and zero until they set it.
	 */
	protected int width;
	protected int height;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
