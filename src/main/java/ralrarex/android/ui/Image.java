package ralrarex.android.ui;

import android.graphics.Bitmap;

/**
 * A bitmap that a Canvas can draw.
 */
public class Image {

	protected Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The android Bitmap. */
	public Object getNative() {
		// Returned as Object. Callers cast it to Bitmap, as SpriteSheet does.
		return bitmap;
	}
}
