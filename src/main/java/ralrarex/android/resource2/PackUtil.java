package ralrarex.android.resource2;

/** Packs two values into one id and splits an int key into its high and low 16 bits. */
public final class PackUtil
{
	public static short[] unpack(int key)
	{
		// 0x00030005 gives {3, 5}; a half of 0xFFFF comes back as -1.
		return new short[]{(short)(key >>> 16), (short)key};
	}

	public static long pack(int high, int low)
	{
		// Masking low keeps a negative value from filling the high 32 bits.
		return (long)high << 32 | low & 0xFFFFFFFFL;
	}
}
