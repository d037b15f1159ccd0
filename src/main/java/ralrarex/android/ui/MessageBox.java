package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.concurrent.CountDownLatch;

/**
 * A message dialog. Types 0 to 2 have an OK button, 3 yes and no, 4 yes, no and cancel. The
 * answer is 1 for OK, 2 cancel, 4 yes, 8 no; backing out answers cancel, or no without a cancel
 * button, or OK without either.
 */
public class MessageBox {

	private final int type;
	private final String title;
	private String message = "";
	/**
	 * Written on the UI thread and read by the thread waiting in show.
	 */
	private volatile int answer;
	/** The dialog open() showed last, and what it says. */
	private static volatile AlertDialog opened;
	private static String openedTitle;
	private static String openedMessage;

	public MessageBox(int type, String title) {
		this.type = type;
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/** Sets the message shown by open or show. */
	public void show(String message) {
		setMessage(message);
	}

	/** Shows the dialog and waits on the calling thread for the answer. */
	public int show() {
		// Must not be called on the UI thread. The dialog is built there, so the wait would never
		// end.
		final CountDownLatch answered = new CountDownLatch(1);
		post(answered);
		try {
			answered.await();
		}
		catch (InterruptedException ex) {
			// An interrupt ends the wait early, and the answer is then 0 or whatever was answered
			// last.
			Thread.currentThread().interrupt();
		}
		return answer;
	}

	/** Shows the dialog without waiting; a dialog with the same title and text already shown stays the one shown. */
	public void open() {
		// String.valueOf makes a null title or message comparable too.
		if (opened != null && opened.isShowing() && String.valueOf(title).equals(openedTitle) && String.valueOf(message).equals(openedMessage)) {
			return;
		}
		// Recorded before the post, but opened is set only once the dialog shows. Two opens made
		// before then both show a dialog.
		openedTitle = String.valueOf(title);
		openedMessage = String.valueOf(message);
		post(null);
	}

	private void post(final CountDownLatch answered) {
		final IApplication app = IApplication.getInstance();
		app.getHandler().post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(app).setTitle(title).setMessage(message);
				if (type == 3 || type == 4) {
					builder.setPositiveButton(android.R.string.yes, listener(4, answered));
					builder.setNegativeButton(android.R.string.no, listener(8, answered));
					if (type == 4) {
						builder.setNeutralButton(android.R.string.cancel, listener(2, answered));
					}
				}
				else {
					builder.setPositiveButton(android.R.string.ok, listener(1, answered));
				}
				final int backed = type == 4 ? 2 : type == 3 ? 8 : 1;
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						answer(backed, answered);
					}
				});
				// The number, * and # keys, which the dialog does not use, go on to the game.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						DialogHelper view = DialogHelper.getInstance();
						boolean phoneKey = keyCode == KeyEvent.KEYCODE_POUND || keyCode == KeyEvent.KEYCODE_STAR || keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
						// Every other key returns false and is left to the dialog.
						return phoneKey && view != null && view.dispatchKeyEvent(event);
					}
				});
				AlertDialog shown = builder.show();
				// Only dialogs that nobody waits on are kept for the duplicate check in open.
				if (answered == null) {
					opened = shown;
				}
			}
		});
	}

	private DialogInterface.OnClickListener listener(final int value, final CountDownLatch answered) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				answer(value, answered);
			}
		};
	}

	private void answer(int value, CountDownLatch answered) {
		answer = value;
		// open passes no latch, so its answer is only recorded.
		if (answered != null) {
			answered.countDown();
		}
	}
}
