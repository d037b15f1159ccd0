/*
 * Tests and changes flags with plain bitwise operations and returns a new int without changing the
 * input. The other names in each group call has, add or remove.
 */
package ralrarex.android.resource2;

/** Operations on an int used as a set of flag bits; mask is one or more bits. */
public final class BitFlags
{
	/**
	 * True when any bit of mask is set, not all of them: has(0b0101, 0b0011) is true. A zero mask
	 * always gives false.
	 */
	public static boolean has(int value, int mask)
	{
		return (value & mask) != 0;
	}

	public static boolean isSet(int value, int mask)
	{
		return has(value, mask);
	}

	public static boolean hasFlag(int value, int mask)
	{
		return has(value, mask);
	}

	public static boolean contains(int value, int mask)
	{
		return has(value, mask);
	}

	public static int add(int value, int mask)
	{
		return value | mask;
	}

	public static int set(int value, int mask)
	{
		return add(value, mask);
	}

	public static int setFlag(int value, int mask)
	{
		return add(value, mask);
	}

	/**
	 * Clears mask's bits and keeps the rest: remove(0b0111, 0b0101) gives 0b0010.
	 */
	public static int remove(int value, int mask)
	{
		return value & ~mask;
	}

	public static int clear(int value, int mask)
	{
		return remove(value, mask);
	}

	public static int clearFlag(int value, int mask)
	{
		return remove(value, mask);
	}
}
