package ralrarex.android.ui;

/**
 * Paint state that Canvas.applyParams sets: blend mode and alpha, and bitmap filtering.
 */
public class DrawParams {

	public int blendMode;
	/**
	 * Starts fully opaque, at 255.
	 */
	public int alpha = 255;
	public boolean filtered;
}
