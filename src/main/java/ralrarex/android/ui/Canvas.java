package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * Drawing surface of the game over android.graphics. Coordinates are floats in units relative to
 * the origin; the scale (percent) gives the device pixels per 100 units as the target is shown.
 * Colours are ints from rgb(). Text anchors: 1 left, 2 horizontal centre, 4 right; y is the top of
 * the text unless 32 (vertical centre) or 64 (bottom) is given.
 */
public class Canvas {

	protected android.graphics.Canvas target;
	protected final Paint paint = new Paint();
	protected Font font = new Font();
	protected int color = 0xFF000000;
	protected int alpha = 255;
	protected boolean filtered;
	protected int originX;
	protected int originY;
	protected int scale = 100;
	/** The scale the target bitmap is shown at; drawing is magnified by scale / baseScale. */
	protected int baseScale = 100;
	protected final int[] offset = new int[2];
	protected boolean clipped;
	protected final float[] clip = new float[4];
	private final ArrayList<float[]> clipStack = new ArrayList<float[]>();
	private final ArrayList<Object[]> transformStack = new ArrayList<Object[]>();

	public Canvas(android.graphics.Canvas target) {
		this.target = target;
	}

	public Canvas(Bitmap bitmap) {
		this(new android.graphics.Canvas(bitmap));
	}

	/** The android canvas drawn on. */
	public final android.graphics.Canvas getNative() {
		return target;
	}

	// ---------------------------------------------------------------- colour

	public static int rgb(int r, int g, int b) {
		// Each channel is masked to 8 bits and alpha is always opaque: rgb(300, 0, 0) has red 44.
		return 0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	public static int color(int r, int g, int b) {
		return rgb(r, g, b);
	}

	/** Sets the colour of shapes and of text (the font's colour). */
	public void setColor(int color) {
		this.color = color;
		// Shapes and text share this colour. Setting the font's colour directly changes only text.
		font.setColor(color);
	}

	public final void setColor(int r, int g, int b) {
		setColor(rgb(r, g, b));
	}

	public final void setColorRgb(int r, int g, int b) {
		setColor(rgb(r, g, b));
	}

	public final void setColorValue(int color) {
		setColor(color);
	}

	public int getColor() {
		return color;
	}

	/** Mode 1 draws with the given source alpha; mode 0 draws opaque. */
	public void setBlend(int mode, int srcAlpha, int dstAlpha) {
		// srcAlpha is clamped to 0..255; dstAlpha has no effect.
		alpha = mode == 0 ? 255 : Math.max(0, Math.min(255, srcAlpha));
	}

	public final void resetBlend() {
		setBlend(0, 255, 0);
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public void applyParams(DrawParams params) {
		setBlend(params.blendMode, params.alpha, 255 - params.alpha);
		setFiltered(params.filtered);
	}

	// ---------------------------------------------------------------- origin, scale, clip

	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}

	/** Sets the origin; translate(0, 0) takes it back. */
	public final void translate(int x, int y) {
		// Sets the origin rather than adding to it, so nested translates do not accumulate.
		setOrigin(x, y);
	}

	public final int getTranslateX() {
		return originX;
	}

	public final int getTranslateY() {
		return originY;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getScale() {
		return scale;
	}

	/** Device offset of this canvas, in pixels. */
	public int[] getOffset() {
		return offset;
	}

	/** Sets the scale the target is shown at, so that drawing at that scale is not magnified. */
	public void setBaseScale(int scale) {
		this.baseScale = scale;
		// Scale is set too, so the zoom starts at 1.
		this.scale = scale;
	}

	/** Clips to the rectangle, relative to the current origin; replaces any clip. */
	public void setClip(float x, float y, float w, float h) {
		clipped = true;
		// Stored in absolute units at the time of the call, so a later origin change does not move
		// the clip.
		clip[0] = originX + x;
		clip[1] = originY + y;
		clip[2] = originX + x + w;
		clip[3] = originY + y + h;
	}

	public final void clipRect(float x, float y, float w, float h) {
		setClip(x, y, w, h);
	}

	public final void clipArea(float x, float y, float w, float h) {
		setClip(x, y, w, h);
	}

	public void resetClip() {
		clipped = false;
	}

	public final void clearClip() {
		resetClip();
	}

	public final void restoreClip() {
		resetClip();
	}

	/** Keeps the current clip for popClip and sets a new one. */
	public void pushClip(float x, float y, float w, float h) {
		// A null entry records "no clip", so popClip returns to unclipped. Every popClip needs a
		// matching pushClip; popping an empty stack throws.
		clipStack.add(clipped ? clip.clone() : null);
		setClip(x, y, w, h);
	}

	public void popClip() {
		float[] saved = clipStack.remove(clipStack.size() - 1);
		clipped = saved != null;
		if (saved != null) {
			System.arraycopy(saved, 0, clip, 0, 4);
		}
	}

	public Matrix getMatrix() {
		return target.getMatrix();
	}

	public void setMatrix(Matrix matrix) {
		target.setMatrix(matrix);
	}

	/** Brackets drawing; endTransform restores origin, scale, clip, matrix and blend. */
	public void beginTransform(int x, int y, float w, float h) {
		// Saves origin, scale, alpha and the clip, but not the clip stack, colour or font.
		transformStack.add(new Object[] { new int[] { originX, originY, scale, alpha, clipped ? 1 : 0 }, clip.clone(), target.getMatrix() });
	}

	public void endTransform() {
		// Needs a matching beginTransform; an empty stack throws.
		Object[] saved = transformStack.remove(transformStack.size() - 1);
		int[] state = (int[]) saved[0];
		originX = state[0];
		originY = state[1];
		scale = state[2];
		alpha = state[3];
		clipped = state[4] != 0;
		System.arraycopy((float[]) saved[1], 0, clip, 0, 4);
		target.setMatrix((Matrix) saved[2]);
	}

	/** Sets origin, scale, clip and blend back to their defaults. */
	public void reset() {
		originX = 0;
		originY = 0;
		scale = baseScale;
		clipped = false;
		// Empties the clip stack but not the transform stack.
		clipStack.clear();
		alpha = 255;
	}

	public void dispose() {
		target = null;
	}

	private void begin() {
		// Every primitive is bracketed by save and restore, so zoom, clip and translation never
		// carry into the next call.
		target.save();
		// scale 200 over baseScale 100 doubles everything. The zoom comes before the clip and the
		// origin, so both are magnified. The clip already includes the origin, so it is not
		// translated again.
		float zoom = scale / (float) baseScale;
		if (zoom != 1f) {
			target.scale(zoom, zoom);
		}
		if (clipped) {
			target.clipRect(clip[0], clip[1], clip[2], clip[3]);
		}
		target.translate(originX, originY);
	}

	private void end() {
		target.restore();
	}

	private Paint fillPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(withAlpha(color));
		return paint;
	}

	private int withAlpha(int c) {
		// Scales the colour's own alpha by the blend alpha: 255 * 128 / 255 = 128. >>> keeps the
		// sign bit out.
		return (c & 0xFFFFFF) | ((c >>> 24) * alpha / 255) << 24;
	}

	// ---------------------------------------------------------------- shapes

	public void fillRect(float x, float y, float w, float h) {
		begin();
		target.drawRect(x, y, x + w, y + h, fillPaint());
		end();
	}

	public final void drawBar(float x, float y, float w, float h) {
		fillRect(x, y, w, h);
	}

	/** Outlines the rectangle so that its right and bottom lines lie at x + w and y + h. */
	public void drawRect(float x, float y, float w, float h) {
		begin();
		Paint p = fillPaint();
		// Four rectangles one unit thick. w and h are inclusive, so drawRect(0, 0, 10, 10) covers
		// 11 by 11 units.
		target.drawRect(x, y, x + w + 1, y + 1, p);
		target.drawRect(x, y + h, x + w + 1, y + h + 1, p);
		target.drawRect(x, y, x + 1, y + h + 1, p);
		target.drawRect(x + w, y, x + w + 1, y + h + 1, p);
		end();
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		begin();
		Paint p = fillPaint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(1f);
		// The half-unit offset centres the one-unit stroke on the unit.
		target.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, p);
		end();
	}

	// ---------------------------------------------------------------- text

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public TextMetrics getMetrics() {
		return font;
	}

	public final void drawString(String text, float x, float y) {
		drawString(text, x, y, 1);
	}

	public void drawString(String text, float x, float y, int anchor) {
		Paint p = font.paint;
		// Measured before begin, because the anchor needs the width to find the left edge.
		float width = p.measureText(text);
		begin();
		drawText(text, left(x, width, anchor), y, anchor, font.getColor(), p);
		end();
	}

	public final void drawAlignedString(String text, float x, float y, int anchor) {
		drawString(text, x, y, anchor);
	}

	public final void drawStringAligned(String text, float x, float y, int anchor) {
		drawString(text, x, y, anchor);
	}

	public final void drawStringAnchored(String text, float x, float y, int anchor) {
		drawString(text, x, y, anchor);
	}

	public final void drawAligned(String text, float x, float y, int anchor) {
		drawString(text, x, y, anchor);
	}

	/** Draws the number right-aligned at x. */
	public final void drawNumber(int value, int x, int y) {
		drawString(String.valueOf(value), x, y, 4);
	}

	public void drawBoldString(String text, float x, float y, int anchor) {
		// The finally block resets bold even if drawing throws, so the shared font never stays
		// bold.
		font.paint.setFakeBoldText(true);
		try {
			drawString(text, x, y, anchor);
		}
		finally {
			font.paint.setFakeBoldText(false);
		}
	}

	public final void drawRichString(String text, float x, float y) {
		drawRichString(text, x, y, 1);
	}

	/**
	 * Draws text in which {@code <co=RRGGBB>} switches the colour and {@code </co>} switches back to
	 * the font's colour.
	 */
	public void drawRichString(String text, float x, float y, int anchor) {
		Paint p = font.paint;
		ArrayList<String> parts = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		int current = font.getColor();
		int i = 0;
		while (i < text.length()) {
			int tag = text.indexOf('<', i);
			if (tag == -1) {
				tag = text.length();
			}
			if (tag > i) {
				parts.add(text.substring(i, tag));
				colors.add(current);
			}
			if (tag == text.length()) {
				break;
			}
			// A colour tag is exactly "<co=" plus six hex digits and ">". Anything else draws '<'
			// literally. Non-hex digits throw NumberFormatException.
			if (text.startsWith("<co=", tag) && text.indexOf('>', tag) == tag + 10) {
				current = 0xFF000000 | Integer.parseInt(text.substring(tag + 4, tag + 10), 16);
				i = tag + 11;
			}
			else if (text.startsWith("</co>", tag)) {
				current = font.getColor();
				i = tag + 5;
			}
			else {
				// A stray '<' is kept as text, and scanning resumes right after it.
				parts.add("<");
				colors.add(current);
				i = tag + 1;
			}
		}
		float width = 0;
		for (String part : parts) {
			width += p.measureText(part);
		}
		// The whole string's width is anchored once; the parts then follow each other from that
		// left edge.
		float left = left(x, width, anchor);
		begin();
		for (int k = 0; k < parts.size(); k++) {
			String part = parts.get(k);
			// Only the vertical anchor bits matter in drawText; the horizontal ones were applied
			// above.
			drawText(part, left, y, anchor, colors.get(k), p);
			left += p.measureText(part);
		}
		end();
	}

	public final void drawTagged(String text, float x, float y, int anchor) {
		drawRichString(text, x, y, anchor);
	}

	private static float left(float x, float width, int anchor) {
		if ((anchor & 2) != 0) {
			return x - width / 2;
		}
		if ((anchor & 4) != 0) {
			return x - width;
		}
		return x;
	}

	private void drawText(String text, float x, float y, int anchor, int textColor, Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		float height = fm.descent - fm.ascent;
		if ((anchor & 32) != 0) {
			// Moves y from the anchor to the top of the text. drawText then adds -ascent to reach
			// the baseline. With ascent -20, descent 5 and anchor 32 at y 100, the top is 87.5 and
			// the baseline 107.5.
			y -= height / 2;
		}
		else if ((anchor & 64) != 0) {
			y -= height;
		}
		p.setColor(withAlpha(textColor));
		target.drawText(text, x, y - fm.ascent, p);
	}

	// ---------------------------------------------------------------- images

	private Paint imagePaint() {
		paint.setStyle(Paint.Style.FILL);
		// Shapes and images share one Paint, so each set-up call sets every field it relies on.
		// Black plus alpha means only the alpha affects the bitmap.
		paint.setColor(0xFF000000);
		paint.setAlpha(alpha);
		paint.setFilterBitmap(filtered);
		return paint;
	}

	public void drawImage(Image image, float x, float y) {
		begin();
		target.drawBitmap(image.bitmap, x, y, imagePaint());
		end();
	}

	/** Draws the source rectangle of the image into the destination rectangle. */
	public void drawImage(Image image, float x, float y, float w, float h, int sx, int sy, int sw, int sh) {
		begin();
		target.drawBitmap(image.bitmap, new Rect(sx, sy, sx + sw, sy + sh), new RectF(x, y, x + w, y + h), imagePaint());
		end();
	}

	/** Draws the source rectangle of the image unscaled at x, y. */
	public final void drawImage(Image image, float x, float y, int sx, int sy, int sw, int sh) {
		// The source size is reused as the destination, so only the canvas zoom scales it.
		drawImage(image, x, y, sw, sh, sx, sy, sw, sh);
	}

	public final void drawRegion(Image image, float x, float y, int sx, int sy, int sw, int sh) {
		drawImage(image, x, y, sw, sh, sx, sy, sw, sh);
	}

	public final void drawImageRegion(Image image, float x, float y, int sx, int sy, int sw, int sh) {
		drawImage(image, x, y, sw, sh, sx, sy, sw, sh);
	}

	public final void drawScaled(Image image, float x, float y, float w, float h, int sx, int sy, int sw, int sh) {
		drawImage(image, x, y, w, h, sx, sy, sw, sh);
	}
}
