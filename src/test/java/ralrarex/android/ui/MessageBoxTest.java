/*
 * Checks that MessageBox.show(), called on a worker thread, returns the code of the button pressed
 * in its dialog, while the test thread pumps Robolectric's main looper so the dialog appears and
 * its click is delivered.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	/** Shows a yes/no box on a game thread, presses the button, and returns what show() gave. */
	private static int answer(int button) throws InterruptedException {
		// Clearing the shadow's record keeps getLatestAlertDialog from returning a dialog left by
		// an earlier call.
		ShadowAlertDialog.reset();
		final MessageBox box = new MessageBox(3, "确认");
		box.setMessage("?");
		final AtomicInteger result = new AtomicInteger(-1);
		Thread game = new Thread(new Runnable() {
			@Override
			public void run() {
				result.set(box.show());
			}
		});
		game.start();
		AlertDialog dialog = null;
		// Up to 500 polls 10 ms apart, about 5 s, idling the main looper each time so the dialog
		// that show() posts can appear.
		for (int i = 0; i < 500 && dialog == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// If show() has not returned within 5 s, result stays -1 and the caller's assertion fails.
		game.join(5000);
		return result.get();
	}

	@Test
	public void yesAndNoReachTheCaller() throws InterruptedException {
		Robolectric.setupActivity(TestApplication.class);
		assertEquals(4, answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(8, answer(AlertDialog.BUTTON_NEGATIVE));
	}
}
