/*
 * Stores a long in a buffer's first eight slots, most significant byte first, and reads it back.
 */
package ralrarex.android.resource2;

/** Big-endian conversion of a long to and from its first 8 bytes. */
public final class LongCodec
{
	public static byte[] encode(long value, byte[] buffer)
	{
		for (int i = 7; i >= 0; i--)
		{
			buffer[i] = (byte)value;
			value >>>= 8;
		}
		return buffer;
	}

	public static byte[] toBytes(long value, byte[] buffer)
	{
		return encode(value, buffer);
	}

	public static long decode(byte[] bytes)
	{
		long value = 0;
		for (int i = 0; i < 8; i++)
		{
			// Masking with 0xFF keeps a negative byte from sign-extending over the bits already
			// read.
			value = value << 8 | bytes[i] & 0xFF;
		}
		return value;
	}

	public static long fromBytes(byte[] bytes)
	{
		return decode(bytes);
	}
}
