package ralrarex.android.sprite;

import java.util.ArrayList;
import java.util.HashMap;

import ralrarex.android.layer.Layer;
import ralrarex.android.resource2.PackUtil;

/**
 * A layer whose content registers touch sprites while it is drawn; touches on them become
 * SpriteEvents (see there for the actions) passed to onEvent on the game thread. Sprites are
 * registered anew every frame; a sprite is known across frames by its id.
 */
public abstract class SpriteLayer extends Layer {

	/** Movement, in layer units, after which a touch counts as a drag. */
	protected static final int DRAG_SLOP = 8;
	/** Frames a sprite must be held before it repeats, and frames between repeats. */
	protected static final int REPEAT_DELAY = 6;
	/**
	 * With these values, action 13 goes out on held frames 6, 8, 10 and so on.
	 */
	protected static final int REPEAT_INTERVAL = 2;

	/** Last touch position, in layer units. */
	public int markerX;
	public int markerY;
	public int mouseX;
	public int mouseY;
	/** While false the layer's content registers no sprites. */
	public boolean touchEnabled = true;

	private final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	/**
	 * The last action sent to each sprite id during the current touch; it is cleared only when a
	 * touch goes down.
	 */
	private final HashMap<Long, Integer> states = new HashMap<Long, Integer>();
	private boolean down;
	private boolean dragging;
	private long downId = -1;
	private long hoverId = -1;
	private int hoverType = -1;
	private int downX;
	private int downY;
	private int stepY;
	private int dragBase;
	private long downTime;
	private int holdFrames;

	protected abstract void onEvent(SpriteEvent event);

	public int getSpriteCount() {
		return sprites.size();
	}

	public Sprite getSprite(int index) {
		return sprites.get(index);
	}

	public Sprite addSprite(int type, int x, int y, int width, int height, int value, SpriteHint hint) {
		Sprite sprite = new Sprite(this, type, x, y, width, height, value, hint);
		sprites.add(sprite);
		return sprite;
	}

	/** The sprite with the id whose last action in the current touch was the given one. */
	public Sprite findSpriteById(long id, int state) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = sprites.get(i);
			// Scans in registration order and returns the first match.
			if (sprite.getId() == id && stateOf(sprite) == state) {
				return sprite;
			}
		}
		return null;
	}

	public Sprite findSpriteByType(int type) {
		for (int i = 0; i < sprites.size(); i++) {
			if (sprites.get(i).type == type) {
				return sprites.get(i);
			}
		}
		return null;
	}

	/** A sprite of the type whose last action in the current touch was the given one. */
	public Sprite findSpriteInState(int type, int state) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = sprites.get(i);
			if (sprite.type == type && stateOf(sprite) == state) {
				return sprite;
			}
		}
		return null;
	}

	/** Whether a touch is down on the sprite of this type and value. */
	public boolean isPressed(int type, int value) {
		return down && hoverId == PackUtil.pack(type, value);
	}

	/** Whether a touch is down on a sprite of this type. */
	public boolean isPressed(int type) {
		return down && hoverType == type;
	}

	/** Whether the touch that went down on this sprite is dragging. */
	public boolean isDragging(int type, int value) {
		return down && dragging && downId == PackUtil.pack(type, value);
	}

	/** Whether a touch is down. */
	public boolean isBusy() {
		return down;
	}

	long heldTime(long id) {
		// Measured from when the touch went down, not from when it reached this sprite.
		return down && hoverId == id ? System.currentTimeMillis() - downTime : 0;
	}

	/** Repeats the held sprite, then drops the last frame's sprites. */
	@Override
	public void beginFrame() {
		// Repeats only while not dragging and while the touch is still over the sprite it went
		// down on. holdFrames counts the frames that meet this condition.
		if (down && !dragging && hoverId != -1 && hoverId == downId) {
			holdFrames++;
			if (holdFrames >= REPEAT_DELAY && (holdFrames - REPEAT_DELAY) % REPEAT_INTERVAL == 0) {
				// The lookup must happen before the clear below, because it searches last frame's
				// sprites.
				Sprite held = find(hoverId);
				if (held != null) {
					send(held, 13, 0, 0);
				}
			}
		}
		sprites.clear();
	}

	@Override
	public void onTouch(int action, int px, int py) {
		// Converts screen pixels to layer units. px 300, layer x 100 and scale 200 give (300 -
		// 100) * 100 / 200 = 100.
		int x = (px - getX()) * 100 / getScale();
		int y = (py - getY()) * 100 / getScale();
		mouseX = x;
		mouseY = y;
		markerX = x;
		markerY = y;
		// Hit tests run against the sprites registered while the last frame was drawn.
		Sprite hit = hitTest(x, y);
		switch (action) {
		case TOUCH_DOWN: {
			// Clearing here makes findSpriteInState reflect only this touch.
			states.clear();
			down = true;
			dragging = false;
			downX = x;
			downY = y;
			stepY = y;
			downTime = System.currentTimeMillis();
			holdFrames = 0;
			downId = hit != null ? hit.getId() : -1;
			hover(hit);
			if (hit != null) {
				send(hit, 0, 0, 0);
			}
			sendToCatchers(0);
			break;
		}
		case TOUCH_MOVE: {
			if (!down) {
				break;
			}
			Sprite held = find(downId);
			// A drag starts when x and y movement together exceed DRAG_SLOP. Once started, it
			// lasts until the touch ends.
			if (!dragging && Math.abs(x - downX) + Math.abs(y - downY) > DRAG_SLOP) {
				dragging = true;
				if (held != null && held.hint != null && held.hint.area != null && held.hint.area.length >= 8) {
					// The track's value at the start of the drag; later positions are offsets from
					// it.
					dragBase = held.hint.area[6];
				}
			}
			if (dragging && held != null && held.hint != null) {
				drag(held, x, y);
			}
			hover(hit);
			if (hit != null) {
				send(hit, 7, 0, 0);
			}
			sendToCatchers(7);
			break;
		}
		case TOUCH_UP: {
			if (!down) {
				break;
			}
			Sprite held = find(downId);
			if (hit != null) {
				// A tap needs a release over the same id with no drag. Action 1 is sent, then
				// action 5.
				if (hit.getId() == downId && !dragging) {
					send(hit, 1, 0, 0);
					send(hit, 5, 0, 0);
				}
				else if (dragging) {
					send(hit, 2, 0, 0);
				}
			}
			if (held != null) {
				// The held sprite always gets the closing event after the hit sprite's. Releasing
				// over it gives 6, even after a drag.
				send(held, hit != null && hit.getId() == downId ? 6 : 10, 0, 0);
			}
			// Catchers run last, and release comes after, so isPressed still holds during every
			// event of the release.
			sendToCatchers(1);
			release();
			break;
		}
		// A cancel sends 10 to the held sprite only; catchers get nothing.
		default: {
			Sprite held = find(downId);
			if (held != null) {
				send(held, 10, 0, 0);
			}
			release();
			break;
		}
		}
	}

	/**
	 * A drag on a sprite with a track: an area of 8 (x, y, w, h, min, count, value, visible) or
	 * 6 (x, y, w, h, min, max) scrolls to a position, one of 5 (x, y, w, h, steps) picks a step
	 * along its width, and a scrollStep scrolls by steps of that many units.
	 */
	private void drag(Sprite held, int x, int y) {
		SpriteHint hint = held.hint;
		int[] area = hint.area;
		if (area != null && area.length >= 8) {
			// Relative to the start of the drag: base 10, 30 units down, count 100 and height 60
			// give 10 + 30 * 100 / 60 = 60. The result is not clamped.
			send(held, 9, 0, dragBase + (y - downY) * area[5] / area[3]);
		}
		else if (area != null && area.length >= 6) {
			// Absolute along the track: top 20, height 100, range 0 to 50 and y 70 give 50 * 50 /
			// 100 = 25. The result is not clamped.
			send(held, 9, 0, area[4] + (y - area[1]) * (area[5] - area[4]) / area[3]);
		}
		else if (area != null && area.length >= 5 && area[4] > 1) {
			// With 5 steps, track x 0, width 200 and touch x 150: round(150 * 4 / 200f) = 3.
			int step = Math.round((x - area[0]) * (area[4] - 1) / (float) area[2]);
			step = Math.max(0, Math.min(area[4] - 1, step));
			send(held, 9, step, step);
		}
		else if (hint.scrollStep > 0) {
			// Division truncates toward zero. stepY advances only by whole steps, so the remainder
			// carries over: step 20 and a move of 45 give 2 steps with 5 left.
			int steps = (y - stepY) / hint.scrollStep;
			if (steps != 0) {
				stepY += steps * hint.scrollStep;
				send(held, 8, 0, steps);
			}
		}
	}

	private void hover(Sprite hit) {
		hoverId = hit != null ? hit.getId() : -1;
		hoverType = hit != null ? hit.type : -1;
	}

	private void release() {
		down = false;
		dragging = false;
		downId = -1;
		hover(null);
	}

	private int stateOf(Sprite sprite) {
		Integer state = states.get(sprite.getId());
		return state != null ? state : -1;
	}

	private Sprite find(long id) {
		// Searches from the last registered sprite, so with duplicate ids the topmost wins, as in
		// hitTest.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			if (sprites.get(i).getId() == id) {
				return sprites.get(i);
			}
		}
		return null;
	}

	/**
	 * The topmost sprite at the point, leaving out those that take every touch; one flagged 0x2 (a
	 * backdrop over the whole form) only where no other sprite is.
	 */
	private Sprite hitTest(int x, int y) {
		Sprite backdrop = null;
		// Later registered sprites lie on top, so the search runs from the end.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			Sprite sprite = sprites.get(i);
			if (!sprite.hasFlag(1) && sprite.contains(x, y)) {
				if (!sprite.hasFlag(2)) {
					return sprite;
				}
				// Keeps the topmost backdrop, but any non-backdrop under the point still wins.
				if (backdrop == null) {
					backdrop = sprite;
				}
			}
		}
		return backdrop;
	}

	private void sendToCatchers(int action) {
		for (int i = 0; i < sprites.size(); i++) {
			Sprite sprite = sprites.get(i);
			if (sprite.hasFlag(1)) {
				// Catchers get 0, 7 or 1 whatever was hit, and in registration order.
				send(sprite, action, 0, 0);
			}
		}
	}

	private void send(Sprite sprite, int action, int value, int delta) {
		// The state is recorded before onEvent, so the handler already sees this action through
		// findSpriteInState.
		states.put(sprite.getId(), action);
		onEvent(new SpriteEvent(action, sprite, value, delta));
	}
}
