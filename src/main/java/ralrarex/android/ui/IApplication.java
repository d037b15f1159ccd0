package ralrarex.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The game's Activity. The engine reaches it statically through instance() or getInstance().
 */
public abstract class IApplication extends Activity
{
	private static IApplication current;
	private Handler handler;
	private volatile boolean terminated;
	private volatile boolean foreground;
	private volatile boolean inputEnabled = true;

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
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		current = this;
		this.handler = new Handler(Looper.getMainLooper());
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
		this.foreground = false;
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
