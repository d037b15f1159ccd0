package ralrarex.android.resource2;

/**
 * String helpers: literal (not regular-expression) splitting, replacing, padding, the {@code <0>}
 * {@code <1>} ... placeholders and byte decoding in the charset DataStreams.writeString encodes with.
 */
public final class StringCodec
{
	/**
	 * Splits on a literal separator. keepEmpty keeps empty fields so that positions stay; trim
	 * strips each field.
	 */
	public static String[] split(String text, String separator, boolean keepEmpty, boolean trim)
	{
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		int start = 0;
		while (true)
		{
			// indexOf matches the separator literally, so "." or "|" need no escaping.
			int end = text.indexOf(separator, start);
			String part = end < 0 ? text.substring(start) : text.substring(start, end);
			if (trim)
			{
				part = part.trim();
			}
			// Trimming comes first, so whitespace-only fields drop too when keepEmpty is false;
			// "a,,b" gives a, "", b with keepEmpty and a, b without.
			if (keepEmpty || part.length() > 0)
			{
				parts.add(part);
			}
			if (end < 0)
			{
				break;
			}
			start = end + separator.length();
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] split(String text, String separator)
	{
		return split(text, separator, true, false);
	}

	/** Splits into lines, dropping a carriage return before each separator. */
	public static String[] splitLines(String text, String separator)
	{
		// Every carriage return is removed first, so "\r\n" lines split like "\n" ones.
		return split(replace(text, "\r", ""), separator, true, false);
	}

	public static int[] splitInts(String text, String separator)
	{
		// Blank text gives an empty array; a blank field between separators still throws
		// NumberFormatException.
		if (text.trim().length() == 0)
		{
			return new int[0];
		}
		String[] parts = split(text, separator, true, true);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
		{
			values[i] = Integer.parseInt(parts[i]);
		}
		return values;
	}

	public static int[] parseInts(String text, String separator)
	{
		return splitInts(text, separator);
	}

	public static String replace(String text, String from, String to)
	{
		return text.replace(from, to);
	}

	/** Puts the tab-separated arguments in place of the {@code <0>}, {@code <1>} ... placeholders. */
	public static String format(String template, String argument)
	{
		String[] arguments = split(argument, "\t");
		for (int i = 0; i < arguments.length; i++)
		{
			// Replaced in order, so an argument containing "<1>" is itself replaced later;
			// "<0>-<1>" with "x\ty" gives "x-y".
			template = replace(template, "<" + i + ">", arguments[i]);
		}
		return template;
	}

	public static String join(String template, String argument)
	{
		return format(template, argument);
	}

	/** Pads on the left with fill up to length characters. */
	public static String pad(String text, int length, char fill)
	{
		StringBuilder builder = new StringBuilder();
		// Text of length or longer comes back unchanged; pad("7", 3, '0') gives "007".
		for (int i = text.length(); i < length; i++)
		{
			builder.append(fill);
		}
		return builder.append(text).toString();
	}

	public static String decode(byte[] bytes)
	{
		// Uses the platform default charset.
		return new String(bytes);
	}
}
