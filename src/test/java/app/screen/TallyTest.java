package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.battle.BattleField;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** The score tally (通关点数发表) at the end of the play period, and the best it keeps for 排行榜. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class TallyTest extends GameCase
{
	@Test
	public void theTallyRecordsItsTotalAsTheClearPointsAndALowerTotalLeavesTheRecord() throws Exception
	{
		FrameBase forms = launchToMap();
		MainGame state = MainGame.getInstance();
		// Five above the kept best, so this tally must raise the record.
		long best = state.record.scores[0] + 5;
		// An event booked in its round (kind 4, as 活动1 books it), then the period's last month turns.
		BattleField.instance().addEvent((int)best, true, 4);
		tallyAtTheEndOfThePeriod(forms);
		state.calcClearPoints();
		assertEquals("the total is the clear points", best, state.getClearPoints());

		// A new village books less: its tally leaves the record.
		BattleField.instance().reset();
		// 1 is below best, so this tally must leave the record at best.
		BattleField.instance().addEvent(1, true, 4);
		tallyAtTheEndOfThePeriod(forms);
		state.calcClearPoints();
		assertEquals(best, state.getClearPoints());
	}

	/** Turns the last month of year 16 and plays the tally through, select after select, to its end. */
	private void tallyAtTheEndOfThePeriod(FrameBase forms)
	{
		// Year and month are placed at the end of the period before the timer turns the month.
		MainGame.tableA[1] = 15;
		MainGame.tableA[2] = 11;
		((GameForm)forms.getForm(0)).monthTimer = GameForm.MONTH_FRAMES;
		assertTrue(game.waitUntil(() -> game.isOnTop(17), 30000));
		Action tally = game.top();
		// The tally moves on only by select. Its delay reaching 7 marks its end. The long timeout
		// covers a tally of many steps.
		assertTrue(game.waitUntil(() -> {
			// Select is sent only while panel 17 is on top, so that no key reaches the map after
			// the tally.
			if (game.isOnTop(17))
			{
				game.key(SELECT);
			}
			return tally.delay == 7;
		}, 900000));
		assertTrue(game.closeMessages());
	}
}
