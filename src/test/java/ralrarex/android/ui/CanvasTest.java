/*
 * Draws onto offscreen Textures and reads the pixels back from their Bitmaps. The tests check that
 * Canvas shifts images and regions by its origin, and that it places text relative to its anchor.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

	private static final int RED = Canvas.rgb(255, 0, 0);
	private static final int BLUE = Canvas.rgb(0, 0, 255);

	/** Bounds {left, top, right, bottom} of the pixels of a colour, or null if there are none. */
	private static int[] bounds(Bitmap bitmap, int color) {
		// Grows a box around every pixel that exactly equals the colour. It stays null when there
		// is no such pixel.
		int[] b = null;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					if (b == null) {
						b = new int[] { x, y, x, y };
					}
					b[0] = Math.min(b[0], x);
					b[1] = Math.min(b[1], y);
					b[2] = Math.max(b[2], x);
					b[3] = Math.max(b[3], y);
				}
			}
		}
		return b;
	}

	@Test
	public void imageLandsAtTheOriginPlusItsPosition() {
		Texture red = Texture.create(4, 3);
		red.getCanvas().setColor(RED);
		red.getCanvas().fillRect(0, 0, 4, 3);
		Texture screen = Texture.create(64, 64);
		Canvas g = screen.getCanvas();
		// Origin 10,20 plus position 5,6 puts the 4 by 3 image at x 15 to 18 and y 26 to 28.
		// Pixels at 14, 19 and y 29 must stay empty.
		g.setOrigin(10, 20);
		g.drawImage(red, 5, 6);
		// Drawn at 30,6, the 2 by 2 piece lands at x 40 to 41 and y 26 to 27, so x 42 and y 28
		// stay empty.
		g.drawRegion(red, 30, 6, 1, 1, 2, 2);

		Bitmap pixels = (Bitmap) screen.getNative();
		assertEquals(RED, pixels.getPixel(15, 26));
		assertEquals(RED, pixels.getPixel(18, 28));
		assertEquals(0, pixels.getPixel(14, 26));
		assertEquals(0, pixels.getPixel(19, 28));
		assertEquals(0, pixels.getPixel(15, 29));
		assertEquals(RED, pixels.getPixel(40, 26));
		assertEquals(RED, pixels.getPixel(41, 27));
		assertEquals(0, pixels.getPixel(42, 26));
		assertEquals(0, pixels.getPixel(40, 28));
	}

	@Test
	public void textLandsBelowAndBesideItsAnchor() {
		Texture screen = Texture.create(120, 60);
		Canvas g = screen.getCanvas();
		g.getFont().setSize(16);
		// With anti-aliasing off, every glyph pixel is exactly BLUE, which is what bounds matches
		// against.
		g.getFont().paint.setAntiAlias(false);
		g.setColor(BLUE);
		g.drawString("HH", 20, 10);
		int[] left = bounds((Bitmap) screen.getNative(), BLUE);

		Texture screen2 = Texture.create(120, 60);
		Canvas g2 = screen2.getCanvas();
		g2.getFont().setSize(16);
		g2.getFont().paint.setAntiAlias(false);
		g2.setColor(BLUE);
		g2.setOrigin(5, 0);
		// Origin 5 plus x 95 gives 100. With anchor 4, the text's right edge must fall between 97
		// and 100.
		g2.drawString("HH", 95, 10, 4);
		int[] right = bounds((Bitmap) screen2.getNative(), BLUE);

		assertTrue("text drawn", left != null && right != null);
		assertTrue("left edge at x", left[0] >= 20 && left[0] <= 23);
		// The top of the text is at or below y, not above it, so y marks the top of the text
		// rather than its baseline.
		assertTrue("top at or below y", left[1] >= 10 && left[1] <= 16);
		assertTrue("within a line", left[3] < 10 + 20);
		assertTrue("right edge at origin + x", right[2] <= 100 && right[2] >= 97);
		// Both strings share the same top, and their widths differ by at most one pixel.
		assertEquals(left[1], right[1]);
		assertFalse("same width both ways", Math.abs((left[2] - left[0]) - (right[2] - right[0])) > 1);
	}
}
