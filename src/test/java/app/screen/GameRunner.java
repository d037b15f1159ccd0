package app.screen;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.battle.BattleField;
import app.game.MainGame;

/**
 * The start command (README): runs the game under Robolectric from a plain text script and writes
 * what the screen shows to PNG files in target/run. Script lines:
 * <pre>
 * launch [n]       start the game (ending the one running, what is saved stays); with n, first
 *                  save a boot count of n before the version check
 * wait ms          let the game run
 * frames n         let the game run n frames (its own time, however busy the machine is)
 * key name         press a key: select, hash, left, up, right, down, or back (Android's Back)
 * tap x y          touch the 240×240 game screen
 * answer yes|no    answer the dialog on screen
 * shot name        write target/run/name.png
 * flag n           set village flag n through BattleField.setFlag, as the job that owns it does
 *                  (16: a cleared quest opens 商店 on the village office menu)
 * hurt             the party's units not fallen drop to 1 health, so that the monsters' next
 *                  blows fell them (the placeholder monsters are too weak to fell a party)
 * money n          add n to the money (MainGame.addMoney)
 * date y m         set the year and month the map shows (y-m) in the calendar the month turn
 *                  writes; the next turn goes on from there
 * </pre>
 * Lines starting with # are comments. It is left out of the test suite; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w480dp-h480dp")
public class GameRunner
{
	/**
	 * KEYS and MASKS pair by index: "select" is 1048576.
	 */
	private static final String[] KEYS = {"hash", "left", "up", "right", "down", "select"};
	private static final int[] MASKS = {2048, 65536, 131072, 262144, 524288, 1048576};

	@Test
	public void run() throws Exception
	{
		File out = new File("target/run");
		// -Dscript=path picks the script; it is run/boot.txt when unset.
		List<String> lines = Files.readAllLines(new File(System.getProperty("script", "run/boot.txt")).toPath());
		// The server's received files go under target/run/server.
		GameDriver game = new GameDriver(new File(out, "server"));
		for (String line : lines)
		{
			// A blank line gives one empty word and falls to default, where it is skipped.
			String[] words = line.trim().split("\\s+");
			switch (words[0])
			{
				case "launch":
					// -1 without n: nothing is saved before the boot.
					game.launch(words.length > 1 ? Integer.parseInt(words[1]) : -1);
					break;
				case "wait":
					game.waitMillis(Long.parseLong(words[1]));
					break;
				case "frames":
					// Chunks of 10, each with its own 10 s cap: "frames 25" runs 10, 10 and then
					// 5.
					for (int n = Integer.parseInt(words[1]); n > 0; n -= 10)
					{
						game.frames(Math.min(n, 10));
					}
					break;
				case "key":
					if (words[1].equals("back"))
					{
						game.back();
						break;
					}
					// An unknown key name gives index -1 and an ArrayIndexOutOfBoundsException.
					game.key(MASKS[java.util.Arrays.asList(KEYS).indexOf(words[1])]);
					break;
				case "tap":
					game.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
					break;
				case "answer":
					game.answer(words[1].equals("yes"));
					break;
				case "shot":
					game.shot(new File(out, words[1] + ".png"));
					System.out.println("wrote " + new File(out, words[1] + ".png"));
					break;
				case "flag":
					BattleField.instance().setFlag(Integer.parseInt(words[1]));
					break;
				case "hurt":
					game.hurtParty();
					break;
				case "money":
					MainGame.getInstance().addMoney(Integer.parseInt(words[1]), 0);
					break;
				case "date":
					// The script's year and month count from 1, the indices from 0: "date 3 1"
					// stores 2 and 0.
					MainGame.getInstance().config.indices[1] = Integer.parseInt(words[1]) - 1;
					MainGame.getInstance().config.indices[2] = Integer.parseInt(words[2]) - 1;
					break;
				default:
					if (!words[0].isEmpty() && !words[0].startsWith("#"))
					{
						throw new IllegalArgumentException("unknown script line: " + line);
					}
			}
		}
		// Reports a script that ended the game, for example with Back confirmed.
		if (game.activity.isFinishing())
		{
			System.out.println("the game has ended");
		}
		game.stop();
	}
}
