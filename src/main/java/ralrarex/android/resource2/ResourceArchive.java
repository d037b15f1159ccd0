/*
 * Loads a packed archive of named entries, either from a byte array or from a ".dat" file found
 * from a base directory, and serves entry contents by name. load fills parallel arrays of names,
 * offsets, sizes and flags plus one data block. getInputStream and getEntryBytes first try a loose
 * file under basePath and only then fall back to the archive entry, found by a case-insensitive
 * match over candidate paths. Inside the data block each entry is a 4-byte big-endian length
 * followed by its bytes, and offsets point at that length.
 */
package ralrarex.android.resource2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import ralrarex.common.config.PathNormalizer;
import ralrarex.android.resource.AssetLoader;
import ralrarex.android.resource.PackedResources;

/**
 * ResourceArchive ファイルの読み込み管理クラスです。
 * 
 */
public final class ResourceArchive {
	private String basePath;
	private String entryNames[];
	private int offsets[];
	private int sizes[];
	private byte flags[];
	private byte data[];

	/**
	 * ResourceArchive オブジェクトを生成します。
	 * <p>
	 * baseDir が "resource/sample" の場合、"resource/sample.dat"、
	 * "resource/sample/resource/sample.dat" の順に読み込みを試みます。<br>
	 * 
	 * @param baseDir リソースパス
	 */
	public ResourceArchive(String baseDir) throws IOException {
		basePath = baseDir;
		if (!basePath.endsWith("/")) {
			basePath += "/";
		}
		// resource/sample.dat/ -> resource/sample.dat
		String dataName = basePath.substring(0, basePath.length() - 1) + ".dat";
		// For "resource/sample", basePath becomes "resource/sample/", so the candidates are
		// "resource/sample.dat" and then "resource/sample/resource/sample.dat".
		InputStream is = null;
		String targetPath[] = new String[]
			{
				dataName, basePath + dataName
			};
		// The first candidate that opens is loaded and the loop stops. If load throws, the finally
		// block closes the stream and the exception leaves the constructor without trying the next
		// candidate. If nothing opens, the arrays stay null and every lookup returns -1.
		for (int i = 0; i < targetPath.length; i++) {
			is = openStream(targetPath[i]);
			if (is == null) {
				continue;
			}
			try {
				this.load(is);
				break;
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}
	}

	/**
	 * ResourceArchive オブジェクトを生成します。
	 * 
	 * @param entry アーカイブのデータ
	 * @throws java.io.IOException 読み込みに失敗した場合
	 */
	public ResourceArchive(byte[] entry) throws IOException {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(entry);
			// basePath stays null here, so lookups use only the archive entries.
			this.load(is);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					// Nothing to do.
				}
			}
		}
	}

	/**
	 * The layout is three big-endian ints (total size, data size, entry count). Then come the
	 * names, each an int length followed by that many bytes. After them come all offsets, then all
	 * sizes, then one flag byte per entry, then the data block. A short stream raises EOFException
	 * from DataStreams.
	 */
	private void load(InputStream is) throws IOException {
		int totalSize = DataStreams.readInt(is);
		int dataSize = DataStreams.readInt(is);
		int entryCount = DataStreams.readInt(is);
		this.entryNames = new String[entryCount];
		this.offsets = new int[entryCount];
		this.sizes = new int[entryCount];
		this.flags = new byte[entryCount];
		for (int i = 0; i < entryCount; i++) {
			int len = DataStreams.readInt(is);
			byte nameBytes[] = DataStreams.readFully(is, len);
			// Decoded with the platform default charset.
			this.entryNames[i] = new String(nameBytes);
		}
		for (int i = 0; i < entryCount; i++) {
			this.offsets[i] = DataStreams.readInt(is);
		}
		for (int i = 0; i < entryCount; i++) {
			this.sizes[i] = DataStreams.readInt(is);
		}
		this.flags = DataStreams.readFully(is, flags.length);
		this.data = DataStreams.readFully(is, dataSize);
	}

	private int indexOf(String name) {
		if (name == null || this.entryNames == null) {
			return -1;
		}
		// Candidates are tried in order and the first match wins, so an earlier candidate shadows
		// later ones. Within one candidate the lowest index wins.
		String key = PathNormalizer.normalize(name.trim());
		String paths[] = AssetLoader.candidatePaths(key);
		for (int j = 0; j < paths.length; j++) {
			key = paths[j];
			for (int i = 0; i < this.entryNames.length; i++) {
				if (key.equalsIgnoreCase(this.entryNames[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	private InputStream openStream(String name) {
		InputStream is = null;
		name = PathNormalizer.normalize(name);
		try {
			// A leading "/" means a classpath resource. Other names go to AssetLoader. Exceptions
			// are swallowed, so failure looks the same as absence (null).
			if (name.startsWith("/")) {
				is = getClass().getResourceAsStream(name);
			} else {
				is = AssetLoader.openStream(name);
			}
		} catch (Exception e) {
		}
		return is;
	}

	private boolean exists(String name) {
		boolean exists = false;
		name = PathNormalizer.normalize(name);
		if (name.startsWith("/")) {
			InputStream is = null;
			try {
				is = getClass().getResourceAsStream(name);
				// The stream is opened only to test for it and is closed right away.
				exists = (is != null);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			try {
				exists = AssetLoader.exists(name);
			} catch (Exception ignored) {
			}
		}
		return exists;
	}

	/**
	 * リソースファイルを読み込み、InputStreamとして返却します。
	 * 
	 * @param name ファイル名
	 * @return InputStreamを返します。ファイルが無い場合、nullを返します。
	 */
	public final InputStream getInputStream(String name) {
		try {
			InputStream is = null;
			if (basePath != null) {
				is = openStream(basePath + name);
				if (is != null) {
					return is;
				}
			}
			int position = this.indexOf(name);
			if (position == -1) {
				return null;
			}
			// Bytes 00 00 01 00 at the entry's offset give size 256.
			int size = (this.data[this.offsets[position] + 0] & 0xff) << 24 | (this.data[this.offsets[position] + 1] & 0xff) << 16
						| (this.data[this.offsets[position] + 2] & 0xff) << 8 | (this.data[this.offsets[position] + 3] & 0xff) << 0;
			byte entry[] = new byte[size];
			// The copy starts just past the 4-byte length prefix.
			System.arraycopy(this.data, this.offsets[position] + 4, entry, 0, size);
			// Flag bit 0x01 with a positive table size makes this throw. Every other entry is
			// returned as an in-memory stream.
			if ((this.flags[position] & 0x01) != 0 && this.sizes[position] > 0) {
				throw new Exception("JarInflater.getInputStream() 圧縮には対応していません");
			} else {
				is = new ByteArrayInputStream(entry);
			}
			return is;
		} catch (Exception e) {
			// Checked exceptions, and index errors from bad offsets, reach the caller unchecked.
			throw sneakyThrow(e);
		}
	}

	/**
	 * リソースを解放します。
	 */
	public final void release() {
		// After this, basePath is null and indexOf returns -1, so lookups return null or false.
		data = null;
		flags = null;
		sizes = null;
		offsets = null;
		entryNames = null;
		basePath = null;
	}

	/**
	 * Return the basePath
	 */
	public final String getBasePath() {
		return basePath;
	}

	/**
	 * 指定されたリソースが存在するか調べます。
	 * <p>
	 * basePath が設定されている場合はまず basePath 以下のファイルを、
	 * 次にアーカイブ内のエントリを調べます。<br>
	 * 
	 * @param fileName ファイル名
	 * @return trueなら存在します。falseなら存在しません。
	 */
	public final boolean hasEntry(String fileName) {
		// Loose files are checked before archive entries, matching the order in getInputStream.
		if (basePath != null && exists(basePath + fileName)) {
			return true;
		} else {
			return indexOf(fileName) != -1;
		}
	}

	/**
	 * リソースファイルを読み込み、byteの配列データとして返却します。
	 * <p>
	 * basePath が設定されている場合、まず basePath 以下のファイルから読み込みます。<br>
	 * 
	 * @param name ファイル名
	 * @return 読み込んだデータを返します。ファイルが無い場合、nullを返します。
	 */
	public final byte[] getEntryBytes(String name) throws IOException {
		byte data[] = null;
		if (basePath != null) {
			if ((data = PackedResources.loadResource(basePath + name)) != null) {
				return data;
			}
		}
		int size = -1;
		if ((null != basePath) && (null != (data = PackedResources.loadResource(basePath + name)))) {
			size = data.length;
		} else {
			int position = this.indexOf(name);
			// The sizes table only decides whether the entry exists here. The returned bytes come
			// from getInputStream, which uses the in-data length prefix.
			size = position != -1 ? sizes[position] : -1;
		}
		if (size == -1) {
			return null;
		}
		data = null;
		InputStream is = getInputStream(name);
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		try {
			int len;
			while (true) {
				len = is.read(buf);
				if (len < 0) {
					break;
				}
				out.write(buf, 0, len);
			}
			data = out.toByteArray();
		} finally {
			try {
				out.close();
			} catch (Exception ignored) {
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
		return data;
	}

	/**
	 * 検査例外を宣言せずにそのまま送出します。
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
