package ralrarex.android.io;

import java.io.IOException;

import ralrarex.android.resource.HttpRequester;

/** A failed server exchange; its detail is the last request's error code and URL. */
public class NetException extends IOException
{
	public static String getDetail()
	{
		// Static, so it describes the most recent request, not this exception.
		return HttpRequester.getErrorCode() + "," + HttpRequester.getLastUrl();
	}
}
