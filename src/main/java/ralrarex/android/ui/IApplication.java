package ralrarex.android.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import ralrarex.android.core.FrameBase;
import ralrarex.android.form.Form;

/**
 * The game's Activity. The engine reaches it statically through instance() or getInstance().
 */
public abstract class IApplication extends Activity
{
	/**
	 * Set by onCreate. It is null before the first Activity is created, and a later Activity
	 * replaces it.
	 */
	private static IApplication current;
	private Handler handler;
	private volatile boolean terminated;
	private volatile boolean foreground;
	private volatile boolean inputEnabled = true;
	private FrameBase frameBase;
	private int defaultOrientation;

	public static IApplication instance()
	{
		return current;
	}

	public static IApplication getInstance()
	{
		return current;
	}

	/** Sleeps the calling thread for the given milliseconds. */
	public static void waitFor(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt flag set so the caller can still see it. The sleep may end
			// early.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		// Set before the content view is built, so code run from here on can reach the Activity
		// through instance().
		current = this;
		// Bound to the main looper, so posted work runs on the UI thread whichever thread posts
		// it.
		this.handler = new Handler(Looper.getMainLooper());
		this.defaultOrientation = getRequestedOrientation();
		setContentView(new DialogHelper(this));
	}

	/** Starts the game thread once the subclass's onCreate is done. */
	@Override
	protected void onPostCreate(Bundle state)
	{
		super.onPostCreate(state);
		final FrameBase frames = createFrameBase();
		// With no frame base, or one already started by an earlier call, no second game thread
		// starts.
		if (frames == null || this.frameBase != null)
		{
			return;
		}
		this.frameBase = frames;
		Thread game = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				frames.initialize();
				frames.push(null, firstForm());
				// Runs frames until the Activity is destroyed or finishing, then the thread ends.
				while (!isTerminated())
				{
					frames.runFrame();
				}
			}
		}, "game");
		game.start();
	}

	/** The form stack the game thread runs; none by default, so no game thread starts. */
	protected FrameBase createFrameBase()
	{
		return null;
	}

	/** The form the game thread starts with. */
	protected Form firstForm()
	{
		return null;
	}

	public FrameBase getFrameBase()
	{
		return this.frameBase;
	}

	/** Device pixels per 100 units of the game's 240-unit screen (its shorter side), in percent. */
	public int getScale()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 720x1280 screen gives 720 * 100 / 240 = 300.
		return Math.min(metrics.widthPixels, metrics.heightPixels) * 100 / 240;
	}

	/** Requests a screen orientation (ActivityInfo.SCREEN_ORIENTATION_*; -1 unspecified). */
	public void setOrientation(final int orientation)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setRequestedOrientation(orientation);
			}
		});
	}

	/** The screen's current orientation (Configuration.ORIENTATION_*). */
	public int getOrientation()
	{
		return getResources().getConfiguration().orientation;
	}

	/** The orientation a fixed screen keeps: the one requested when the Activity was created, else the current one. */
	public int getDefaultOrientation()
	{
		// LOCKED keeps whatever orientation the screen has at that moment.
		return this.defaultOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ? this.defaultOrientation : ActivityInfo.SCREEN_ORIENTATION_LOCKED;
	}

	/** Gives other threads, such as a loader just started, the processor for a moment. */
	public void pause()
	{
		Thread.yield();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		this.foreground = true;
	}

	@Override
	protected void onPause()
	{
		// Cleared before the layers are suspended, so isActive is false from this point on.
		this.foreground = false;
		DialogHelper view = DialogHelper.getInstance();
		if (view != null)
		{
			view.getLayerManager().suspend();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		this.terminated = true;
		super.onDestroy();
	}

	public boolean isTerminated()
	{
		// Finishing counts too, so the game loop can stop before onDestroy arrives.
		return this.terminated || this.isFinishing();
	}

	public boolean isForeground()
	{
		return this.foreground;
	}

	public boolean isActive()
	{
		return this.foreground && !this.terminated;
	}

	public void setInputEnabled(boolean enabled)
	{
		this.inputEnabled = enabled;
	}

	public boolean isInputEnabled()
	{
		return this.inputEnabled;
	}

	public Handler getHandler()
	{
		return this.handler;
	}
}
