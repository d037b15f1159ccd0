/*
 * Builds archives in memory with archive() and checks three things: ResourceArchive finds entries
 * by name whatever the letter case, it gives a null stream for an unknown name, and it can open an
 * archive by directory name.
 */
package ralrarex.android.resource2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class ResourceArchiveTest
{
	/** Writes entries in the archive format: header, names, offsets, sizes, flags, then data. */
	static byte[] archive(String[] names, byte[][] entries) throws IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] offsets = new int[names.length];
		DataOutputStream blob = new DataOutputStream(data);
		for (int i = 0; i < names.length; i++)
		{
			// Each offset points at the entry's length prefix inside the data block, not at its
			// bytes. For example, a first entry of n bytes sits at offset 0, and the second sits
			// at 4 + n.
			offsets[i] = data.size();
			blob.writeInt(entries[i].length);
			blob.write(entries[i]);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header: a zero int, the data block's size, then the entry count.
		out.writeInt(0);
		out.writeInt(data.size());
		out.writeInt(names.length);
		for (String name : names)
		{
			out.writeInt(name.getBytes().length);
			out.write(name.getBytes());
		}
		for (int offset : offsets)
		{
			out.writeInt(offset);
		}
		for (byte[] entry : entries)
		{
			out.writeInt(entry.length);
		}
		// One zero byte per entry serves as its flags. The data block follows directly after them.
		out.write(new byte[names.length]);
		out.write(data.toByteArray());
		return bytes.toByteArray();
	}

	@Test
	public void readsEntriesByNameAndNothingForMissingName() throws IOException
	{
		Robolectric.setupActivity(TestApplication.class);
		byte[] job = "1\t剣士".getBytes();
		byte[] map = {0, 2, 0, 3};
		ResourceArchive archive = new ResourceArchive(archive(new String[]{"job.txt", "game.gmap"}, new byte[][]{job, map}));

		assertArrayEquals(map, archive.getEntryBytes("game.gmap"));
		// An upper-case name finds the entry stored as "job.txt".
		assertArrayEquals(job, archive.getEntryBytes("JOB.TXT"));
		assertNull(archive.getInputStream("weapon.txt"));
	}

	@Test
	public void archiveFromBaseDirectoryHasItsEntries() throws IOException
	{
		Robolectric.setupActivity(TestApplication.class);
		ResourceArchive archive = new ResourceArchive("textures2");

		assertTrue(archive.hasEntry("buttoneffect.png"));
	}
}
