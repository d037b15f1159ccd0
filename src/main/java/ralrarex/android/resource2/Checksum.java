package ralrarex.android.resource2;

import java.util.zip.CRC32;

/** The checksum that saved records and packed assets are verified with. */
public final class Checksum
{
	public static long compute(byte[] data)
	{
		CRC32 crc = new CRC32();
		crc.update(data, 0, data.length);
		// The CRC32 value, 0 to 2^32 - 1, fits a long without a sign.
		return crc.getValue();
	}
}
