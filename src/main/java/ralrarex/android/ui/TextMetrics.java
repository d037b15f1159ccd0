package ralrarex.android.ui;

import android.graphics.Paint;

/**
 * Measures text in the size of a font.
 */
public class TextMetrics {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public float measure(String text) {
		return paint.measureText(text);
	}

	public int stringWidth(String text) {
		// Rounded up so the width covers the whole text: 10.2 gives 11.
		return (int) Math.ceil(paint.measureText(text));
	}
}
