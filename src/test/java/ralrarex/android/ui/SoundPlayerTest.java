/*
 * Fills four sound slots with priorities 2, 1, 3 and 1, then checks which slot findFreeSlot picks
 * for new requests.
 */
package ralrarex.android.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

	@Test
	public void fullSlotsGiveTheLowestPriorityOneUpToTheLimit() {
		Robolectric.setupActivity(TestApplication.class);
		SoundPlayer sound = SoundPlayer.getInstance();
		int[] priorities = {2, 1, 3, 1};
		for (int i = 0; i < priorities.length; i++) {
			sound.setSlot(i, new SoundEffect("se" + i + ".ogg", 0, priorities[i], false));
		}

		// Slots 1 and 3 both hold priority 1, so a priority-2 request is expected to take the
		// lower index, and a priority-0 request is expected to get none (-1).
		assertEquals(1, sound.findFreeSlot(2));
		assertEquals(-1, sound.findFreeSlot(0));
	}
}
