package ralrarex.android.util;

import java.io.IOException;

import ralrarex.android.resource2.ResourceArchive;
import ralrarex.android.resource2.StringCodec;

/** Reads the text tables of a resource archive. */
public final class TextUtil
{
	/** The lines of an archive entry, without carriage returns and without empty lines. */
	public static String[] readLines(ResourceArchive archive, String name) throws IOException
	{
		// new String(bytes) decodes with the platform's default charset; carriage returns go
		// first, so that CRLF lines split on \n alone.
		return StringCodec.split(StringCodec.replace(new String(archive.getEntryBytes(name)), "\r", ""), "\n", false, false);
	}

	/** Splits on a literal separator, keeping empty fields. */
	public static String[] split(String text, String separator)
	{
		return StringCodec.split(text, separator, true, false);
	}
}
