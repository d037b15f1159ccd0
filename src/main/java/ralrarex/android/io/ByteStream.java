package ralrarex.android.io;

import java.io.ByteArrayOutputStream;

/** A growable byte buffer that callers slice into upload chunks. */
public class ByteStream extends ByteArrayOutputStream
{
	public synchronized byte[] subBytes(int offset, int length)
	{
		byte[] part = new byte[length];
		// Reads the raw buffer; offset + length must stay within size() to get written bytes only.
		System.arraycopy(this.buf, offset, part, 0, length);
		return part;
	}
}
