package ralrarex.android.sprite;

import ralrarex.android.layer.Animation;
import ralrarex.android.resource2.PackUtil;

/**
 * A touch rectangle registered on a SpriteLayer for one frame, in the layer's units.
 */
public class Sprite implements Animation {

	public int x;
	public int y;
	public int width;
	public int height;
	public int type;
	public int value;
	public int centerX;
	public int centerY;
	public SpriteHint hint;
	protected int drawX;
	protected int drawY;
	protected int tileX;
	protected int tileY;
	protected int tileIndex;
	private final SpriteLayer layer;

	public Sprite(SpriteLayer layer, int type, int x, int y, int width, int height, int value, SpriteHint hint) {
		this.layer = layer;
		this.type = type;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.value = value;
		this.hint = hint;
		// The centre is computed once with integer halves: x 10 and width 5 give centerX 12.
		// Changing x or width later does not move it.
		this.centerX = x + width / 2;
		this.centerY = y + height / 2;
	}

	/** Type and value packed; the same for the sprite drawn again on later frames. */
	public long getId() {
		// Two sprites of the same type and value share one id, so they also share held time, state
		// and lookups by id.
		return PackUtil.pack(type, value);
	}

	public SpriteLayer getLayer() {
		return layer;
	}

	public boolean hasFlag(int flag) {
		return hint != null && (hint.flags & flag) != 0;
	}

	/** Where the sprite's image was drawn. */
	public void setDrawPosition(int x, int y) {
		drawX = x;
		drawY = y;
	}

	public void setTilePosition(int x, int y, int index) {
		tileX = x;
		tileY = y;
		tileIndex = index;
	}

	/** How long the current touch has held this sprite, in milliseconds; 0 if it does not. */
	@Override
	public long getDuration() {
		// This is nonzero only while the touch is over a sprite with this id.
		return layer.heldTime(getId());
	}

	boolean contains(int px, int py) {
		// The right and bottom edges are exclusive: x 10 with width 5 contains 10 through 14.
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
