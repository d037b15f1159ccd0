package app.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.battle.Battler;
import app.game.MainGame;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import ralrarex.android.core.FrameBase;
import ralrarex.android.form.Form;
import ralrarex.android.task.Geometry;
import ralrarex.android.ui.DialogHelper;
import ralrarex.common.config.PathNormalizer;
import server.SaveServer;

/**
 * Runs the launcher Activity under Robolectric with the stand-in save server on loopback, and
 * drives it as a player would: waits, keys, taps, dialog answers and screenshots.
 */
public class GameDriver
{
	public final SaveServer server;
	public GameActivity activity;
	private ActivityController<GameActivity> controller;

	public GameDriver(File serverFolder) throws IOException
	{
		// Port 0, then getPort(): the game's host is set to whatever port the server took.
		this.server = new SaveServer(0, serverFolder);
		PathNormalizer.host = "127.0.0.1:" + this.server.getPort();
	}

	/**
	 * Starts the game. With gateCountdown at 0 or more, the saved system data first gets that
	 * count of boots before the next version check, written through the game's own save code.
	 */
	public void launch(int gateCountdown) throws IOException, InterruptedException
	{
		// A second launch ends the running game first; what it saved stays.
		if (this.controller != null)
		{
			end();
		}
		// A fixed ANDROID_ID, so the error data's "dev=" line is known in advance.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Only create() runs here. The save is written before start(), so the boot reads the new
		// countdown.
		this.controller = Robolectric.buildActivity(GameActivity.class).create();
		if (gateCountdown >= 0)
		{
			MainGame game = MainGame.getInstance();
			// Without ready state, reset() first so that there is a config to write into.
			if (!game.isReady())
			{
				game.reset();
			}
			// config.values[5] holds the boots left before the version check.
			game.config.values[5] = gateCountdown;
			game.flush();
		}
		// The rest of the lifecycle, up to a focused window, as the system brings an Activity to
		// the front.
		this.controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		this.activity = this.controller.get();
	}

	/** Lets the game thread run for ms milliseconds while the main thread handles its messages. */
	public void waitMillis(long ms)
	{
		long end = System.currentTimeMillis() + ms;
		do
		{
			// The main looper is idled every 20 ms so that work posted by the game thread runs
			// while it keeps going.
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
		while (System.currentTimeMillis() < end);
		// One last idle, so work posted during the final sleep runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game run until the condition holds, for at most ms milliseconds; true when it held. */
	public boolean waitUntil(BooleanSupplier condition, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before any waiting, so one that already holds returns at once
		// with no frames run.
		while (!condition.getAsBoolean())
		{
			// The deadline is checked only after a false condition, so a wait can run up to about
			// 100 ms past ms.
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			waitMillis(100);
		}
		return true;
	}

	/** The game's screen on top (an Action), else null. */
	public Action top()
	{
		// FrameLimiter holds the process's form stack; its top is the next form to run.
		Object form = FrameLimiter.getInstance().getNextForm();
		return form instanceof Action ? (Action)form : null;
	}

	/** Whether the screen of that state is on top. */
	public boolean isOnTop(int screen)
	{
		Action top = top();
		return top != null && top.screenState == screen;
	}

	/** Lets the game run until the screen is on top, closing the messages (screen 0) that come before it; false when it does not come. */
	public boolean selectUntil(int screen)
	{
		return waitUntil(() -> {
			if (isOnTop(0))
			{
				// 1048576 is SELECT.
				key(1048576);
			}
			return isOnTop(screen);
		}, 60000);
	}

	/**
	 * Presses and releases the keys of a bitmask (2048 #, 65536 left, 131072 up, 262144 right, 524288 down, 1048576 select),
	 * and lets the form on top settle: a message the key queued is over it by then.
	 */
	public void key(int mask)
	{
		// Settles first so that the key reaches a form that takes keys.
		settle();
		DialogHelper.getInstance().sendKeyPress(mask);
		// Four frames for the key to act, then a settle on whatever form it opened.
		frames(4);
		settle();
	}

	/** Presses and releases Android's Back key on the game's view. */
	public void back()
	{
		settle();
		View view = DialogHelper.getInstance();
		// Dispatched on the UI thread, where Android delivers key events.
		this.activity.runOnUiThread(() -> {
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		});
		frames(4);
	}

	/** Touches the game's 240×240 screen at x, y. */
	public void tap(int x, int y)
	{
		settle();
		View view = DialogHelper.getInstance();
		// getScale() is a percentage. With 200 on a 480-wide view, x 120 becomes 120 * 2 + (480 -
		// 480) / 2 = 240.
		int scale = this.activity.getScale();
		float px = x * scale / 100f + (view.getWidth() - 240 * scale / 100f) / 2;
		float py = y * scale / 100f + (view.getHeight() - 240 * scale / 100f) / 2;
		long now = SystemClock.uptimeMillis();
		// Down and up 150 ms apart with two frames between, so the game sees a press and then a
		// release.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		frames(2);
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, px, py, 0));
		frames(4);
	}

	/** Lets the game run n frames, or until the game waits on a dialog's answer (frames stop then). */
	public void frames(int n)
	{
		// Counts from the frame number now. A game waiting on a dialog runs no frames, so that
		// ends the wait too.
		int end = FrameLimiter.getInstance().frameCount + n;
		waitUntil(() -> FrameLimiter.getInstance().frameCount >= end || waitsOnDialog() || this.activity.isFinishing(), 10000);
	}

	/** Whether the game thread is stopped on a dialog that waits for its answer. */
	private boolean waitsOnDialog()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// The game thread is found by name; WAITING alone does not count, a dialog must also
			// be showing.
			if (thread.getName().equals("game") && thread.getState() == Thread.State.WAITING)
			{
				return dialog() != null;
			}
		}
		return false;
	}

	/**
	 * Waits for the map at the bottom of the stack once its buildings have had their first turn
	 * (which in a new game shows the first-use message, 88), closes the messages over it and
	 * settles; false when the map is not left alone.
	 */
	public boolean toMap()
	{
		FrameBase forms = this.activity.getFrameBase();
		// The map has worked alone (its game is set up), or a message is already over it.
		if (!waitUntil(() -> forms.taskCount() > 0 && forms.getForm(0) instanceof GameForm
				&& (forms.taskCount() == 1 ? stepCount(forms.getForm(0)) > 0 : MainGame.isUnlocked(88)), 30000)
				|| !waitUntil(() -> MainGame.isUnlocked(88), 30000))
		{
			return false;
		}
		frames(2);
		boolean alone = closeMessages();
		settle();
		return alone;
	}

	/** Presses select until the map is alone on the stack; false when it is not within the wait. */
	public boolean closeMessages()
	{
		FrameBase forms = this.activity.getFrameBase();
		return waitUntil(() -> {
			if (forms.taskCount() > 1)
			{
				// Select (1048576) is pressed only while a form is over the map.
				key(1048576);
			}
			return forms.taskCount() == 1;
		}, 30000);
	}

	/** Waits until the form on top has worked a few frames in a row (opened and taking keys), or a dialog is up. */
	public void settle()
	{
		waitUntil(() -> {
			Form top = FrameLimiter.getInstance().getNextForm();
			// Eight steps in a row count as settled; an empty stack, a dialog or the game ending
			// also end the wait.
			return top == null || waitsOnDialog() || this.activity.isFinishing() || stepCount(top) >= 8;
		}, 10000);
	}

	private static int stepCount(Form form)
	{
		try
		{
			// stepCount is a private field of Geometry read by reflection; if it is renamed, this
			// throws IllegalStateException.
			Field field = Geometry.class.getDeclaredField("stepCount");
			field.setAccessible(true);
			return field.getInt(form);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The dialog on screen, or null. */
	public Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Robolectric's latest dialog may already be dismissed, hence the isShowing check.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Answers the dialog on screen with its positive (yes) or negative (no) button. */
	public void answer(boolean yes)
	{
		if (!waitUntil(() -> dialog() != null, 10000))
		{
			throw new IllegalStateException("no dialog to answer");
		}
		Dialog answered = dialog();
		((AlertDialog)answered).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> !answered.isShowing(), 10000);
		frames(4);
	}

	/** What the screen shows: the game view, and over it the dialog on screen. */
	public Bitmap screen()
	{
		View view = DialogHelper.getInstance();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		view.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null)
		{
			View decor = dialog.getWindow().getDecorView();
			// The dialog's window is drawn centred over the view's bitmap.
			canvas.translate((bitmap.getWidth() - decor.getWidth()) / 2f, (bitmap.getHeight() - decor.getHeight()) / 2f);
			decor.draw(canvas);
		}
		return bitmap;
	}

	/** Writes what the screen shows once the form on top has settled. */
	public void shot(File file) throws IOException
	{
		settle();
		// Eight more frames after settling, so that what the form started is drawn.
		frames(8);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Drops the party's standing units to 1 health, so that the monsters' next blows fell them. */
	public void hurtParty()
	{
		for (Object unit : MainGame.getInstance().battlers)
		{
			// Units in state 7 are left as they are; only the others drop to 1 health.
			if (((Battler)unit).state != 7)
			{
				((Battler)unit).setHealth(1);
			}
		}
	}

	/** Ends the game and the save server. */
	public void stop() throws InterruptedException
	{
		end();
		this.server.stop();
	}

	/** Ends the game and waits for its thread, so that the next launch in this process starts afresh; what is saved stays. */
	public void end() throws InterruptedException
	{
		// Pause, stop and destroy, in the order the system ends an Activity.
		this.controller.pause().stop().destroy();
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread.getName().equals("game"))
			{
				// A game thread waiting on a dialog's answer stops waiting.
				thread.interrupt();
				// Up to 5 s for each game thread.
				thread.join(5000);
			}
		}
		// The form stack is one per process: the next launch starts with it empty.
		FrameLimiter.getInstance().initialize();
		// So is the map: the next launch starts without it, as a new process does.
		MainGame.getInstance().gameMap = null;
		// And the window sheet, which BootForm loads anew: a boot error shows as a new process shows it.
		MainGame.getInstance().windowSprites = null;
	}
}
