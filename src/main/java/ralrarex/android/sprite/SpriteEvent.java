package ralrarex.android.sprite;

/**
 * A touch on a sprite. Actions: 0 down, 1 tap (released where it went down, without dragging),
 * 2 released after a drag, 5 key press of a tapped button, 6 released over the sprite it went down
 * on, 7 moved over, 8 drag scroll by delta steps, 9 drag to position delta (value for a track with
 * a step count), 10 released away from it or cancelled, 13 repeat while held.
 */
public class SpriteEvent {

	public int action;
	public Sprite sprite;
	/**
	 * The step index for a drag on a step track (action 9); 0 otherwise.
	 */
	public int value;
	/**
	 * The steps scrolled for action 8, or the target position for action 9; 0 otherwise.
	 */
	public int delta;

	public SpriteEvent(int action, Sprite sprite, int value, int delta) {
		this.action = action;
		this.sprite = sprite;
		this.value = value;
		this.delta = delta;
	}
}
