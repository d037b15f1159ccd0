/*
 * Reads asset bytes from the application's AssetManager, trying density and platform variants of a
 * path in order of preference. The density bucket and locale are computed lazily the first time
 * country is null, and candidatePaths builds the ordered list that openFirstCandidate walks until
 * one opens. loadBytes can then verify the bytes against the checksum table and descrambles them
 * once setChecksums has been called; exists only probes, and openStream wraps the loaded bytes.
 */
package ralrarex.android.resource;

import android.content.res.AssetManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

import ralrarex.android.resource2.Checksum;
import ralrarex.android.resource2.ChecksumException;
import ralrarex.android.resource2.DataStreams;
import ralrarex.android.resource2.Language;
import ralrarex.android.resource2.Scrambler;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.IApplication;
import ralrarex.common.config.PathNormalizer;

public final class AssetLoader
{
	protected static String language;
	protected static String country;
	protected static int densityIndex;
	/**
	 * Flat array of pairs: even slots hold the checksum of a requested path, odd slots the
	 * checksum its bytes must match.
	 */
	private static long[] checksums;
	/**
	 * Set by setChecksums even when it passes null, so descrambling can be on while verification
	 * is off.
	 */
	private static boolean checksumsSet;
	protected static final String[] densityDirs = new String[] {
		"drawable-ldpi",
		"drawable-mdpi",
		"drawable-hdpi",
		"drawable-xhdpi"
	};

	private static InputStream openAsset(AssetManager manager, String path)
	{
		InputStream stream = null;

		try
		{
			String normalized = PathNormalizer.normalize(path);
			stream = manager.open(normalized);
			return stream;
		}
		catch (Exception e)
		{
			// Yields null on any failure, since stream is still null until open succeeds.
			return stream;
		}
	}

	public static InputStream openStream(String path)
	{
		byte[] data = loadBytes(path);
		return data == null ? null : new ByteArrayInputStream(data);
	}

	private static void initEnvironment()
	{
		IApplication application = IApplication.instance();
		DisplayMetrics metrics = new DisplayMetrics();
		application.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// dpi is 160 times density rounded, e.g. density 1.5 gives 240 and index 2; values from
		// 180 to 189 match no branch and leave the previous index in place.
		int dpi = (int)(160.0F * metrics.density + 0.5F);
		if (dpi >= 0 && dpi < 140)
		{
			densityIndex = 0;
		}
		else if (140 <= dpi && dpi < 180)
		{
			densityIndex = 1;
		}
		else if (190 <= dpi && dpi < 250)
		{
			densityIndex = 2;
		}
		else if (250 <= dpi)
		{
			densityIndex = 3;
		}

		Locale locale = Locale.getDefault();
		language = locale.getLanguage().toLowerCase();
		country = locale.getCountry().toLowerCase();
	}

	public static void setChecksums(long[] values)
	{
		checksums = values;
		checksumsSet = true;
	}

	public static String[] candidatePaths(String path)
	{
		if (country == null)
		{
			initEnvironment();
		}

		String normalized = PathNormalizer.normalize(path);
		String[] parts = StringCodec.split(normalized, "/", true, false);
		String fileName = parts[parts.length - 1];
		String directory = "";

		int count;
		for (count = 0; count < parts.length - 1; ++count)
		{
			directory = directory + parts[count] + "/";
		}

		count = 0;
		// Example: for "img/a.png" with densityIndex 1 the order is mdpi, hdpi, xhdpi, then ldpi,
		// each with the platform subfolder first and then plain, and finally img/<platform
		// dir>/a.png and img/a.png. The two loops visit all four density folders once, so all ten
		// slots are filled.
		String[] paths = new String[densityDirs.length * 2 + 2];

		int dir;
		for (dir = densityIndex; dir < densityDirs.length; ++dir)
		{
			paths[count++] = directory + densityDirs[dir] + "/" + Language.platformDir() + "/" + fileName;
			paths[count++] = directory + densityDirs[dir] + "/" + fileName;
		}

		for (dir = densityIndex - 1; dir >= 0; --dir)
		{
			paths[count++] = directory + densityDirs[dir] + "/" + Language.platformDir() + "/" + fileName;
			paths[count++] = directory + densityDirs[dir] + "/" + fileName;
		}

		paths[count++] = directory + Language.platformDir() + "/" + fileName;
		paths[count++] = directory + fileName;
		return paths;
	}

	public static byte[] loadBytes(String path)
	{
		try
		{
			byte[] data = null;
			if (country == null)
			{
				initEnvironment();
			}

			InputStream stream = null;

			try
			{
				stream = openFirstCandidate(path);
				if (stream == null)
				{
					return data;
				}

				data = DataStreams.readToEnd(stream);
				if (checksums != null)
				{
					// checksums holds pairs of (path checksum, data checksum)
					long pathChecksum = Checksum.compute(path.getBytes());
					boolean verified = false;

					for (int index = 0; index < checksums.length; index += 2)
					{
						if (checksums[index + 0] == pathChecksum)
						{
							long dataChecksum = Checksum.compute(data);
							if (dataChecksum == checksums[index + 1])
							{
								verified = true;
							}
							// Only the first entry whose path checksum matches is considered.
							break;
						}
					}

					if (!verified)
					{
						throw new ChecksumException();
					}
				}

				if (checksumsSet)
				{
					Scrambler.decode(data);
				}
				return data;
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public static boolean exists(String path)
	{
		InputStream stream = null;
		if (country == null)
		{
			initEnvironment();
		}

		try
		{
			stream = openFirstCandidate(path);
			return stream != null;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	private static InputStream openFirstCandidate(String path)
	{
		AssetManager assets = IApplication.instance().getAssets();
		String normalized = PathNormalizer.normalize(path);
		String[] paths = candidatePaths(normalized);

		for (int index = 0; index < paths.length; ++index)
		{
			InputStream stream = openAsset(assets, paths[index]);
			if (stream != null)
			{
				return stream;
			}
		}

		return null;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked at runtime, so the original throwable propagates unchanged;
		// the RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
