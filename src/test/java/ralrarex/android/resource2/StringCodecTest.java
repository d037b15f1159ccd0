/*
 * Checks StringCodec's field splitting, integer splitting and placeholder formatting on short
 * literal inputs.
 */
package ralrarex.android.resource2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringCodecTest
{
	@Test
	public void tableFieldsKeepTheirPositions()
	{
		// With these flags, empty fields keep their places, including the trailing one: three tabs
		// give four fields.
		assertArrayEquals(new String[]{"3", "", "武器1", ""}, StringCodec.split("3\t\t武器1\t", "\t", true, false));
		assertArrayEquals(new int[]{1, 20, 3}, StringCodec.splitInts("1&20&3", "&"));
		// An empty string splits into no numbers at all.
		assertArrayEquals(new int[0], StringCodec.splitInts("", "&"));
	}

	@Test
	public void formatFillsEachTabSeparatedArgument()
	{
		// Each <n> is filled from the n-th tab-separated field: "2\t5" fills <0> with 2 and <1>
		// with 5.
		assertEquals("第2页/共5页", StringCodec.format("第<0>页/共<1>页", "2\t5"));
		assertEquals("存档1", StringCodec.format("存档<0>", "1"));
	}
}
