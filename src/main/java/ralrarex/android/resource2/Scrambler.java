package ralrarex.android.resource2;

/**
 * Scrambles stored bytes in place with a position-keyed XOR stream, so that encode and decode are
 * the same operation.
 */
public final class Scrambler
{
	public static void encode(byte[] data)
	{
		int key = 0x2F6B;
		for (int i = 0; i < data.length; i++)
		{
			// The key depends only on position, so a second pass restores the data; int overflow
			// wraps.
			key = key * 1103515245 + 12345;
			data[i] ^= (byte)(key >>> 16);
		}
	}

	public static void decode(byte[] data)
	{
		encode(data);
	}
}
