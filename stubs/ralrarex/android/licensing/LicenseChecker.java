package ralrarex.android.licensing;

import android.content.Context;

/**
 * Stand-in for the store's licence service, which cannot be reached here. Every check completes
 * at once and is refused: state 0 (not licensed) with error code 3, which the caller reports as a
 * failed authentication.
 */
public class LicenseChecker
{
	private int completed;

	public LicenseChecker(Context context)
	{
	}

	public void checkLicense()
	{
		this.completed = 1;
	}

	public int getCompleted()
	{
		return this.completed;
	}

	public int getState()
	{
		return 0;
	}

	public int getErrorCode()
	{
		return 3;
	}

	public String getReason()
	{
		return "licence service stand-in: not licensed";
	}
}
