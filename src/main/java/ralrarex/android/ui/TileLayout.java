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
		int[] b = bounds(cell);
		return new short[] { (short) b[0], (short) b[1], (short) b[2], (short) b[3] };
	}

	/** Takes the frame size again from its first cell. */
	public void update() {
		int[] b = bounds(0);
		width = b[2];
		height = b[3];
	}
}
