/*
 * Returns resource bytes by normalized path, either from an in-memory table of names and blobs or
 * from AssetLoader, chosen by the sourceType of a short-lived instance. The constructor sets
 * sourceType 3, which routes loadResource to AssetLoader.loadBytes.
 */
package ralrarex.android.resource;

import ralrarex.android.resource2.ItemList;
import ralrarex.common.config.PathNormalizer;

public final class PackedResources
{
	protected static int storageMode = 0;
	protected static int entryCount = 0;
	private int sourceType;
	private boolean closed;
	private static String basePath = null;
	private static ItemList names = new ItemList();
	private static ItemList blobs = new ItemList();
	private String currentPath = null;

	private PackedResources()
	{
		this.sourceType = 3;
		this.closed = false;
	}

	public static void setBasePath(String path)
	{
		storageMode = 2;
		entryCount = 8;
		basePath = path;
		if (!path.endsWith("/"))
		{
			// Ensures a trailing slash, so "data" becomes "data/".
			basePath = basePath + "/";
		}
	}

	public static byte[] loadResource(String path)
	{
		path = PathNormalizer.normalize(path);
		PackedResources resources = null;

		byte[] data;
		try
		{
			resources = new PackedResources();
			String normalized = PathNormalizer.normalize(path);
			int found;
			if (resources.sourceType == 2)
			{
				String key = PathNormalizer.normalize(normalized);
				found = -1;
				if (resources.sourceType == 2)
				{
					// Only the first entryCount names are compared, and the blob at the same
					// position is returned; no match gives null.
					for (int index = 0; index < entryCount; ++index)
					{
						int comparison = key.compareTo((String)names.items[index]);
						if (comparison == 0)
						{
							found = index;
							break;
						}
					}
				}

				data = found != -1 ? (byte[])blobs.items[found] : null;
				return data;
			}

			if (resources.sourceType != 3)
			{
				data = null;
				return data;
			}

			data = AssetLoader.loadBytes(normalized);
		}
		finally
		{
			if (resources != null)
			{
				resources.currentPath = null;
			}

		}

		return data;
	}
}
