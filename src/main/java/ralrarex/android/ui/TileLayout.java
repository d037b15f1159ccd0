package ralrarex.android.ui;

/**
 * A sheet frame whose cells are laid out as touch tiles: getRect gives the rectangle a cell covers.
 */
public class TileLayout extends Sprite {

	public TileLayout(int[][] cells) {
		super(cells);
	}

	/** x, y, width, height of the cell relative to the draw point. */
	public short[] getRect(int cell) {
		int[] bounds = bounds(cell);
		// Values outside -32768 to 32767 wrap when cast to short.
		return new short[] { (short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3] };
	}

	/** Takes the frame size again from its first cell. */
	public void update() {
		// Call this after the cells change, for example after clear, which leaves the old size.
		int[] bounds = bounds(0);
		width = bounds[2];
		height = bounds[3];
	}
}
