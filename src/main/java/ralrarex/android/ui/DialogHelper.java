package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ralrarex.android.core.FrameBase;
import ralrarex.android.layer.Layer;
import ralrarex.android.layer.LayerManager;
import ralrarex.android.system.FrameWaiter;
import ralrarex.core.res.Messages;

/**
 * The view that shows the game. The game thread draws a frame between beginDraw and endDraw; the
 * view shows the last finished frame. Keys come in as a bitmask: bits 0-9 the digits, 10 '*',
 * 11 '#', 16 left, 17 up, 18 right, 19 down, 20 select, 21 and 22 the soft keys. Touches go to the
 * layers of its LayerManager.
 */
public class DialogHelper extends View {

	/** Frames a key must be held before it repeats, and frames between repeats. */
	protected static final int REPEAT_DELAY = 6;
	protected static final int REPEAT_INTERVAL = 2;

	/**
	 * Set by the constructor, so the most recently built view wins.
	 */
	private static DialogHelper instance;

	/**
	 * The screen in the units forms draw in: the view's size over the application's scale.
	 */
	public final class Surface {

		/**
		 * Written on the UI thread in onSizeChanged and read by the game thread.
		 */
		private volatile boolean changed = true;

		public int getWidth() {
			// Integer units: a width of 720 at scale 200 gives 360.
			return DialogHelper.this.getWidth() * 100 / IApplication.getInstance().getScale();
		}

		public int getHeight() {
			return DialogHelper.this.getHeight() * 100 / IApplication.getInstance().getScale();
		}

		/** Marks the screen as changed, so the next frame is set up for the view's size again. */
		public void setChanged(boolean changed) {
			this.changed = changed;
		}
	}

	private final Surface surface = new Surface();
	private final LayerManager layers = new LayerManager();
	private final FrameWaiter waiter = new FrameWaiter();
	private final Object frameLock = new Object();
	private Bitmap front;
	private Bitmap back;
	private Canvas backCanvas;

	private final Object inputLock = new Object();
	private int queued;
	private int down;
	private int pressed;
	private int repeated;
	/**
	 * One counter for each key bit.
	 */
	private final int[] heldFrames = new int[32];

	private volatile String text;
	private String leftTitle = "";
	private String rightTitle = "";
	private boolean altMode;
	private int effectFlags;

	public DialogHelper(Context context) {
		super(context);
		instance = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static DialogHelper getInstance() {
		return instance;
	}

	public Surface getSurface() {
		return surface;
	}

	public LayerManager getLayerManager() {
		return layers;
	}

	public FrameWaiter waiter() {
		return waiter;
	}

	// ---------------------------------------------------------------- frames

	/** Makes the frame buffer match the view's size. */
	public void prepareScreen() {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The flag is cleared before rebuilding. A new bitmap starts without the previous frame's
		// pixels.
		if (back == null || back.getWidth() != w || back.getHeight() != h || surface.changed) {
			surface.changed = false;
			back = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			backCanvas = new Canvas(back);
		}
	}

	/** The canvas of the next frame, or null while the view has no size. */
	public Canvas beginDraw() {
		prepareScreen();
		if (backCanvas == null) {
			return null;
		}
		// Origin, clip and blend from the last frame are reset; the pixels are not cleared.
		backCanvas.reset();
		return backCanvas;
	}

	/** Shows the frame drawn since beginDraw. */
	public void endDraw() {
		// Buffers are swapped under frameLock so onDraw never reads a buffer mid-swap. The old
		// front is reused only if it still has the same size.
		synchronized (frameLock) {
			Bitmap shown = front;
			front = back;
			if (shown != null && shown.getWidth() == back.getWidth() && shown.getHeight() == back.getHeight()) {
				back = shown;
			}
			else {
				back = Bitmap.createBitmap(front.getWidth(), front.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// A new Canvas each swap, so its state starts at its defaults.
			backCanvas = new Canvas(back);
		}
		postInvalidate();
	}

	/** Sets up a canvas of an offscreen buffer shown at the application's scale. */
	public Canvas beginFrame(Canvas g) {
		// The base scale must be set before reset, because reset returns the scale to baseScale.
		g.setBaseScale(IApplication.getInstance().getScale());
		g.reset();
		return g;
	}

	public void endFrame(Canvas g) {
		g.reset();
	}

	/** Shows the last frame again. */
	public void refresh() {
		postInvalidate();
	}

	public static void flush() {
		if (instance != null) {
			instance.refresh();
		}
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		synchronized (frameLock) {
			if (front != null) {
				canvas.drawBitmap(front, 0, 0, null);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Marks the surface so the next prepareScreen rebuilds the buffer even at an unchanged
		// size.
		layers.setSize(w, h);
		surface.changed = true;
	}

	// ---------------------------------------------------------------- keys

	/** Keys down or pressed in this frame. */
	public int poll() {
		synchronized (inputLock) {
			// OR-ing in pressed means a key pressed and released within one frame still reads as
			// down.
			return down | pressed;
		}
	}

	/** Whether a key of the mask went down since the frame before. */
	public boolean isPressed(int mask) {
		synchronized (inputLock) {
			return (pressed & mask) != 0;
		}
	}

	public final boolean isKeyPressed(int mask) {
		return isPressed(mask);
	}

	public final boolean wasPressed(int mask) {
		return isPressed(mask);
	}

	/** Whether a key of the mask is held or was pressed in this frame. */
	public boolean isDown(int mask) {
		return (poll() & mask) != 0;
	}

	public final boolean isButtonDown(int mask) {
		return isDown(mask);
	}

	/** Whether a key of the mask was pressed in this frame, or repeats because it is held. */
	public boolean isRepeated(int mask) {
		synchronized (inputLock) {
			return (repeated & mask) != 0;
		}
	}

	public final boolean isHeld(int mask) {
		return isRepeated(mask);
	}

	/** Takes the keys pressed since the last call as this frame's. */
	public void pollInput() {
		synchronized (inputLock) {
			// Moves queued presses to this frame under the lock. Presses arriving afterwards count
			// for the next frame.
			pressed = queued;
			queued = 0;
			// Starts from this frame's presses. A held key adds itself on its 6th, 8th, 10th poll
			// and so on, and its count resets once released.
			repeated = pressed;
			for (int bit = 0; bit < 32; bit++) {
				if ((down & 1 << bit) == 0) {
					heldFrames[bit] = 0;
				}
				else if (++heldFrames[bit] >= REPEAT_DELAY && (heldFrames[bit] - REPEAT_DELAY) % REPEAT_INTERVAL == 0) {
					repeated |= 1 << bit;
				}
			}
			if (pressed != 0) {
				// Any key press hides the text set by showText.
				text = null;
			}
		}
	}

	/** Forgets this frame's pressed keys. */
	public static void clearInput() {
		if (instance != null) {
			synchronized (instance.inputLock) {
				instance.pressed = 0;
				instance.repeated = 0;
			}
		}
	}

	/** Forgets the keys pressed since the last frame. */
	public static void clearQueue() {
		if (instance != null) {
			synchronized (instance.inputLock) {
				instance.queued = 0;
			}
		}
	}

	/** Forgets every key, held ones included. */
	public void resetInput() {
		synchronized (inputLock) {
			queued = 0;
			down = 0;
			pressed = 0;
			repeated = 0;
		}
	}

	public void reset() {
		resetInput();
		text = null;
	}

	/** Takes the key focus. */
	public void init() {
		post(new Runnable() {
			@Override
			public void run() {
				requestFocus();
			}
		});
	}

	/** Forgets the keys of the mask: pressed, queued and held. */
	public void release(int mask) {
		synchronized (inputLock) {
			queued &= ~mask;
			down &= ~mask;
			pressed &= ~mask;
			repeated &= ~mask;
		}
	}

	public void sendKeyPress(int mask) {
		synchronized (inputLock) {
			queued |= mask;
		}
	}

	public void sendKeyDown(int mask) {
		synchronized (inputLock) {
			// Queues only keys not already down, so repeated key-down events for a held key do not
			// queue again.
			queued |= mask & ~down;
			down |= mask;
		}
	}

	public void sendKeyUp(int mask) {
		synchronized (inputLock) {
			// Leaves the queued press, so a key released before the next poll still registers.
			down &= ~mask;
		}
	}

	private static int keyBit(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return 1 << (keyCode - KeyEvent.KEYCODE_0);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return 1 << 10;
		case KeyEvent.KEYCODE_POUND:
			return 1 << 11;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 1 << 16;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 1 << 17;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 1 << 18;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 1 << 19;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 1 << 20;
		case KeyEvent.KEYCODE_SOFT_LEFT:
		case KeyEvent.KEYCODE_MENU:
			return 1 << 21;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return 1 << 22;
		case KeyEvent.KEYCODE_BACK:
			// Back maps to the bit of digit 2.
			return 1 << 2;
		}
		return 0;
	}

	private static boolean inputEnabled() {
		IApplication app = IApplication.getInstance();
		// With no application instance, input counts as enabled.
		return app == null || app.isInputEnabled();
	}

	/** Back asks for the exit confirmation when the top form allows it; else it is the cancel key (2). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FrameBase frames = IApplication.getInstance().getFrameBase();
			if (frames != null && frames.getNextForm() != null && frames.getNextForm().canExit()) {
				frames.requestExit();
				return true;
			}
		}
		int bit = keyBit(keyCode);
		if (bit == 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (inputEnabled()) {
			// The key is consumed even while input is disabled, so it does not reach the system.
			sendKeyDown(bit);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int bit = keyBit(keyCode);
		if (bit == 0) {
			return super.onKeyUp(keyCode, event);
		}
		// Key up is always recorded, even while input is disabled, so held bits cannot stick.
		sendKeyUp(bit);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only a new touch is refused. Moves and releases pass through so layers still see the
			// end of a touch already under way.
			if (!inputEnabled()) {
				return true;
			}
			text = null;
			action = Layer.TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			action = Layer.TOUCH_MOVE;
			break;
		case MotionEvent.ACTION_UP:
			action = Layer.TOUCH_UP;
			break;
		case MotionEvent.ACTION_CANCEL:
			action = Layer.TOUCH_CANCEL;
			break;
		default:
			return true;
		}
		// Pixel coordinates are truncated to whole pixels.
		layers.postTouch(action, (int) event.getX(), (int) event.getY());
		return true;
	}

	// ---------------------------------------------------------------- text and dialogs

	/** Shows a text over the game until the next key press or touch. */
	public void showText(String text) {
		this.text = text;
	}

	/** Draws the text given to showText, if any. */
	public void drawText(Canvas g) {
		String shown = text;
		if (shown == null) {
			return;
		}
		int scale = IApplication.getInstance().getScale();
		int savedScale = g.getScale();
		g.setOrigin(0, 0);
		g.resetClip();
		g.setScale(scale);
		// The overlay covers the whole view in units at the application's scale.
		int w = getWidth() * 100 / scale;
		int h = getHeight() * 100 / scale;
		// Black at alpha 192 of 255 over the game.
		g.setBlend(1, 192, 63);
		g.setColor(0xFF000000);
		g.fillRect(0, 0, w, h);
		g.resetBlend();
		// Text is wrapped inside an 8-unit margin on every side.
		TextBox.drawWrapped(g, shown, 8, 8, w - 16, h - 16, 0xFFFFFFFF, 1);
		// Only the scale is restored. Origin and clip stay reset.
		g.setScale(savedScale);
	}

	/** The soft key labels. */
	public void setTitle(String left, String right) {
		leftTitle = left;
		rightTitle = right;
	}

	public String getTitle(boolean right) {
		return right ? rightTitle : leftTitle;
	}

	public void setAltMode(boolean altMode) {
		this.altMode = altMode;
	}

	public void setEffectFlags(int flags) {
		effectFlags = flags;
	}

	/**
	 * Shows one of the engine's dialogs: Messages.menu opens the options menu. No other dialog is
	 * defined.
	 */
	public static void show(int id) {
		final IApplication app = IApplication.getInstance();
		// Any other id does nothing.
		if (id == Messages.menu) {
			// The menu opens on the application's handler rather than on the caller's thread.
			app.getHandler().post(new Runnable() {
				@Override
				public void run() {
					app.openOptionsMenu();
				}
			});
		}
	}
}
