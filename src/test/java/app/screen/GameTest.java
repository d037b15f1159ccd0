package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game as a player starts it, through the launcher Activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h480dp")
public class GameTest
{
	private static final int HASH = 2048;
	private static final int DOWN = 524288;
	private static final int SELECT = 1048576;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private GameDriver game;

	@After
	public void stop()
	{
		game.stop();
	}

	@Test
	public void firstBootIsRefusedAndTheErrorDataReachesTheServer() throws IOException
	{
		File received = folder.newFolder("server");
		game = new GameDriver(received);
		game.launch(-1);
		game.waitMillis(3000);
		assertNotNull("the error window", game.dialog());

		game.key(HASH);
		game.answer(true);
		assertTrue(game.activity.getFrameBase().getCurrentForm() instanceof SaveForm);
		for (int i = 0; i < 4; i++)
		{
			game.key(DOWN);
		}
		game.key(SELECT);
		game.key(SELECT);
		game.waitMillis(3000);

		File[] infos = received.listFiles((dir, name) -> name.startsWith("info-"));
		assertEquals(1, infos.length);
		assertTrue(new String(Files.readAllBytes(infos[0].toPath())).startsWith("dev=0123456789abcdef\nver108\n"));
		assertEquals("save0", new String(game.server.latestSave(), 0, 5));
	}
}
