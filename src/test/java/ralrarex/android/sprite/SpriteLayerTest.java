/*
 * Puts a SpriteLayer with a single button sprite on the game view and feeds it touch events. A tap
 * inside the sprite reaches onEvent only after the layer manager syncs, and it then becomes a key
 * press that lasts one input poll. A touch outside the sprite reaches nothing.
 */
package ralrarex.android.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.layer.LayerManager;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.TestApplication;
import ralrarex.android.ui.Texture;

@RunWith(RobolectricTestRunner.class)
public class SpriteLayerTest {

	/** A board with one select button at 20,30 (40 by 16 units), drawn at scale 200. */
	private static class Board extends SpriteLayer {
		/**
		 * Actions received by onEvent, in arrival order.
		 */
		final List<Integer> actions = new ArrayList<Integer>();

		Board() {
			setScale(200);
		}

		@Override
		public void paint(Canvas g) {
			// The sprite is added anew on each paint with value 20, so a touch can hit it only
			// once the board has been drawn.
			addSprite(1, 20, 30, 40, 16, 20, null);
		}

		@Override
		protected void onEvent(SpriteEvent event) {
			actions.add(event.action);
			// Action 5 on a type-1 sprite sends key 1 << value. For value 20 that is 1048576.
			if (event.action == 5 && event.sprite.type == 1) {
				DialogHelper.getInstance().sendKeyPress(1 << event.sprite.value);
			}
		}
	}

	private static void touch(DialogHelper view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private Board board;

	/** Shows the game view with the board on it, drawn once so that its sprites are laid out. */
	private DialogHelper showBoard() {
		Robolectric.setupActivity(TestApplication.class);
		DialogHelper view = DialogHelper.getInstance();
		view.layout(0, 0, 480, 640);
		LayerManager layers = view.getLayerManager();
		board = new Board();
		layers.addLayer(board);
		// sync, beginFrame and drawMiddle onto an offscreen 480 by 640 texture run one frame,
		// which lays out the sprite.
		layers.sync();
		layers.beginFrame();
		layers.drawMiddle(Texture.create(480, 640).getCanvas());
		return view;
	}

	@Test
	public void tapOnSpriteReachesOnEventAndTheKeys() {
		DialogHelper view = showBoard();
		LayerManager layers = view.getLayerManager();

		touch(view, MotionEvent.ACTION_DOWN, 60, 70);
		touch(view, MotionEvent.ACTION_UP, 61, 71);
		// Touches are only queued at first. The layer manager's sync delivers them on the game
		// side.
		assertTrue("queued until the game thread syncs", board.actions.isEmpty());
		layers.sync();

		// One tap produces these four actions, in this order.
		assertEquals(List.of(0, 1, 5, 6), board.actions);
		DialogHelper.clearInput();
		// After clearInput and pollInput, the sent key shows as pressed and in poll(). Clearing
		// and polling again drops it.
		view.pollInput();
		assertTrue(view.isPressed(1048576));
		assertEquals(1048576, view.poll() & 1048576);
		DialogHelper.clearInput();
		view.pollInput();
		assertFalse(view.isPressed(1048576));
	}

	@Test
	public void touchOutsideTheSpriteReachesNothing() {
		DialogHelper view = showBoard();
		LayerManager layers = view.getLayerManager();

		// Same y as the hitting tap, but x is 30 instead of 60.
		touch(view, MotionEvent.ACTION_DOWN, 30, 70);
		touch(view, MotionEvent.ACTION_UP, 30, 70);
		layers.sync();

		assertTrue(board.actions.isEmpty());
		view.pollInput();
		// No sprite was hit, so no key was sent.
		assertEquals(0, view.poll());
	}
}
