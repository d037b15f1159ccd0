package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * An image that can be loaded from encoded bytes or created blank and drawn into.
 */
public class Texture extends Image {

	private Canvas canvas;

	public Texture(Bitmap bitmap) {
		super(bitmap);
	}

	/** Decodes a PNG (or any format BitmapFactory reads). */
	public static Texture load(byte[] data) throws IOException {
		// decodeByteArray returns null for unreadable data, and that is turned into an
		// IOException.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new IOException("image data not readable");
		}
		return new Texture(bitmap);
	}

	/** A transparent ARGB texture. */
	public static Texture create(int width, int height) {
		return new Texture(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static Texture createBitmap(int width, int height, boolean hasAlpha, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, config);
		bitmap.setHasAlpha(hasAlpha);
		return new Texture(bitmap);
	}

	/** The canvas that draws into this texture; the same one on every call. */
	public Canvas getCanvas() {
		if (canvas == null) {
			// Made on first use and then kept, so state set on it carries over between calls.
			canvas = new Canvas(bitmap);
		}
		return canvas;
	}

	public void dispose() {
		// After this, the texture must not be drawn or drawn into, because its bitmap is recycled.
		canvas = null;
		bitmap.recycle();
	}
}
