package ralrarex.android.ui;

/**
 * A text size and colour; a Canvas draws its text with its current Font.
 */
public class Font extends TextMetrics {

	/** The size of a new font, in pixels. */
	public static final int DEFAULT_SIZE = 12;

	/**
	 * Opaque black until setColor is called.
	 */
	private int color = 0xFF000000;

	public Font() {
		setSize(DEFAULT_SIZE);
	}

	public float measureText(String text) {
		return measure(text);
	}

	public float measureWidth(String text) {
		return measure(text);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getSize() {
		// The Paint keeps a float size. Sizes set through setSize are whole pixels, so the cast
		// drops nothing for them.
		return (int) paint.getTextSize();
	}

	public void setSize(int size) {
		paint.setTextSize(size);
	}
}
