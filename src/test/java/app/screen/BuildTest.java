package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.battle.Camera;
import app.battle.GameMap;
import app.battle.Renderer;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** 建设 as a player places a building, through the launcher Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class BuildTest extends GameCase
{
	@Test
	public void aPickedHouseIsRefusedOnTheRoadAndBuiltAndPaidOnFreeGround() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		Vector buildings = BattleField.instance().buildings;
		int price = MainGame.getInstance().cards[5].getPrice();
		long money = MainGame.tableB[0];
		int built = buildings.size();
		// 建设, its first message, the list's third tab: 住宅1; its hint closes on select.
		game.key(SELECT);
		game.key(SELECT);
		// Presses select until the list screen (state 21) is on top, at most 10 times.
		for (int i = 0; i < 10 && !(forms.getNextForm() instanceof Action && ((Action)forms.getNextForm()).screenState == 21); i++)
		{
			game.key(SELECT);
		}
		// Two steps right from the first tab reach the third.
		game.key(RIGHT);
		game.key(RIGHT);
		game.key(SELECT);
		// Renderer state 1 while the house is being placed; it is back to 0 once the house is
		// built.
		assertTrue(game.waitUntil(() -> Renderer.instance().state == 1, 10000));
		// Closes the hint and any other form over the map, at most 10 presses.
		for (int i = 0; i < 10 && forms.taskCount() > 1; i++)
		{
			game.key(SELECT);
		}

		// The road at (7, 7): a tap puts the house there, a tap on it is refused.
		tapTile(7, 7);
		// The first tap moves the piece onto the tile, the second tries to build there.
		tapTile(7, 7);
		// Still placing, and nothing was added: the road refused it.
		assertEquals(built, buildings.size());
		assertEquals(1, Renderer.instance().state);
		// Free ground at (8, 6): built there, under construction, and paid.
		tapTile(8, 6);
		tapTile(8, 6);
		assertTrue(game.waitUntil(() -> Renderer.instance().state == 0, 10000));
		assertEquals(built + 1, buildings.size());
		// The new building is appended last to the list.
		BattleUnit house = (BattleUnit)buildings.lastElement();
		assertEquals(5, house.getRegion().id);
		assertEquals(8, house.rallyPos[0]);
		assertEquals(6, house.rallyPos[1]);
		assertEquals(0, house.phase);
		// Money and price were read before building, so the money drops by exactly one price.
		assertEquals(money - price, MainGame.tableB[0]);
		// Phase 0 is under construction; opening takes many frames, hence the 20 s wait.
		assertTrue("it opens", game.waitUntil(() -> house.phase == 1, 20000));
	}

	/** Taps the middle of the map tile x, y where the view shows it, and waits for the piece to follow there. */
	private void tapTile(int x, int y)
	{
		int[] at = new int[2];
		Camera.projectToScreen(GameMap.tileScreenPos[y][x], at);
		// The 30, 15 offset from the projected point puts the tap at the tile's middle.
		game.tap(at[0] + 30, at[1] + 15);
		game.waitUntil(() -> Camera.tilePos[0] == x && Camera.tilePos[1] == y, 10000);
	}
}
