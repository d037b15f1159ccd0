package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** A party at the quest: it fights to the end and is paid, or it is called back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class FightTest extends GameCase
{
	/**
	 * These three are set by depart(), which every test calls first.
	 */
	private FrameBase forms;
	private MainGame state;
	private BattleField session;

	@Test
	public void clearingTheQuestPaysItsReward() throws IOException, InterruptedException
	{
		Enemy quest = depart();
		// The village's exp before the quest; clearing it adds the quest definition's maxLevel.
		int popularity = session.exp;
		// Should the party fall, select on 任务继续确认 pays the fee and it fights on.
		MainGame.tableB[0] = 1000000;
		// The party fights until the quest's monsters are gone (minutes on a busy machine); select closes the reward panels.
		assertTrue(game.waitUntil(() -> {
			// Select closes whatever is over the map. The wait ends when no quest is active and
			// the map is alone.
			if (forms.taskCount() > 1)
			{
				game.key(SELECT);
			}
			return session.activeNode == null && forms.taskCount() == 1;
		}, 600000));
		assertFalse(state.enemies.contains(quest));
		assertEquals(popularity + quest.getDefinition().maxLevel, session.exp);
		// Flag 16 is set once the quest is cleared.
		assertTrue(session.isFlagSet(16));
	}

	@Test
	public void abortingCallsThePartyBackAndTheQuestStays() throws IOException, InterruptedException
	{
		Enemy quest = depart();
		assertTrue(game.waitUntil(() -> {
			if (forms.taskCount() > 1)
			{
				game.key(SELECT);
			}
			// Battlers appear once the party has set out; the menu is opened only with the map
			// alone.
			return state.battlers.size() > 0 && forms.taskCount() == 1;
		}, 120000));
		// While the party walks to the quest: 冒险 → 任务中止 (below 任务) → 是.
		game.key(SELECT);
		game.key(DOWN);
		game.key(SELECT);
		game.key(DOWN);
		game.key(SELECT);
		game.key(SELECT);
		assertTrue(game.waitUntil(() -> session.activeNode == null, 10000));
		assertTrue(session.partyIds.isEmpty());
		assertTrue(state.enemies.contains(quest));
		// The monsters leave and the party walks home, off the map, once the menus are closed.
		assertTrue(game.waitUntil(() -> {
			// Messages (screen 0) close on select; any other form over the map closes with Back.
			if (game.isOnTop(0))
			{
				game.key(SELECT);
			}
			else if (forms.taskCount() > 1)
			{
				game.back();
			}
			// Both lists empty: the monsters are gone and the party has left the map.
			return state.spawnedUnits.isEmpty() && state.battlers.isEmpty();
		}, 120000));
	}

	@Test
	public void aFallenPartyGoesOnForTheFeeOrFailsTheQuest() throws IOException, InterruptedException
	{
		Enemy quest = depart();
		// Exactly the fee, so paying it leaves 0 money.
		MainGame.tableB[0] = quest.getDefinition().price;
		// The whole party falls: 任务继续确认; 继续 pays the quest's fee and the party gets up and fights on.
		assertTrue(fall());
		game.key(SELECT);
		// goOnForm is null again once 任务继续确认 has been answered.
		assertTrue(game.waitUntil(() -> session.goOnForm == null, 10000));
		assertEquals(0, MainGame.tableB[0]);
		assertSame(quest, session.activeNode);
		for (Object unit : state.battlers)
		{
			// Every unit is back in state 1, standing.
			assertEquals(1, ((Battler)unit).state);
		}
		// It falls again: 中止 fails the quest, and the party is called back.
		assertTrue(fall());
		// RIGHT moves from 继续 to 中止.
		game.key(RIGHT);
		game.key(SELECT);
		assertTrue(game.waitUntil(() -> session.activeNode == null, 10000));
		assertTrue(session.partyIds.isEmpty());
	}

	/** The party's units drop to 1 health until the monsters' blows have felled them all and 任务继续确认 opens. */
	private boolean fall()
	{
		return game.waitUntil(() -> {
			game.hurtParty();
			// 33 is 任务继续确认. Other forms over the map are closed with select so that the fight goes
			// on.
			if (forms.taskCount() > 1 && !game.isOnTop(33))
			{
				game.key(SELECT);
			}
			return game.isOnTop(33);
		}, 300000);
	}

	/** Takes the placed quest with the visiting adventurers and sends them off. */
	private Enemy depart() throws IOException, InterruptedException
	{
		forms = launchToMap();
		state = MainGame.getInstance();
		session = BattleField.instance();
		((GameForm)forms.getForm(0)).monthTimer = GameForm.MONTH_FRAMES - 1;
		assertTrue(game.waitUntil(() -> state.enemies.size() == 1, 10000));
		assertTrue(game.closeMessages());
		game.key(SELECT);
		game.key(DOWN);
		game.key(SELECT);
		game.key(SELECT);
		game.key(SELECT);
		game.key(SELECT);
		// Screen 25, then after one more select screen 28, each reached through any messages
		// before it.
		assertTrue(game.selectUntil(25));
		game.key(SELECT);
		assertTrue(game.selectUntil(28));
		// Select is pressed on every poll until the party is under way (activeNode set).
		assertTrue(game.waitUntil(() -> {
			game.key(SELECT);
			return session.activeNode != null;
		}, 30000));
		// The node the party is bound for is the quest this returns.
		return session.activeNode;
	}
}
