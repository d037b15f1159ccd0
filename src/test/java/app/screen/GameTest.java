package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.battle.BattleField;
import app.battle.BattleUnit;
import app.data.MagicItem;
import app.data.Tool;
import app.game.MainGame;
import ralrarex.android.core.FrameBase;
import ralrarex.android.resource.SlotStore;
import ralrarex.android.util.SaveData;

/** The game as a player starts it, through the launcher Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class GameTest extends GameCase
{
	@Test
	public void firstBootIsRefusedAndTheErrorDataReachesTheServer() throws IOException, InterruptedException
	{
		File received = folder.newFolder("server");
		game = new GameDriver(received);
		// -1: no saved state is written, so the first boot is refused with the error window.
		game.launch(-1);
		assertTrue("the error window", game.waitUntil(() -> game.dialog() != null, 10000));

		game.key(HASH);
		game.answer(true);
		assertTrue(game.waitUntil(() -> game.activity.getFrameBase().getNextForm() instanceof SaveForm, 10000));
		// Four rows down, then two selects, send the error data.
		for (int i = 0; i < 4; i++)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		game.key(SELECT);
		assertTrue(game.waitUntil(() -> game.server.latestSave() != null, 20000));

		// One info- file for the one upload.
		File[] infos = received.listFiles((dir, name) -> name.startsWith("info-"));
		assertEquals(1, infos.length);
		// The dev= line carries the ANDROID_ID that launch() sets.
		assertTrue(new String(Files.readAllBytes(infos[0].toPath())).startsWith("dev=0123456789abcdef\nver108\n"));
		assertEquals("save0", new String(game.server.latestSave(), 0, 5));
	}

	@Test
	public void bootFromSavedStateEndsOnTheMapWhichOpensTheMainMenu() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		Bitmap screen = game.screen();
		Set<Integer> colours = new HashSet<Integer>();
		// Every 8th pixel each way. At least 3 colours means the map was drawn, not a blank
		// screen.
		for (int x = 0; x < screen.getWidth(); x += 8)
		{
			for (int y = 0; y < screen.getHeight(); y += 8)
			{
				colours.add(screen.getPixel(x, y));
			}
		}
		assertTrue("the map shows its tiles", colours.size() >= 3);
		// The game saves in the record format the save upload reads.
		MainGame state = MainGame.getInstance();
		state.saveGame();
		// Clones, so that loading the slot leaves the live tables as they are.
		SaveData saved = new SaveData(MainGame.tableA.clone(), MainGame.tableB.clone(), MainGame.tableC.clone(), MainGame.tableD.clone(), MainGame.tableE.clone());
		// The slot is read at 1 + profile.slot.
		saved.load(SlotStore.loadSlotData(0, 1 + state.profile.slot));
		assertEquals(state.profile.townName, saved.texts[0]);

		game.key(SELECT);
		assertTrue(game.waitUntil(() -> forms.getNextForm() instanceof Action, 10000));
		// Screen 3 is the main menu.
		assertEquals(3, ((Action)forms.getNextForm()).screenState);
	}

	@Test
	public void backInASubMenuGoesBackOneLevel() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		game.key(SELECT);
		assertTrue(game.waitUntil(() -> forms.getNextForm() instanceof Action, 10000));
		Action menu = (Action)forms.getNextForm();
		game.key(DOWN);
		game.key(SELECT);
		assertTrue(game.waitUntil(() -> forms.getNextForm() != menu, 10000));

		game.back();
		assertTrue(game.waitUntil(() -> forms.getNextForm() == menu, 10000));
		assertEquals(3, menu.screenState);
		// Back left the menu without opening the exit dialog.
		assertNull("Back in a menu asks no exit", game.dialog());
	}

	@Test
	public void theDetailKeyOnAnEmptyEquipmentListOpensNothing() throws IOException, InterruptedException
	{
		launchToMap();
		// 情报 → 装备一览: its second tab lists nothing in a new game.
		open(3, 3);
		open(9, 4);
		assertTrue(game.selectUntil(38));
		game.key(RIGHT);
		// 128 is the detail key, a bit that GameCase gives no name.
		game.key(128);
		// Still screen 38: on an empty list the key opened nothing.
		assertTrue(game.isOnTop(38));
		game.back();
		// 情报 → 冒险者 → the first one's details, its second equipment slot: no amulet is held.
		open(9, -4);
		game.key(SELECT);
		game.key(SELECT);
		game.key(SELECT);
		assertTrue(game.selectUntil(60));
		for (int i = 0; i < 3; i++)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		assertTrue(game.selectUntil(64));
		game.key(128);
		assertTrue(game.isOnTop(64));
	}

	/** Opens the menu row that many rows down (up when negative) from the cursor, once the menu of that state is on top. */
	private void open(int menu, int rows)
	{
		if (menu == 3)
		{
			game.key(SELECT);
		}
		assertTrue(game.selectUntil(menu));
		for (int i = 0; i < Math.abs(rows); i++)
		{
			game.key(rows > 0 ? DOWN : UP);
		}
		game.key(SELECT);
	}

	@Test
	public void backOnTheMapConfirmedEndsTheGame() throws IOException, InterruptedException
	{
		FrameBase forms = launchToMap();
		game.back();
		game.answer(true);
		assertTrue(game.waitUntil(() -> game.activity.isFinishing(), 10000));
		// No forms are left once the game has ended.
		assertEquals(0, forms.taskCount());
	}

	@Test
	public void monthTurnAddsTheFacilitiesTakingsToTheMoney() throws Exception
	{
		FrameBase forms = launchToMap();
		// The shop's first visitor paid during launchToMap.
		assertTrue("the shop's first visitor paid", takings() > 0);
		// One turn first, so that takings booked before it are left out of the count.
		turnMonth(forms);
		long money = MainGame.tableB[0];
		int before = takings();
		// A visitor's turn at the shop (BattleUnit mode 0, as when it opened).
		shop().setMode(0);
		assertTrue(game.waitUntil(() -> takings() > before, 30000));
		int taken = takings() - before;

		turnMonth(forms);
		// The second turn adds exactly what the visit took.
		assertEquals(money + taken, MainGame.tableB[0]);
	}

	@Test
	public void theTwelfthMonthTurnsTheYearAndTheNewMonthsBooksStartEmpty() throws Exception
	{
		FrameBase forms = launchToMap();
		int year = MainGame.tableA[1];
		// Month index 11 is the twelfth month; the turn wraps it to 0 and adds a year.
		MainGame.tableA[2] = 11;
		// Last year's January in the shop's books.
		shop().damageTable[0][0] = 5000;
		turnMonth(forms);
		assertEquals(0, MainGame.tableA[2]);
		assertEquals(year + 1, MainGame.tableA[1]);
		// Less than 5000 rather than 0, since visitors may pay before the check.
		assertTrue("the new January's books start empty", shop().damageTable[0][0] < 5000);
	}

	@Test
	public void theMonthBrewsTheMaterialsInThePotIntoKnowledgeWhichMakesTheRecipeItsPointsRevealed() throws Exception
	{
		FrameBase forms = launchToMap();
		BattleField village = BattleField.instance();
		Tool recipe = MainGame.getInstance().tools[0];
		MagicItem product = MainGame.getInstance().magicItems[recipe.index];
		int held = product.current;
		// 开发 opened (as 活动7 does); two 道具1 in the pot, and their element points.
		village.setFlag(1);
		// stats[1] is what is in the pot; Arrays.fill sets indices 3 to 6, its element points, to
		// 2.
		village.stats[1] = 2;
		Arrays.fill(village.stats, 3, 7, 2);
		// The report, then the recipe's notice (调和), whose 了解 reveals it.
		turnMonth(forms);
		assertEquals("the pot is empty again", 0, village.stats[1]);
		// Two items brewed give knowledge 2.
		assertEquals("knowledge", 2, village.stats[0]);
		assertEquals("the recipe revealed", 1, recipe.state);

		// 开发 → 魔法壶 → 查看调和书 → the recipe → 制作!
		game.key(SELECT);
		game.key(DOWN);
		game.key(DOWN);
		game.key(DOWN);
		game.key(SELECT);
		assertTrue(game.selectUntil(41));
		game.key(RIGHT);
		game.key(SELECT);
		assertTrue(game.selectUntil(43));
		game.key(SELECT);
		assertTrue(game.selectUntil(47));
		game.key(SELECT);
		assertTrue("made", game.waitUntil(() -> product.current == held + 1, 20000));
		// Making the item spends recipe.cost of the knowledge.
		assertEquals("knowledge paid", 2 - recipe.cost, village.stats[0]);
	}

	/** The village's shop (a type 12 building). */
	private static BattleUnit shop()
	{
		for (Object unit : BattleField.instance().buildings)
		{
			if (((BattleUnit)unit).getRegion().type == 12)
			{
				return (BattleUnit)unit;
			}
		}
		throw new AssertionError("no shop on the map");
	}

	/** What the village's buildings have taken this year. */
	private static int takings()
	{
		int total = 0;
		for (Object unit : BattleField.instance().buildings)
		{
			// getTotalExp() is read as each building's takings this year.
			total += ((BattleUnit)unit).getTotalExp();
		}
		return total;
	}

	/** Brings the map's month counter to its end and waits for the month's panels (the news, or the pot's report first), which come after the income is booked. */
	private void turnMonth(FrameBase forms) throws ReflectiveOperationException
	{
		int month = MainGame.tableA[2];
		Field frames = GameForm.class.getDeclaredField("MONTH_FRAMES");
		Field timer = GameForm.class.getDeclaredField("monthTimer");
		frames.setAccessible(true);
		timer.setAccessible(true);
		// The timer is set to the full MONTH_FRAMES, so the month turns on the next frame.
		timer.setInt(forms.getForm(0), frames.getInt(null));
		// Screen 15 or 45 on top: the news, or the pot's report first.
		assertTrue(game.waitUntil(() -> MainGame.tableA[2] != month && (game.isOnTop(15) || game.isOnTop(45)), 30000));
		assertTrue(game.closeMessages());
	}
}
