import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs each folder of the data folder into one ResourceArchive asset, folder.dat,
 * holding the folder's files as entries. A text map "name.gmap.txt" (whitespace-separated
 * numbers) becomes the entry "name.gmap" of big-endian 16-bit values; the file "_" becomes the
 * entry with the empty name.
 * <p>
 * A folder holding frames.txt is packed as a SpriteSheet (see ralrarex.android.ui.SpriteSheet)
 * instead: its images are 0.png, 1.png, ... in that order, and frames.txt holds one frame a line,
 * its cells separated by ";", each cell 7 whitespace-separated numbers per part (image, source x,
 * y, width, height, offset x, y).
 * Run: java build/Pack.java src/main/data target/assets
 */
public class Pack
{
	public static void main(String[] args) throws IOException
	{
		File out = new File(args[1]);
		out.mkdirs();
		File[] folders = new File(args[0]).listFiles(File::isDirectory);
		// Folders are sorted because listFiles returns them in no set order, so the assets come
		// out the same on every run.
		Arrays.sort(folders);
		for (File folder : folders)
		{
			boolean sheet = new File(folder, "frames.txt").isFile();
			Files.write(new File(out, folder.getName() + ".dat").toPath(), sheet ? sheet(folder) : archive(folder));
		}
	}

	static byte[] archive(File folder) throws IOException
	{
		File[] files = folder.listFiles(File::isFile);
		// Entries are sorted by file name, so their order in the archive does not depend on the
		// file system.
		Arrays.sort(files);
		String[] names = new String[files.length];
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream blob = new DataOutputStream(data);
		int[] offsets = new int[files.length];
		int[] sizes = new int[files.length];
		for (int i = 0; i < files.length; i++)
		{
			byte[] entry = Files.readAllBytes(files[i].toPath());
			names[i] = files[i].getName();
			if (names[i].endsWith(".gmap.txt"))
			{
				// This drops the 4 characters of ".txt", so "town.gmap.txt" is stored as the entry
				// "town.gmap".
				names[i] = names[i].substring(0, names[i].length() - 4);
				entry = shorts(new String(entry, "UTF-8"));
			}
			else if (names[i].equals("_"))
			{
				names[i] = "";
			}
			// Offsets count from the start of the data block and point at the entry's 4-byte
			// length, not at its bytes. For example, a first entry of 10 bytes has offset 0 and
			// the next one has offset 14.
			offsets[i] = data.size();
			sizes[i] = entry.length;
			blob.writeInt(entry.length);
			blob.write(entry);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream header = new DataOutputStream(bytes);
		// The header holds an int 0, then the size of the data block, then the entry count. The
		// names, offsets and sizes follow in that order.
		header.writeInt(0);
		header.writeInt(data.size());
		header.writeInt(files.length);
		for (String name : names)
		{
			byte[] encoded = name.getBytes("UTF-8");
			header.writeInt(encoded.length);
			header.write(encoded);
		}
		for (int offset : offsets)
		{
			header.writeInt(offset);
		}
		for (int size : sizes)
		{
			header.writeInt(size);
		}
		// One zero byte per entry comes between the sizes and the data block.
		header.write(new byte[files.length]);
		// The data block comes right after the header, so an entry's place in the file is the
		// header length plus its offset.
		data.writeTo(bytes);
		return bytes.toByteArray();
	}

	static byte[] sheet(File folder) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int count = 0;
		// Counting stops at the first missing number, so 0.png, 1.png and 3.png pack only two
		// images.
		while (new File(folder, count + ".png").isFile())
		{
			count++;
		}
		out.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			byte[] image = Files.readAllBytes(new File(folder, i + ".png").toPath());
			out.writeInt(image.length);
			out.write(image);
		}
		// The trim keeps a trailing newline from adding an empty frame.
		String[] lines = new String(Files.readAllBytes(new File(folder, "frames.txt").toPath()), "UTF-8").trim().split("\\r?\\n");
		out.writeInt(lines.length);
		for (String line : lines)
		{
			String[] cells = line.split(";");
			out.writeInt(cells.length);
			for (String cell : cells)
			{
				String[] numbers = cell.trim().split("\\s+");
				// Each part is 7 numbers, so a cell of 14 numbers declares 2 parts. Every number
				// is written after the count.
				out.writeInt(numbers.length / 7);
				for (String number : numbers)
				{
					out.writeInt(Integer.parseInt(number));
				}
			}
		}
		return bytes.toByteArray();
	}

	static byte[] shorts(String text) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String value : text.trim().split("\\s+"))
		{
			// writeShort keeps the low 16 bits, so values from 32768 to 65535 read back as
			// negative when read as signed shorts.
			out.writeShort(Integer.parseInt(value));
		}
		return bytes.toByteArray();
	}
}
