package ralrarex.android.ui;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Images and the frames drawn from them. The byte format, all ints big-endian:
 * <pre>
 * imageCount, then per image: length, encoded image bytes (PNG)
 * frameCount, then per frame: cellCount, then per cell: partCount, then 7 ints per part
 *   (image index, source x, y, width, height, offset x, y)
 * </pre>
 * No data (a resource that is not there) gives a placeholder sheet: three solid images (a dark
 * panel, a 7x240 strip, a 16x16 figure) and six frames of four cells cut from the figure.
 */
public class SpriteSheet {

	public Image[] images;
	public TileLayout[] frames;
	/** The frames again, for sheets whose frames are map cells. */
	public TileLayout[] cells;

	public void load(byte[] data) throws IOException {
		// Only null gives the placeholder. An empty array is read as data and fails with an
		// EOFException.
		if (data == null) {
			loadPlaceholder();
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		Image[] images = new Image[in.readInt()];
		for (int i = 0; i < images.length; i++) {
			byte[] encoded = new byte[in.readInt()];
			in.readFully(encoded);
			images[i] = Texture.load(encoded);
		}
		TileLayout[] frames = new TileLayout[in.readInt()];
		for (int i = 0; i < frames.length; i++) {
			int[][] cells = new int[in.readInt()][];
			for (int c = 0; c < cells.length; c++) {
				// The stored count is of parts, and the cell holds seven ints for each one.
				cells[c] = new int[in.readInt() * 7];
				for (int k = 0; k < cells[c].length; k++) {
					cells[c][k] = in.readInt();
				}
			}
			frames[i] = new TileLayout(cells);
		}
		// The fields are set only after everything has been read, so a failed load leaves the
		// previous sheet in place.
		this.images = images;
		this.frames = frames;
		this.cells = frames;
	}

	private void loadPlaceholder() {
		images = new Image[] { solid(154, 56, 0xff2a2a48), solid(7, 240, 0xff5a3c96), solid(16, 16, 0xffe8c060) };
		frames = new TileLayout[6];
		for (int i = 0; i < frames.length; i++) {
			int[][] parts = new int[4][];
			for (int c = 0; c < parts.length; c++) {
				// Frames 0-4 show the whole figure centred on x with its bottom at the draw point,
				// cells 1 and 3 raised 2 pixels. Frame 5 is a 6x6 corner of it, 24 pixels up.
				parts[c] = i < 5 ? new int[] { 2, 0, 0, 16, 16, -8, -16 - c % 2 * 2 } : new int[] { 2, 0, 0, 6, 6, -3, -24 };
			}
			frames[i] = new TileLayout(parts);
		}
		cells = frames;
	}

	private static Image solid(int width, int height, int color) {
		Texture image = Texture.create(width, height);
		((Bitmap) image.getNative()).eraseColor(color);
		return image;
	}

	public void release() {
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				((Texture) images[i]).dispose();
			}
		}
		images = null;
		frames = null;
		cells = null;
	}
}
