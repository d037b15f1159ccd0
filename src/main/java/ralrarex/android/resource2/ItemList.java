/*
 * Keeps items in order in an array that doubles when it is full. insert and removeAt move the
 * later items by one slot with System.arraycopy, and items are matched by identity, not by equals.
 */
package ralrarex.android.resource2;

/**
 * A growable array of objects. The element count is kept under two names, count and size; callers
 * read the fields directly and must not write them.
 */
public class ItemList
{
	public Object[] items = new Object[8];
	public int count;
	public int size;

	public void add(Object item)
	{
		insert(item, this.count);
	}

	/**
	 * index must lie from 0 to count. The array grows first so the shift has room: count 8 in
	 * length 8 grows to 16.
	 */
	public void insert(Object item, int index)
	{
		if (this.count == this.items.length)
		{
			Object[] grown = new Object[this.items.length * 2];
			System.arraycopy(this.items, 0, grown, 0, this.count);
			this.items = grown;
		}
		System.arraycopy(this.items, index, this.items, index + 1, this.count - index);
		this.items[index] = item;
		// Both count fields are set together, so a reader of either one sees the new size.
		this.size = ++this.count;
	}

	public Object removeAt(int index)
	{
		Object item = this.items[index];
		System.arraycopy(this.items, index + 1, this.items, index, this.count - index - 1);
		// Nulling the freed last slot drops the array's reference to the removed item.
		this.items[--this.count] = null;
		this.size = this.count;
		return item;
	}

	public boolean remove(Object item)
	{
		int index = indexOf(item);
		if (index < 0)
		{
			return false;
		}
		removeAt(index);
		return true;
	}

	public int indexOf(Object item)
	{
		for (int i = 0; i < this.count; i++)
		{
			if (this.items[i] == item)
			{
				return i;
			}
		}
		return -1;
	}

	public boolean contains(Object item)
	{
		return indexOf(item) >= 0;
	}

	public Object last()
	{
		return this.count == 0 ? null : this.items[this.count - 1];
	}

	public void clear()
	{
		// The array keeps its grown length; only the used slots are nulled.
		java.util.Arrays.fill(this.items, 0, this.count, null);
		this.count = 0;
		this.size = 0;
	}
}
