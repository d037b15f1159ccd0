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
import app.battle.Battler;
import app.battle.Enemy;
import app.battle.SpawnArea;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** Quests, as a player finds one on the map and sends a party on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class QuestTest extends GameCase
{
	@Test
	public void aPlacedQuestShowsUnderAdventureAndThePartySetsOutAsUnits() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		MainGame state = MainGame.getInstance();
		// The month turns and places the open quest.
		((GameForm)forms.getForm(0)).monthTimer = GameForm.MONTH_FRAMES - 1;
		assertTrue(game.waitUntil(() -> state.enemies.size() == 1, 10000));
		// Messages from the month turn sit over the map and would take the keys meant for the
		// menu.
		assertTrue(game.closeMessages());

		// 冒险 → 任务 (its first row) lists the quest; its recruiting and then its party.
		game.key(SELECT);
		game.key(DOWN);
		game.key(SELECT);
		game.key(SELECT);
		// Waiting for panel 22 makes the next selects land on it, not on the list it opens from.
		assertTrue(game.waitUntil(() -> game.isOnTop(22), 10000));
		game.key(SELECT);
		game.key(SELECT);
		assertTrue(game.selectUntil(25));
		BattleField session = BattleField.instance();
		// The party panel must come with at least one member, or the unit check below proves
		// nothing.
		assertTrue(session.partyIds.size() > 0);

		// Select on a member opens the departure; 立即开始, then 出发！ once the party stands.
		game.key(SELECT);
		assertTrue(game.selectUntil(28));
		// Select is pressed on every poll because the departure takes more than one confirmation.
		// An activeNode being set marks that the party has left.
		assertTrue(game.waitUntil(() -> {
			game.key(SELECT);
			return session.activeNode != null;
		}, 30000));
		assertTrue("a unit per member", game.waitUntil(() -> state.battlers.size() == session.partyIds.size(), 10000));
		// Units follow the party's order: the i-th battler carries the i-th party id, each with
		// type 0.
		for (int i = 0; i < session.partyIds.size(); i++)
		{
			Battler unit = (Battler)state.battlers.elementAt(i);
			assertEquals(0, unit.type);
			assertEquals(session.partyIds.elementAt(i), unit.heroId);
		}
	}

	@Test
	public void aQuestIsPlacedWhereItsAreaOpens() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		MainGame state = MainGame.getInstance();
		// Month after month the quest is placed anew; its cell must not touch the village, where its area is refused.
		for (int month = 0; month < 30; month++)
		{
			// Emptying enemies each round makes a size of 1 mean this month's quest, not last
			// month's.
			state.enemies.removeAllElements();
			((GameForm)forms.getForm(0)).monthTimer = GameForm.MONTH_FRAMES - 1;
			assertTrue(game.waitUntil(() -> {
				// More than one task means something stands over the map. Select dismisses it
				// while waiting.
				if (forms.taskCount() > 1)
				{
					game.key(SELECT);
				}
				return state.enemies.size() == 1;
			}, 10000));
			// A null area would mean the quest's cell was refused. Removing the area again leaves
			// spawnAreas as it was for the next month.
			SpawnArea area = SpawnArea.createArea(2, ((Enemy)state.enemies.elementAt(0)).tile);
			assertTrue(area != null);
			state.spawnAreas.removeElement(area);
		}
	}
}
