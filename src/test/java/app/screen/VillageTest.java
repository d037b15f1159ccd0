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
import app.data.Hero;
import app.data.MagicItem;
import app.data.Skill;
import app.data.Spell;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;

/** The village office (村办) and the adventurers' jobs, as a player runs them from the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class VillageTest extends GameCase
{
	private FrameBase forms;

	@Test
	public void anEventHeldMeetsTheTermsTheNoticeShowsThemAndTheVillageRanksUp() throws IOException, InterruptedException
	{
		forms = launchToMap();
		BattleField village = BattleField.instance();
		// day holds the village's rank here: a rank up adds one to it.
		int rank = village.day;
		openVillageOffice();
		// 举办活动 is the last entry, under 村子晋级 (flag 8) and 商店 (flag 16) when they show.
		for (int i = (village.isFlagSet(8) ? 1 : 0) + (village.isFlagSet(16) ? 1 : 0); i > 0; i--)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		dismissMessages();
		awaitPanel(51);
		// The first event listed must belong to the village's current stage.
		Spell event = (Spell)((Action)forms.getNextForm()).entries.elementAt(0);
		assertEquals("the events of the village's stage are open", rank, event.stage);
		// Money before the event, to check that its price is taken at panel 53.
		long money = MainGame.tableB[0];
		game.key(SELECT);
		awaitPanel(52);
		game.key(SELECT);
		awaitPanel(53);
		assertEquals("its cost paid", money - event.price, MainGame.tableB[0]);
		// The event runs for a while; select goes on once it is over.
		for (int i = 0; i < 100 && game.isOnTop(53); i++)
		{
			game.key(SELECT);
		}
		awaitPanel(54);
		game.key(SELECT);
		awaitPanel(51);
		// Three backs lead out to the map: 51 → 7 → 3 → map.
		game.back();
		awaitPanel(7);
		game.back();
		awaitPanel(3);
		game.back();

		// Back on the map, the notice shows the terms now met; 了解 puts 村子晋级 on the menu.
		awaitPanel(49);
		game.key(SELECT);
		// Both must hold: flag 8 set and the map form on top again.
		assertTrue(game.waitUntil(() -> village.isFlagSet(8) && forms.getNextForm() instanceof GameForm, 10000));
		openVillageOffice();
		game.key(SELECT);
		awaitPanel(48);
		game.key(SELECT);
		assertTrue("a rank up", game.waitUntil(() -> village.day == rank + 1, 10000));
		// Every spell of the new stage must now be unlocked (state 1); others are not checked.
		for (Spell next : MainGame.getInstance().spells)
		{
			assertTrue("the events of the new stage open", next.stage != rank + 1 || next.state == 1);
		}
	}

	@Test
	public void shopBuysTwoItemsRefusesOneWithTooLittleMoneyAndSellsOne() throws IOException, InterruptedException
	{
		forms = launchToMap();
		// 商店 is on the village office menu once a quest is cleared (issue 15); set here through
		// the flag setter the quest clear uses (SpawnArea: settings.setFlag(16)).
		BattleField.instance().setFlag(16);
		openVillageOffice();
		// 村子晋级 stands above 商店 when flag 8 is set, so one more down.
		if (BattleField.instance().isFlagSet(8))
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		dismissMessages();
		awaitPanel(83);
		game.key(SELECT);
		awaitPanel(84);
		// Up from the first row wraps to the last one, the dearest item on sale.
		game.key(UP);
		Action list = (Action)forms.getNextForm();
		MagicItem item = (MagicItem)list.entries.elementAt(list.entries.size() - 1);
		long start = MainGame.tableB[0];
		// The test rests on the start money paying exactly two: the third select must be refused.
		assertTrue("two can be paid, a third not", start >= 2 * item.price && start < 3 * item.price);
		game.key(SELECT);
		game.key(SELECT);
		assertEquals(start - 2 * item.price, MainGame.tableB[0]);
		assertEquals(2, item.current);
		game.key(SELECT);
		dismissMessages();
		assertEquals("refused", start - 2 * item.price, MainGame.tableB[0]);
		assertEquals(2, item.current);

		game.back();
		awaitPanel(83);
		// Selling is the second row of panel 83.
		game.key(DOWN);
		game.key(SELECT);
		awaitPanel(84);
		// The items held: the game's start items, then the one bought.
		for (int i = ((Action)forms.getNextForm()).entries.indexOf(item); i > 0; i--)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		// Selling pays back half the price in integer division: an item priced 25 returns 12.
		assertEquals(start - 2 * item.price + item.price / 2, MainGame.tableB[0]);
		assertEquals(1, item.current);
	}

	@Test
	public void anAdventurerChangesJob() throws IOException, InterruptedException
	{
		forms = launchToMap();
		// 情报 → 冒险者 → the first adventurer's details.
		game.key(SELECT);
		awaitPanel(3);
		game.key(DOWN);
		game.key(DOWN);
		game.key(DOWN);
		game.key(SELECT);
		awaitPanel(9);
		game.key(SELECT);
		awaitPanel(35);
		game.key(SELECT);
		dismissMessages();
		awaitPanel(60);
		// Down to the job row, whose select opens 职业一览: the jobs open to the hero's class.
		game.key(DOWN);
		game.key(SELECT);
		dismissMessages();
		awaitPanel(61);
		Action list = (Action)forms.getNextForm();
		Hero hero = list.career;
		// A job is listed only if its cost field is -1 or equals the hero's classId.
		for (Object job : list.entries)
		{
			assertTrue(((Skill)job).cost == -1 || ((Skill)job).cost == hero.classId);
		}
		// The current job is the first row, so one down picks elementAt(1).
		assertEquals(hero.getCurrentSkill(), list.entries.elementAt(0));
		Skill chosen = (Skill)list.entries.elementAt(1);
		long money = MainGame.tableB[0];
		game.key(DOWN);
		game.key(SELECT);
		awaitPanel(62);
		game.key(SELECT);
		// The first change of a job gives levels: their panel shows over the change's own.
		for (int i = 0; i < 50 && !game.isOnTop(63); i++)
		{
			game.key(SELECT);
		}
		assertTrue("the job changed", game.waitUntil(() -> hero.getCurrentSkill() == chosen, 20000));
		assertEquals("its price paid", money - chosen.price, MainGame.tableB[0]);
	}

	@Test
	public void theDevelopmentEventPutsTheMagicPotOnTheMenuAndThePotTurnsAnItemIntoPoints() throws IOException, InterruptedException
	{
		forms = launchToMap();
		BattleField village = BattleField.instance();
		openVillageOffice();
		game.key(SELECT);
		dismissMessages();
		awaitPanel(51);
		// 活动7, the event of target 6, is the stage's second.
		game.key(DOWN);
		game.key(SELECT);
		awaitPanel(52);
		game.key(SELECT);
		// The bound keeps the loop finite. Flag 1 set marks development as open.
		for (int i = 0; i < 100 && !village.isFlagSet(1); i++)
		{
			game.key(SELECT);
		}
		assertTrue("development opened", village.isFlagSet(1));
		dismissMessages();
		awaitPanel(51);
		game.back();
		awaitPanel(7);
		game.back();
		awaitPanel(3);
		game.back();
		assertTrue(game.closeMessages());

		// 开发 is the fourth entry of the main menu now; 魔法壶 tells of itself the first time.
		game.key(SELECT);
		awaitPanel(3);
		game.key(DOWN);
		game.key(DOWN);
		game.key(DOWN);
		game.key(SELECT);
		dismissMessages();
		awaitPanel(41);
		game.key(SELECT);
		awaitPanel(42);
		MagicItem item = MainGame.getInstance().magicItems[0];
		int held = item.current;
		// stats[3] before the pot, to check that item.stats[0] is added to it.
		int fire = village.stats[3];
		game.key(SELECT);
		awaitPanel(44);
		assertEquals("one item used", held - 1, item.current);
		assertEquals("one material in the pot", 1, village.stats[1]);
		assertEquals("its points added", fire + item.stats[0], village.stats[3]);
	}

	/** Main menu → 村办 (the third entry). */
	private void openVillageOffice()
	{
		game.key(SELECT);
		awaitPanel(3);
		game.key(DOWN);
		game.key(DOWN);
		game.key(SELECT);
		awaitPanel(7);
	}

	/** Closes the messages on top, each with select. */
	private void dismissMessages()
	{
		// The bound of 10 stops a message that never closes from hanging the test.
		for (int i = 0; i < 10 && game.isOnTop(0); i++)
		{
			game.key(SELECT);
		}
	}

	private void awaitPanel(int state)
	{
		// The panel number in the message tells which wait timed out.
		assertTrue("panel " + state, game.waitUntil(() -> game.isOnTop(state), 10000));
	}
}
