package app.battle;

/**
 * Settings of the map drawing: its zoom in percent, and whether the map has changed since the
 * light maps were last built.
 */
public final class Renderer {
	private static Renderer instance;
	public int scale = 100;
	public boolean dirty = true;

	public static Renderer instance() {
		if (instance == null) {
			instance = new Renderer();
		}
		return instance;
	}

	/** The map's cells changed: what is derived from them must be built again. */
	public final void flush() {
		this.dirty = true;
	}
}
