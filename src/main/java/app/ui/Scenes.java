package app.ui;

/** The layers the forms use; the board is the only one and so also the default. */
public final class Scenes {
	public static BoardScene board = BoardScene.getInstance();
	/**
	 * Holds the same object as board; reassigning board later leaves this unchanged.
	 */
	public static Scene defaultScene = board;

	private Scenes() {
	}
}
