package ralrarex.android.ui;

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
 */
public class SpriteSheet {

	public Image[] images;
	public TileLayout[] frames;
	/** The frames again, for sheets whose frames are map cells. */
	public TileLayout[] cells;

	public void load(byte[] data) throws IOException {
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
				cells[c] = new int[in.readInt() * 7];
				for (int k = 0; k < cells[c].length; k++) {
					cells[c][k] = in.readInt();
				}
			}
			frames[i] = new TileLayout(cells);
		}
		this.images = images;
		this.frames = frames;
		this.cells = frames;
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
