package ralrarex.android.ui;

import android.graphics.Bitmap;

/**
 * A texture made to be drawn into, then drawn.
 */
public class Picture extends Texture {

	public Picture(Bitmap bitmap) {
		super(bitmap);
	}

	public static Picture create(int width, int height) {
		// An ARGB_8888 bitmap starts fully transparent.
		return new Picture(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public final Canvas graphics() {
		return getCanvas();
	}
}
