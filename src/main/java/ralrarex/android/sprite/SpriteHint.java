package ralrarex.android.sprite;

/**
 * Options of a touch sprite. flags: 0x1 the sprite gets every touch besides the one hit, 0x2 a
 * backdrop, hit only where no other sprite is, 0x10 selectable, others as the layer using them
 * defines. area: x, y, width, height of a drag track, then a range or step count. margins: left,
 * right, top, bottom growth of the touch rectangle. linkedKeys: keys whose sub value is written
 * with the sprite's own.
 */
public class SpriteHint {

	public int flags;
	public int[] params;
	public int[] area;
	public int[] margins;
	public int scrollStep;
	public int overlapMask;
	public int[] linkedKeys;

	public static SpriteHint of() {
		return new SpriteHint();
	}

	public static SpriteHint of(int flags) {
		SpriteHint hint = new SpriteHint();
		hint.flags = flags;
		return hint;
	}

	/**
	 * Same as of(int).
	 */
	public static SpriteHint ofFlags(int flags) {
		return of(flags);
	}

	public static SpriteHint of(int[] params) {
		SpriteHint hint = new SpriteHint();
		hint.params = params;
		return hint;
	}

	/** A hint whose drag track starts at x, y and is w wide. */
	public static SpriteHint at(int x, int y, int w) {
		SpriteHint hint = new SpriteHint();
		// Height and steps start at 0; a step drag needs withSteps of 2 or more before it
		// responds.
		hint.area = new int[] { x, y, w, 0, 0 };
		return hint;
	}

	public SpriteHint withMargin(int left, int right, int top, int bottom) {
		// Replaces any earlier margins. It returns this, so calls can be chained.
		margins = new int[] { left, right, top, bottom };
		return this;
	}

	/** Sets the number of positions along the drag track. */
	public SpriteHint withSteps(int steps) {
		if (area == null) {
			// Without a track, the steps go into an otherwise all-zero area.
			area = new int[5];
		}
		area[4] = steps;
		return this;
	}

	public SpriteHint withKey(int key) {
		// The keys are copied into an array one longer, so order is kept and duplicates stay.
		int n = linkedKeys == null ? 0 : linkedKeys.length;
		int[] keys = new int[n + 1];
		if (n > 0) {
			System.arraycopy(linkedKeys, 0, keys, 0, n);
		}
		keys[n] = key;
		linkedKeys = keys;
		return this;
	}
}
