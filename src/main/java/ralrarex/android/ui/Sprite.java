package ralrarex.android.ui;

/**
 * A frame of a sprite sheet: a list of cells, each drawn from parts cut out of the sheet's
 * images. A part is 7 ints: image index, source x, y, width, height, and the offset x, y at which
 * it is drawn.
 */
public class Sprite extends ImageFrame {

	protected int[][] cells;
	protected int flag;

	public Sprite(int[][] cells) {
		this.cells = cells;
		// The frame size comes from the first cell's bounds. An empty cell list gives 0 by 0.
		int[] bounds = bounds(0);
		width = bounds[2];
		height = bounds[3];
	}

	public final void draw(Canvas g, float x, float y, Image[] images) {
		draw(g, x, y, images, 0);
	}

	/** Draws the given cell; cell numbers wrap around the cell count. A cleared frame draws nothing. */
	public void draw(Canvas g, float x, float y, Image[] images, int cell) {
		if (cells.length == 0) {
			return;
		}
		// The cell number must be 0 or more. % keeps the sign, so -1 gives a negative index.
		int[] parts = cells[cell % cells.length];
		// Trailing ints that do not make a full 7-int part are skipped.
		for (int i = 0; i + 6 < parts.length; i += 7) {
			g.drawRegion(images[parts[i]], x + parts[i + 5], y + parts[i + 6], parts[i + 1], parts[i + 2], parts[i + 3], parts[i + 4]);
		}
	}

	public final void drawFrame(Canvas g, float x, float y, Image[] images, int cell) {
		draw(g, x, y, images, cell);
	}

	/** Draws the given cell taking every part from the one image. */
	public void draw(Canvas g, float x, float y, Image image, int cell) {
		if (cells.length == 0) {
			return;
		}
		int[] parts = cells[cell % cells.length];
		for (int i = 0; i + 6 < parts.length; i += 7) {
			g.drawRegion(image, x + parts[i + 5], y + parts[i + 6], parts[i + 1], parts[i + 2], parts[i + 3], parts[i + 4]);
		}
	}

	public final void drawSprite(Canvas g, float x, float y, Image[] images, int cell) {
		draw(g, x, y, images, cell);
	}

	/** Draws one part of the given cell; a cell without that part draws nothing. */
	public final void drawSprite(Canvas g, float x, float y, Image[] images, int cell, int part) {
		if (cells.length == 0) {
			return;
		}
		int[] parts = cells[cell % cells.length];
		// Example: part 2 starts at int 14 and needs ints 14 to 20.
		int i = part * 7;
		if (i + 6 < parts.length) {
			g.drawRegion(images[parts[i]], x + parts[i + 5], y + parts[i + 6], parts[i + 1], parts[i + 2], parts[i + 3], parts[i + 4]);
		}
	}

	/**
	 * One part of a cell read as an animation step: { 0, image index, source x, y, width, height,
	 * offset x, y }. Cells wrap as in draw; a missing part gives zeros.
	 */
	public final int[] getFrame(int cell, int part) {
		// Slot 0 stays 0, and the part fills slots 1 to 7.
		int[] frame = new int[8];
		if (cells.length == 0) {
			return frame;
		}
		int[] parts = cells[cell % cells.length];
		if (part * 7 + 6 < parts.length) {
			System.arraycopy(parts, part * 7, frame, 1, 7);
		}
		return frame;
	}

	/** Removes every cell. */
	public void clear() {
		// An empty array rather than null, so draw and bounds see zero cells. width and height
		// keep their old values.
		cells = new int[0][];
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/** x, y, width, height of the parts of a cell, relative to the draw point. */
	protected final int[] bounds(int cell) {
		if (cells.length == 0) {
			return new int[4];
		}
		int[] parts = cells[cell % cells.length];
		// Starting values lie past any real value, so the first part sets all four edges.
		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bottom = Integer.MIN_VALUE;
		for (int i = 0; i + 6 < parts.length; i += 7) {
			left = Math.min(left, parts[i + 5]);
			top = Math.min(top, parts[i + 6]);
			right = Math.max(right, parts[i + 5] + parts[i + 3]);
			bottom = Math.max(bottom, parts[i + 6] + parts[i + 4]);
		}
		// The edges still hold their starting values only when the cell has no full part.
		if (left > right) {
			return new int[4];
		}
		// Example: parts at (-8,-16) sized 16x16 and (-3,-24) sized 6x6 give { -8, -24, 16, 24 }.
		return new int[] { left, top, right - left, bottom - top };
	}
}
