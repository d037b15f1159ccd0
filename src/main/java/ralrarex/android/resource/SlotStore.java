/*
 * Stores numbered byte records per slot in the activity's private SharedPreferences, one string
 * entry per record. Writes prepend an 8-byte checksum of the payload, scramble the whole buffer
 * and store it as text through Animator.encode; loadSlot reverses these steps and rejects a
 * checksum mismatch. When slot 1 is used and setFileNames has supplied names, records are read
 * from packed resources by file name and writes are skipped. migrateFiles moves the app's private
 * files into the same preferences under their file names.
 */
package ralrarex.android.resource;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import ralrarex.android.resource2.Checksum;
import ralrarex.android.resource2.ChecksumException;
import ralrarex.android.resource2.Hero;
import ralrarex.android.resource2.LongCodec;
import ralrarex.android.resource2.Scrambler;
import ralrarex.android.resource2.StringCodec;
import ralrarex.android.ui.IApplication;

public class SlotStore
{
	private int slot;
	/**
	 * When set, slot 1 becomes read-only and looks up file names in this array by record index.
	 */
	private static String[] fileNames;

	private SlotStore(int slot)
	{
		this.slot = slot;
	}

	private static void writePreference(String key, byte[] data)
	{
		try
		{
			IApplication application = IApplication.instance();
			byte[] bytes = data != null ? data : new byte[0];
			String encoded = Animator.encode(bytes);
			SharedPreferences.Editor editor = application.getPreferences(Context.MODE_PRIVATE).edit();
			editor.putString(key, encoded);
			// A refused commit surfaces as an IOException, rethrown unchecked.
			if (!editor.commit())
			{
				throw new IOException("commit failed");
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public static void saveDefaultSlot(byte[] data)
	{
		// Writes record 1 of slot 0.
		forSlot(0).saveSlot(1, data);
	}

	public static void init()
	{
	}

	public static void setFileNames(String[] names)
	{
		fileNames = names;
	}

	public static boolean migrateFiles() throws IOException
	{
		IApplication application = IApplication.instance();
		SharedPreferences.Editor editor = application.getPreferences(Context.MODE_PRIVATE).edit();
		String[] files = application.fileList();

		for (int index = 0; index < files.length; ++index)
		{
			String file = files[index];
			FileInputStream stream = null;

			byte[] data;
			try
			{
				stream = application.openFileInput(file);
				// The whole file is taken in one read sized by available().
				data = new byte[stream.available()];
				stream.read(data);
			}
			finally
			{
				if (stream != null)
				{
					stream.close();
				}

			}

			String encoded = Animator.encode(data);
			editor.putString(file, encoded);
			if (!editor.commit())
			{
				throw new IOException("commit failed");
			}

			// The file is deleted only after its entry has been committed, so a failed commit
			// leaves it in place.
			application.deleteFile(file);
		}

		return true;
	}

	public static byte[] loadSlotData(int slot, int index)
	{
		SlotStore store = forSlot(slot);
		return store.loadSlot(index);
	}

	private static String slotKey(int slot, int index)
	{
		// Keys are the slot number followed by the index padded to three characters with '0';
		// nextIndex relies on this layout.
		return slot + StringCodec.pad(String.valueOf(index), 3, '0');
	}

	public static void migrate() throws IOException
	{
		migrateFiles();
	}

	public static SlotStore forSlot(int slot)
	{
		return new SlotStore(slot);
	}

	public final void saveSlot(int index, byte[] data)
	{
		if (this.slot != 1 || fileNames == null)
		{
			String key = slotKey(this.slot, index);
			byte[] payload = data;
			data = null;
			// stored layout: 8-byte checksum followed by the payload
			byte[] stored = new byte[payload.length + 8];
			System.arraycopy(LongCodec.toBytes(Checksum.compute(payload), new byte[8]), 0, stored, 0, 8);
			System.arraycopy(payload, 0, stored, 8, payload.length);
			Scrambler.encode(stored);
			writePreference(key, stored);
		}
	}

	public final byte[] loadSlot(int index)
	{
		try
		{
			if (this.slot == 1 && fileNames != null)
			{
				// Appends ".dat" unless the name already ends with it, e.g. "save" becomes
				// "save.dat".
				String name = fileNames[index] + (fileNames[index].endsWith(".dat") ? "" : ".dat");
				return PackedResources.loadResource(name);
			}
			else
			{
				String key = slotKey(this.slot, index);
				byte[] data = null;

				String stored = IApplication.instance().getPreferences(Context.MODE_PRIVATE).getString(key, null);
				if (stored != null)
				{
					data = Animator.decode(stored);
				}

				if (data == null)
				{
					// A missing entry and an entry written by allocateSlot both come back as an
					// empty array and skip the checksum step.
					data = new byte[0];
				}

				if (data.length != 0)
				{
					Scrambler.decode(data);
					// LongCodec reads the checksum from the first 8 bytes, where saveSlot put it,
					// and the remaining bytes are the payload.
					long checksum = LongCodec.fromBytes(data);
					byte[] payload = new byte[data.length - 8];
					System.arraycopy(data, 8, payload, 0, payload.length);
					if (Checksum.compute(payload) != checksum)
					{
						Hero.report("data=" + payload.length + ",crc=" + checksum);
						throw new ChecksumException();
					}

					data = payload;
				}

				return data;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	public final byte[] read(int index)
	{
		return loadSlot(index);
	}

	public final int slotSize(int index)
	{
		if (this.slot != 1 || fileNames == null)
		{
			byte[] data = loadSlot(index);
			if (data != null)
			{
				return data.length;
			}
		}

		// File-backed slot 1 reports 0 here.
		return 0;
	}

	public final int allocateSlot()
	{
		if (this.slot == 1 && fileNames != null)
		{
			return -1;
		}
		else
		{
			int index = this.nextIndex();
			String key = slotKey(this.slot, index);
			// Reserves the index with an empty record, so a later nextIndex call moves past it.
			writePreference(key, new byte[0]);
			return index;
		}
	}

	public final void clearAll() throws IOException
	{
		if (this.slot != 1 || fileNames == null)
		{
			SharedPreferences.Editor editor = IApplication.instance().getPreferences(Context.MODE_PRIVATE).edit();
			// Removes every entry in these preferences, not only this slot's records.
			editor.clear();
			if (!editor.commit())
			{
				throw new IOException("commit failed");
			}
		}
	}

	public final int nextIndex()
	{
		if (this.slot == 1 && fileNames != null)
		{
			return 0;
		}
		else
		{
			Map entries = IApplication.instance().getPreferences(Context.MODE_PRIVATE).getAll();
			int next = 0;
			if (entries.size() > 0)
			{
				Iterator keys = entries.keySet().iterator();

				while (keys.hasNext())
				{
					String key = (String)keys.next();
					// Keys whose first character is this slot's digit are parsed whole and reduced
					// modulo 1000 to their index, e.g. key "2007" gives 7 and next becomes 8; with
					// no such keys the result is 0.
					if (key.charAt(0) == 48 + this.slot)
					{
						int index = Integer.parseInt(key) % 1000;
						if (next <= index)
						{
							next = index + 1;
						}
					}
				}
			}

			return next;
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
