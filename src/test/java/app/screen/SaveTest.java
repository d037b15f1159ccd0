/*
 * Plays save, relaunch and the title choice through GameDriver key presses, the way a player
 * would. Each test saves from the 系统 menu, changes or clears state afterwards, then relaunches and
 * checks what the title choice leads to. Continuing must bring back the saved values, restarting
 * must give a fresh game, and deleting the save must stop the choice from showing. launch and
 * assertMapAlone share the forms field, and save must be called while the map alone is shown.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** 保存 and the title choice a relaunch offers, as a player goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class SaveTest extends GameCase
{
	/**
	 * Frame stack of the current activity, read again on every launch so the checks never look at
	 * a stack from before a relaunch.
	 */
	private FrameBase forms;

	@Test
	public void aSavedGameContinuesAfterARelaunch() throws IOException, InterruptedException
	{
		launch();
		assertMapAlone();
		BattleUnit building = (BattleUnit)BattleField.instance().buildings.elementAt(0);
		// The saved state spans four places: MainGame's static tables, one building's attrs and
		// the village's stats.
		MainGame.tableB[0] = 1234;
		MainGame.tableA[2] = 5;
		building.attrs[0] = 77;
		BattleField.instance().stats[3] = 9;
		save();
		// What happens after the save is not kept.
		MainGame.tableB[0] = 0;
		MainGame.tableA[2] = 0;
		building.attrs[0] = 0;
		BattleField.instance().stats[3] = 0;

		launch();
		// Only an existing save brings up the title choice. Select on its first row continues the
		// saved game.
		assertTrue("the title choice", game.waitUntil(() -> game.isOnTop(20), 30000));
		game.key(SELECT);
		assertMapAlone();
		assertEquals(1234, MainGame.tableB[0]);
		assertEquals(5, MainGame.tableA[2]);
		BattleUnit loaded = (BattleUnit)BattleField.instance().buildings.elementAt(0);
		// The test never sets rallyPos, so these two checks compare what the building had before
		// saving with what loading rebuilt.
		assertEquals(building.rallyPos[0], loaded.rallyPos[0]);
		assertEquals(building.rallyPos[1], loaded.rallyPos[1]);
		assertEquals(77, loaded.attrs[0]);
		assertEquals("the village's own state", 9, BattleField.instance().stats[3]);
	}

	@Test
	public void aContinuedGameKeepsWhatWasUnlockedAndARestartedOneDoesNot() throws IOException, InterruptedException
	{
		launch();
		assertMapAlone();
		// This object is fetched once, before both relaunches. The later checks hold only while
		// MainGame.getInstance keeps returning the same object.
		MainGame state = MainGame.getInstance();
		// An event of the next rank and the first recipe, as a rank-up and 调和 open them; the first
		// event held (举办活动 marks it 4).
		state.spells[1].unlock();
		state.tools[0].use();
		state.spells[0].flags = 4;
		save();
		state.spells[1].state = 0;
		state.tools[0].state = 0;
		state.spells[0].flags = 0;

		launch();
		assertTrue("the title choice", game.waitUntil(() -> game.isOnTop(20), 30000));
		game.key(SELECT);
		assertMapAlone();
		// After continuing, the three values changed since the save are back at their saved
		// values.
		assertEquals(1, state.spells[1].state);
		assertEquals(1, state.tools[0].state);
		assertEquals(4, state.spells[0].flags);
		// 系统 → 回主菜单 → 重新开始 → 是: a new game.
		game.key(SELECT);
		for (int i = 0; i < 4; i++)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		game.key(UP);
		game.key(SELECT);
		// The relaunched title choice again: its second row is 重新开始, and LEFT then SELECT picks 是,
		// as in the deletion test.
		assertTrue(game.waitUntil(() -> game.isOnTop(20), 10000));
		game.key(DOWN);
		game.key(SELECT);
		game.key(LEFT);
		game.key(SELECT);
		assertMapAlone();
		assertEquals(0, state.spells[1].state);
		// A new game opens the first event and leaves the second one closed, the recipe unused and
		// the held flag cleared.
		assertEquals(1, state.spells[0].state);
		assertEquals(0, state.spells[0].flags);
		assertEquals(0, state.tools[0].state);
	}

	@Test
	public void aDeletedSaveOffersNoChoiceAfterARelaunch() throws IOException, InterruptedException
	{
		launch();
		assertMapAlone();
		save();
		launch();
		assertTrue("the title choice", game.waitUntil(() -> game.isOnTop(20), 30000));
		// 删除存档 → 是
		game.key(DOWN);
		game.key(DOWN);
		game.key(SELECT);
		game.key(LEFT);
		game.key(SELECT);
		assertMapAlone();

		// After the deletion there is no save, so this launch goes straight to the map with no
		// choice over it.
		launch();
		assertMapAlone();
	}

	private void launch() throws IOException, InterruptedException
	{
		// The driver and its server folder are created once per test. Later launches reuse them,
		// which is how a save outlives a relaunch.
		if (game == null)
		{
			game = new GameDriver(folder.newFolder("server"));
		}
		game.launch(30);
		forms = game.activity.getFrameBase();
	}

	/** 系统 → 保存 on the map. */
	private void save()
	{
		game.key(SELECT);
		for (int i = 0; i < 4; i++)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		game.key(SELECT);
		// The save is done from the map menu. The helper waits for panel 14 and settles before
		// returning, so the caller's changes come only after that.
		assertTrue(game.waitUntil(() -> game.isOnTop(14), 10000));
		game.settle();
	}

	private void assertMapAlone()
	{
		assertTrue(game.toMap());
		// Exactly one form must be on the stack. A title choice still open above the map would
		// make the count 2.
		assertEquals("the map alone, no choice over it", 1, forms.taskCount());
	}
}
