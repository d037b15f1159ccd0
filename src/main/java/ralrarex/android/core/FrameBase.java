package ralrarex.android.core;

import java.io.IOException;

import ralrarex.android.form.Form;
import ralrarex.android.task.Panel;

/**
 * The form stack plus the game loop's hooks: the game thread calls initialize once, then
 * updateScene and waitFrame for every frame.
 */
public abstract class FrameBase extends Panel {

	protected FrameBase() {
	}

	/** Starts the loop with an empty stack. */
	public void initialize() {
		// Clearing the stack and all three flags lets a restarted loop begin without old forms or
		// a pending exit.
		children.clear();
		exitRequested = false;
		quitting = false;
		stopped = false;
	}

	/** Runs one scheduler step of the stack. */
	protected void updateScene() {
		try {
			tick();
		}
		catch (IOException ex) {
			// An I/O failure is only printed, and the loop goes on to the next frame.
			ex.printStackTrace();
		}
		catch (InterruptedException ex) {
			// Restores the interrupt flag that catching cleared, so the game thread still sees it.
			Thread.currentThread().interrupt();
		}
	}

	protected void waitFrame() {
		Thread.yield();
	}

	/** One frame of the game loop. */
	public final void runFrame() {
		// The step runs before the yield, so a frame's work is done first.
		updateScene();
		waitFrame();
	}

	public final boolean push(Form after, Form form) {
		return insertAfter(after, form);
	}

	public final boolean switchTo(Form form) {
		return replaceWith(form);
	}

	public final boolean pump() throws IOException, InterruptedException {
		return tick();
	}

	public final boolean closeCurrent() {
		return pop();
	}

	public final boolean finish() {
		return pop();
	}

	/** The form being worked or drawn, else the top one. */
	public final Form getCurrentForm() {
		// Every task on the stack must be a Form, or this cast throws.
		return (Form) activeTask();
	}

	public final Form getCurrent() {
		return getCurrentForm();
	}

	public final Scene currentScene() {
		return getCurrentForm();
	}

	public final Form getCurrentScreen() {
		return getCurrentForm();
	}

	public final Form getScreen() {
		return getCurrentForm();
	}

	/** The top form; it differs from getCurrentForm while a lower form is drawn. */
	public final Form getNextForm() {
		return (Form) currentTask();
	}

	/** The form at the given index; 0 is the bottom. */
	public final Form getForm(int index) {
		return (Form) taskAt(index);
	}

	/** Draws every form on the next frame, not only the top one. */
	public final void refresh() {
		requestRedraw();
	}

	public final void refreshAll() {
		requestForceRedraw();
	}
}
