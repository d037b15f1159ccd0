/*
 * Drives a FrameBase by hand, one pump at a time, with forms that log each lifecycle call. The
 * tests check the order of init, update, paint and dispose, first for a pushed form and then for
 * one replaced through switchTo. start builds a Robolectric activity with focus and a 240 by 320
 * view. It also adds a layer that draws the frames, so paint calls reach the forms only through
 * that layer while pumping.
 */
package ralrarex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ralrarex.android.form.Form;
import ralrarex.android.layer.Layer;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class FrameBaseTest {

	/**
	 * Shared log of "name.method" entries. It starts empty for each test because JUnit 4 creates a
	 * new test instance per test method.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Form that only logs: each override appends its own name and method and reports success.
	 */
	private class Step extends Form {
		private final String name;

		Step(String name) {
			super(4);
			this.name = name;
		}

		@Override
		public boolean init() {
			calls.add(name + ".init");
			return true;
		}

		@Override
		public boolean update() {
			calls.add(name + ".update");
			return true;
		}

		@Override
		public void paint(Canvas g) {
			calls.add(name + ".paint");
		}

		@Override
		public boolean dispose() {
			calls.add(name + ".dispose");
			return true;
		}
	}

	/** An activity with focus and a view of a size, whose board layer draws the forms. */
	private FrameBase start() {
		ActivityController<TestApplication> controller = Robolectric.buildActivity(TestApplication.class).setup();
		controller.windowFocusChanged(true);
		DialogHelper view = DialogHelper.getInstance();
		view.layout(0, 0, 240, 320);
		final FrameBase frames = new FrameBase() {
		};
		// The layer's paint forwards to frames.draw. This is the only path by which Step.paint is
		// reached.
		view.getLayerManager().addLayer(new Layer() {
			@Override
			public void paint(Canvas g) {
				frames.draw(g);
			}
		});
		frames.initialize();
		return frames;
	}

	@Test
	public void pushedFormIsInitializedUpdatedPaintedAndDisposed() throws Exception {
		FrameBase frames = start();
		Step form = new Step("a");
		frames.push(null, form);
		// Over these three pumps the log gains a.init, a.update and a.paint once each, as the
		// final check requires.
		for (int i = 0; i < 3; i++) {
			frames.pump();
		}
		assertSame(form, frames.getCurrentForm());
		// After close, one more pump disposes the form and removes it, leaving no tasks.
		form.close();
		frames.pump();

		assertEquals(List.of("a.init", "a.update", "a.paint", "a.dispose"), calls);
		assertEquals(0, frames.taskCount());
	}

	@Test
	public void switchToReplacesTheForm() throws Exception {
		FrameBase frames = start();
		Step first = new Step("a");
		frames.push(null, first);
		// This single pump only initializes a. After switchTo, a is disposed without ever being
		// updated or painted.
		frames.pump();
		Step second = new Step("b");
		frames.switchTo(second);
		for (int i = 0; i < 4; i++) {
			frames.pump();
		}

		assertEquals(List.of("a.init", "a.dispose", "b.init", "b.update", "b.paint"), calls);
		// switchTo replaces the form in place: the count stays 1 and index 0 now holds the second
		// form.
		assertEquals(1, frames.taskCount());
		assertSame(second, frames.getForm(0));
	}
}
