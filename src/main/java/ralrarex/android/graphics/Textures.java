package ralrarex.android.graphics;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import ralrarex.android.resource2.ResourceArchive;

/**
 * The texture archives, by number: archive n is the asset "textures" + n + ".dat".
 */
public final class Textures {

	private static final HashMap<Integer, ResourceArchive> archives = new HashMap<Integer, ResourceArchive>();

	private Textures() {
	}

	/** The archive, loaded on first use. */
	public static synchronized ResourceArchive get(int index) {
		// Synchronized, so two threads never load the same archive twice.
		ResourceArchive archive = archives.get(index);
		if (archive == null) {
			try {
				archive = new ResourceArchive("textures" + index);
			}
			catch (IOException ex) {
				// Nothing is cached on failure, so the next call tries the load again.
				throw new UncheckedIOException(ex);
			}
			archives.put(index, archive);
		}
		return archive;
	}
}
