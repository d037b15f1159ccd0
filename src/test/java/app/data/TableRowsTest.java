/*
 * Runs under Robolectric, setting up TestApplication before each test, builds Mission and Warrior
 * rows from tab-separated text, places them on the MainGame instance, then checks
 * Mission.isComplete and Warrior.pickTarget.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.MainGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import ralrarex.android.ui.TestApplication;

@RunWith(RobolectricTestRunner.class)
public class TableRowsTest
{
	@Before
	public void start()
	{
		Robolectric.setupActivity(TestApplication.class);
	}

	@Test
	public void aMissionOfOneMetKindIsComplete()
	{
		MainGame.getInstance().missions = new Mission[] { new Mission("0\t条件1\t0\t0\t0") };
		assertTrue(Mission.isComplete(0));
	}

	@Test
	public void aHeroWithoutAWeaponIsGivenAnUnlockedOne()
	{
		Warrior weapon = new Warrior("3\t武器4\t1\t100\t5\t2\t10\t1\t0\t0\t20\t10\t1\t1\t1\t1\t0\t0\t0");
		weapon.state = 1;
		MainGame.getInstance().warriors = new Warrior[] { weapon };
		Hero hero = new Hero();
		hero.equipIds = new int[] { -1, -1, -1, -1 };
		hero.cooldowns = new int[4];
		// With every equip id at -1 and all cooldowns zero, pickTarget should return 3, the first
		// field of the only Warrior row.
		assertEquals(3, Warrior.pickTarget(1, hero, 0));
	}
}
