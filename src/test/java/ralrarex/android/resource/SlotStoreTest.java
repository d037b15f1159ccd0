/*
 * Saves a record through SlotStore into the activity's preferences and reads it back. It then
 * flips one bit in the stored copy and expects loadSlot to throw ChecksumException.
 */
package ralrarex.android.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.resource2.ChecksumException;
import ralrarex.android.ui.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class SlotStoreTest
{
	@Test
	public void storesSlotsInPreferencesAndRefusesCorruptedRecord()
	{
		TestApplication app = Robolectric.setupActivity(TestApplication.class);
		SlotStore store = SlotStore.forSlot(0);
		assertEquals(0, store.allocateSlot());
		byte[] save = "town=梅村;money=1200".getBytes();
		store.saveSlot(1, save);

		assertArrayEquals(save, SlotStore.loadSlotData(0, 1));
		// Index 0 reads as empty while index 1 holds the record, and nextIndex moves one past the
		// highest index written (1 + 1 = 2).
		assertArrayEquals(new byte[0], store.read(0));
		assertEquals(2, store.nextIndex());

		SharedPreferences prefs = app.getPreferences(0);
		byte[] stored = Animator.decode(prefs.getString("0001", null));
		// Flipping the lowest bit of the last byte corrupts the record. commit writes it back
		// synchronously, before loadSlot reads it.
		stored[stored.length - 1] ^= 1;
		prefs.edit().putString("0001", Animator.encode(stored)).commit();
		try
		{
			store.loadSlot(1);
			fail("a corrupted record was accepted");
		}
		catch (ChecksumException expected)
		{
		}
	}
}
