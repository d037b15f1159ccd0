package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.resource2.DataStreams;

/**
 * One saved game record. The record is a run of sections, one per table given to the constructor
 * and in that order; a table is the section's array of current values, and its type sets how each
 * entry is stored (int[] as int, long[] as long, String[] as string). The first int, long and
 * String sections are ints, numbers and texts.
 */
public class SaveData
{
	public int[] ints;
	public long[] numbers;
	public String[] texts;
	private final Object[] sections;

	public SaveData(Object first, Object second, Object third, Object fourth, Object fifth)
	{
		this.sections = new Object[]{first, second, third, fourth, fifth};
		// Walks backwards, so the earliest section of each type is the one left in ints, numbers
		// or texts.
		for (int i = this.sections.length - 1; i >= 0; i--)
		{
			Object section = this.sections[i];
			if (section instanceof int[])
			{
				this.ints = (int[])section;
			}
			else if (section instanceof long[])
			{
				this.numbers = (long[])section;
			}
			else if (section instanceof String[])
			{
				this.texts = (String[])section;
			}
		}
	}

	/** Reads a record into the tables, which are filled in place. */
	public void load(byte[] record) throws IOException
	{
		load(new ByteArrayInputStream(record));
	}

	/** Reads a record from the stream, which is left just after it. */
	public void load(InputStream in) throws IOException
	{
		for (Object section : this.sections)
		{
			// Entries past the stored count keep their values. A count above the table's length
			// throws ArrayIndexOutOfBoundsException.
			int count = DataStreams.readInt(in);
			for (int i = 0; i < count; i++)
			{
				// Anything that is not int[] or long[] is read as String[].
				if (section instanceof int[])
				{
					((int[])section)[i] = DataStreams.readInt(in);
				}
				else if (section instanceof long[])
				{
					((long[])section)[i] = DataStreams.readLong(in);
				}
				else
				{
					((String[])section)[i] = DataStreams.readString(in);
				}
			}
		}
	}

	/** Writes the tables as a record that load reads back. */
	public byte[] save() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object section : this.sections)
		{
			// Each section starts with its entry count, which load reads back.
			int count = java.lang.reflect.Array.getLength(section);
			DataStreams.writeInt(out, count);
			for (int i = 0; i < count; i++)
			{
				if (section instanceof int[])
				{
					DataStreams.writeInt(out, ((int[])section)[i]);
				}
				else if (section instanceof long[])
				{
					DataStreams.writeLong(out, ((long[])section)[i]);
				}
				else
				{
					String text = ((String[])section)[i];
					// A null text is saved as the empty string, so it loads back as empty rather
					// than null.
					DataStreams.writeString(out, text != null ? text : "");
				}
			}
		}
		return out.toByteArray();
	}
}
