package ralrarex.android.resource2;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.math.vector.Vector3;

/**
 * DataStreams クラスです。
 * 
 */
public final class DataStreams {
	/**
	 * These buffers are static and shared, so concurrent calls on different threads can corrupt
	 * each other's values.
	 */
	private static byte readBuffer[] = new byte[8];

	private static byte shortBuffer[] = new byte[2];

	private static byte intBuffer[] = new byte[4];

	private static byte longBuffer[] = new byte[8];

	/**
	 * OutputStreamに1バイト出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param b 出力するbyteデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeByte(OutputStream os, byte b) throws IOException {
		os.write(b);
	}

	/**
	 * OutputStream に4バイト出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param i 出力するintデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeInt(OutputStream os, int i) throws IOException {
		// The value is written big-endian, most significant byte first; 0x01020304 gives 01 02 03
		// 04.
		byte b[] = intBuffer;
		b[0] = (byte) ((i >> 0x18) & 0xff);
		b[1] = (byte) ((i >> 0x10) & 0xff);
		b[2] = (byte) ((i >> 0x08) & 0xff);
		b[3] = (byte) ((i >> 0x00) & 0xff);
		os.write(b);
	}

	/**
	 * OutputStream に8バイト出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param l 出力するlongデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeLong(OutputStream os, long l) throws IOException {
		os.write(LongCodec.encode(l, longBuffer));
	}

	/**
	 * OutputStream に String オブジェクトを出力します。（int + サイズ分のバイト列）
	 * 
	 * @param os 出力先ストリーム
	 * @param str 出力するstringデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeString(OutputStream os, String str) throws IOException {
		// Strings are encoded with the platform default charset, so the length prefix counts
		// bytes, not characters.
		writeSizedBytes(os, str.getBytes(), true);
	}

	/**
	 * OutputStream に Vector3 オブジェクトを出力します。（float×3）
	 * 
	 * @param os 出力先ストリーム
	 * @param vector 出力するfloat3データ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeVector3(OutputStream os, Vector3 vector) throws IOException {
		writeInt(os, Float.floatToIntBits(vector.x));
		writeInt(os, Float.floatToIntBits(vector.y));
		writeInt(os, Float.floatToIntBits(vector.z));
	}

	/**
	 * OutputStream に 2バイトの数値データを出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param s 出力するshortデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void write(OutputStream os, short s) throws IOException {
		writeShort(os, s);
	}

	public static void write(OutputStream os, int i) throws IOException {
		writeInt(os, i);
	}

	public static void writeShort(OutputStream os, short s) throws IOException {
		byte b[] = shortBuffer;
		b[0] = (byte) ((s >> 8) & 0xff);
		b[1] = (byte) ((s >> 0) & 0xff);
		os.write(b);
	}

	/**
	 * OutputStream に boolean オブジェクトを出力します。（1バイト）
	 * 
	 * @param os 出力先ストリーム
	 * @param value 出力するbooleanデータ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeBoolean(OutputStream os, boolean value) throws IOException {
		os.write(value ? (byte) 1 : (byte) 0);
	}

	/**
	 * OutputStream に byte 配列を出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param data 出力するbyte[]データ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeBytes(OutputStream os, byte data[]) throws IOException {
		// No length prefix is written, so the reader must learn the size some other way.
		writeSizedBytes(os, data, false);
	}

	/**
	 * OutputStream に byte 配列を出力します。withLength が指定されていた場合 int で指定サイズを出力します。
	 * 
	 * @param os 出力先ストリーム
	 * @param data 出力するbyte[]データ
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static void writeSizedBytes(OutputStream os, byte data[], boolean withLength) throws IOException {
		if (withLength) {
			writeInt(os, data.length);
		}
		// An empty array writes nothing after its prefix, so readSizedBytes returns an empty array
		// for length 0.
		if (data.length > 0) {
			os.write(data);
		}
	}

	/**
	 * InputStream から int（4bytes）で指定されたサイズ分のBYTE配列を読み込みます
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static byte[] readSizedBytes(InputStream is) throws IOException {
		return readFully(is, readInt(is));
	}

	/**
	 * InputStream からバイト配列を読み込みます。
	 * 
	 * @param is ストリーム
	 * @param size そこから読みこむデータのサイズ。
	 * @return 読み込んだデータを返します。ストリームにサイズ分のデータが存在しなければ例外発生
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static byte[] readFully(InputStream is, int size) throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// A negative size throws NegativeArraySizeException here, before any read.
		byte buffer[] = new byte[size];
		int len = 0;
		while (len < size) {
			// Each read goes to the start of the buffer and is copied out at once, so the buffer
			// never needs an offset.
			int ret = is.read(buffer, 0, size - len);
			// A stream that ends early leaves the loop and causes the EOFException below,
			// reporting requested and actual counts.
			if (ret < 0) {
				break;
			}
			len += ret;
			if (ret > 0) {
				bs.write(buffer, 0, ret);
			}
		}
		if (len < size) {
			throw new EOFException("request[" + size + "] read[" + len + "]");
		}
		return bs.toByteArray();
	}

	// 指定バッファの先頭に size バイトを読み込みます。
	private static byte[] readFullyInto(InputStream is, byte buffer[], int size) throws IOException {
		int len = 0;
		while (len < size) {
			// The returned array is the caller's buffer, so its contents change on the next call
			// using the same buffer.
			int ret = is.read(buffer, len, size - len);
			if (ret < 0) {
				break;
			}
			len += ret;
		}
		if (len < size) {
			throw new EOFException("request[" + size + "] read[" + len + "]");
		}
		return buffer;
	}

	/**
	 * InputStream からバイト配列として以降のストリームを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static byte[] readToEnd(InputStream is) {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		byte buffer[] = new byte[1024];
		int size;
		try {
			while (true) {
				size = is.read(buffer, 0, buffer.length);
				if (size < 0) {
					break;
				}
				if (size > 0) {
					bs.write(buffer, 0, size);
				}
			}
			return bs.toByteArray();
		} catch (Exception e) {
			// Read failures are thrown unchecked, so callers are not forced to catch IOException.
			throw sneakyThrow(e);
		}
	}

	/**
	 * InputStream から 1バイトのデータを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static byte readByte(InputStream is) throws IOException {
		return readFullyInto(is, readBuffer, 1)[0];
	}

	/**
	 * InputStream から 2バイトのデータを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static short readShort(InputStream is) throws IOException {
		byte buffer[] = readFullyInto(is, readBuffer, 2);
		return (short) ((buffer[0] & 0xff) << 8 | (buffer[1] & 0xff) << 0);
	}

	/**
	 * InputStream から 4バイトのデータを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static int readInt(InputStream is) throws IOException {
		byte buffer[] = readFullyInto(is, readBuffer, 4);
		// Big-endian decode, the inverse of writeInt: 00 00 01 00 gives 256.
		return (buffer[0] & 0xff) << 0x18 | (buffer[1] & 0xff) << 0x10 | (buffer[2] & 0xff) << 0x08 | (buffer[3] & 0xff) << 0x00;
	}

	/**
	 * InputStream から 8バイトのデータを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static long readLong(InputStream is) throws IOException {
		return LongCodec.decode(readFullyInto(is, readBuffer, 8));
	}

	/**
	 * boolean値を1バイトのデータとして読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static boolean readBoolean(InputStream is) throws IOException {
		// Only the value 1 reads as true; any other byte reads as false.
		return readFullyInto(is, readBuffer, 1)[0] == 1;
	}

	/**
	 * Vector3 値を読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static Vector3 readVector3(InputStream is) throws IOException {
		Vector3 vector = new Vector3();
		// The x, y, z order must match writeVector3; each float travels as its raw IEEE 754 bits.
		vector.x = Float.intBitsToFloat(readInt(is));
		vector.y = Float.intBitsToFloat(readInt(is));
		vector.z = Float.intBitsToFloat(readInt(is));
		return vector;
	}

	/**
	 * Stringオブジェクトを読み込みます。
	 * 
	 * @param is ストリーム
	 * @return 読み込んだデータを返します。
	 * @throws java.io.IOException I/O例外を通知します。
	 */
	public static String readString(InputStream is) throws IOException {
		return StringCodec.decode(readSizedBytes(is));
	}

	/**
	 * 検査例外を宣言せずにそのまま送出します。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
