package ralrarex.android.form;

import java.io.IOException;

import ralrarex.android.core.Scene;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;

/**
 * Base of the game's forms. The frame stack drives a form through init, then update and paint in
 * turn, then dispose after it is closed.
 */
public abstract class Form extends Scene {

	/** The view's key state; set before init. */
	protected DialogHelper keyInput;

	/** The screen in the units forms draw in; set before init. */
	protected DialogHelper.Surface display;

	protected Form(int type) {
		super(type);
	}

	public boolean init() throws IOException {
		return true;
	}

	public boolean update() throws IOException, InterruptedException {
		return true;
	}

	public void paint(Canvas g) {
	}

	@Override
	public boolean dispose() {
		return true;
	}

	public boolean pause() {
		return true;
	}

	/** Whether the exit confirmation may be offered while this form is on top; else Back is cancel. */
	public boolean canExit() {
		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	public boolean isOpaque() {
		return false;
	}

	public boolean isPausable() {
		return false;
	}

	public void onPointer(int pressed, int released) {
	}

	/** Reads the setting whose id is in the key's high 16 bits. */
	public int getOption(int key, int value) {
		// By default key is ignored and value comes back unchanged.
		return value;
	}

	@Override
	public void setOption(int key, int value) {
	}

	public final int getType() {
		return getId();
	}

	@Override
	public final boolean prepare() throws IOException {
		// Both fields are set before init runs, so init and every later call can use them.
		keyInput = DialogHelper.getInstance();
		display = keyInput.getSurface();
		// prepare, work and draw are final; subclasses override init, update and paint instead.
		return init();
	}

	@Override
	public final boolean work() throws IOException, InterruptedException {
		return update();
	}

	@Override
	public final void draw(Canvas g) {
		paint(g);
	}
}
