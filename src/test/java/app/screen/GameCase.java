package app.screen;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import ralrarex.android.core.FrameBase;

/** What the game tests share: the keys, a folder for the stand-in server, and the driver, ended after each test. */
public abstract class GameCase
{
	/**
	 * One bit per key, as sendKeyPress takes them: HASH is 1 << 11, LEFT to SELECT are 1 << 16 to
	 * 1 << 20.
	 */
	static final int HASH = 2048;
	static final int LEFT = 65536;
	static final int UP = 131072;
	static final int RIGHT = 262144;
	static final int DOWN = 524288;
	static final int SELECT = 1048576;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by launchToMap or by the test itself; stop() ends it after each test.
	 */
	GameDriver game;

	@After
	public void stop() throws InterruptedException
	{
		game.stop();
	}

	/** Boots from saved state in which the version check is not due, up to the map alone on the stack. */
	FrameBase launchToMap() throws IOException, InterruptedException
	{
		game = new GameDriver(folder.newFolder("server"));
		// 30 boots before the version check, so that it is not due during the test.
		game.launch(30);
		assertTrue(game.toMap());
		return game.activity.getFrameBase();
	}
}
