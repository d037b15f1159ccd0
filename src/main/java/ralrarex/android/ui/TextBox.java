package ralrarex.android.ui;

import java.util.ArrayList;

/**
 * Text wrapped into a box. "<br>" and newlines break lines. A typing box shows its text a
 * character at a time over its duration; update advances it.
 */
public class TextBox {

	/** Space between lines, in pixels, unless set. */
	public static final int LINE_SPACING = 6;

	protected final boolean typing;
	protected final Font font = new Font();
	protected float width;
	protected float height;
	protected int lineSpacing = LINE_SPACING;
	protected int padding;
	protected int duration;
	protected String text = "";
	protected String[] lines = new String[0];
	protected int length;
	protected int shown;
	protected long startTime;

	public TextBox(boolean typing) {
		this.typing = typing;
	}

	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setFontSize(int size) {
		font.setSize(size);
	}

	public void setLineSpacing(int spacing) {
		lineSpacing = spacing;
	}

	public void setColor(int color) {
		font.setColor(color);
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	/** Milliseconds a typing box takes to show all of its text. */
	public void setDuration(int ms) {
		duration = ms;
	}

	public void setText(String text) {
		this.text = text;
		layout();
		// A typing box starts empty and a plain one shows all of its text. Each new text restarts
		// the clock.
		shown = typing ? 0 : length;
		startTime = System.currentTimeMillis();
	}

	/** Wraps the text to the box's width. */
	public void layout() {
		// Padding is taken off both sides.
		lines = wrap(text, font, width - padding * 2);
		length = 0;
		for (int i = 0; i < lines.length; i++) {
			length += lines[i].length();
		}
		// A typing box keeps its progress. If shown passes the new length, the box counts as
		// complete.
		if (!typing) {
			shown = length;
		}
	}

	/** Height of the wrapped text. */
	public int getHeight() {
		int lineHeight = font.getSize() + lineSpacing;
		// Example: 3 lines at size 12 with spacing 6 give 3 * 18 - 6 = 48. No spacing is added
		// after the last line.
		return lines.length == 0 ? 0 : lines.length * lineHeight - lineSpacing;
	}

	public void update() {
		if (shown < length) {
			long elapsed = System.currentTimeMillis() - startTime;
			// Progress is linear in time: 100 characters over 2000 ms show 25 after 500 ms. A
			// duration of zero or less shows everything at once.
			shown = duration <= 0 ? length : (int) Math.min(length, elapsed * length / duration);
		}
	}

	public boolean isComplete() {
		return shown >= length;
	}

	public void showAll() {
		shown = length;
	}

	public final void draw(Canvas g, float x, float y) {
		draw(g, x, y, 0);
	}

	/** Draws the box at x, y with its text scrolled up by the given pixels. */
	public void draw(Canvas g, float x, float y, int scroll) {
		Font saved = g.getFont();
		// Lines scrolled outside the box are clipped. This clip must be paired with the popClip
		// below.
		g.pushClip(x, y, width, height);
		g.setFont(font);
		int lineHeight = font.getSize() + lineSpacing;
		int left = shown;
		// left counts the characters still to show. Lines are drawn until it runs out.
		for (int i = 0; i < lines.length && left > 0; i++) {
			String line = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
			g.drawString(line, x + padding, y + padding + i * lineHeight - scroll, 1);
			left -= lines[i].length();
		}
		g.setFont(saved);
		g.popClip();
	}

	/**
	 * Draws text wrapped to w in the canvas's font and the given colour. Anchor 1, 2 or 4 aligns
	 * each line left, centre or right; 32 centres the lines vertically in h.
	 */
	public static void drawWrapped(Canvas g, String text, float x, float y, float w, float h, int color, int anchor) {
		Font font = g.getFont();
		int savedColor = font.getColor();
		String[] lines = wrap(text, font, w);
		int lineHeight = font.getSize() + LINE_SPACING;
		float top = y;
		if ((anchor & 32) != 0) {
			// Example: 2 lines at size 12 in h = 60 make a 30-pixel block, so top is y + 15.
			top = y + (h - (lines.length * lineHeight - LINE_SPACING)) / 2;
		}
		float lineX = (anchor & 2) != 0 ? x + w / 2 : (anchor & 4) != 0 ? x + w : x;
		// This changes the canvas font's colour, which is restored afterwards so the caller's
		// colour survives.
		font.setColor(color);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], lineX, top + i * lineHeight, anchor & 7);
		}
		font.setColor(savedColor);
	}

	private static String[] wrap(String text, Font font, float width) {
		ArrayList<String> lines = new ArrayList<String>();
		// A limit of -1 keeps empty paragraphs. Below, each one except the last adds a blank line.
		String[] paragraphs = text.replace("<br>", "\n").split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (rest.length() > 0) {
				// Each line takes at least one character, even one wider than the box, so the loop
				// always advances.
				int n = 1;
				// The line grows while the next prefix still fits. Words are not kept whole.
				while (n < rest.length() && font.measure(rest.substring(0, n + 1)) <= width) {
					n++;
				}
				lines.add(rest.substring(0, n));
				rest = rest.substring(n);
			}
			if (paragraphs[p].length() == 0 && p < paragraphs.length - 1) {
				lines.add("");
			}
		}
		return lines.toArray(new String[lines.size()]);
	}
}
