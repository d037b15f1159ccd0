package ralrarex.android.resource2;

import android.util.Log;

/** Reports internal errors to the log. */
public final class Hero
{
	public static void report(String message)
	{
		// Logged at error level under the tag "ralrarex".
		Log.e("ralrarex", message);
	}
}
