package ralrarex.android.resource;

import java.util.Base64;

/** Text encoding of stored bytes for the preferences file. */
public final class Animator
{
	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text)
	{
		// Throws IllegalArgumentException when text is not valid Base64.
		return Base64.getDecoder().decode(text);
	}
}
