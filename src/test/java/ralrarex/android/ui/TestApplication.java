package ralrarex.android.ui;

/** The Activity that engine tests run in, in place of the game's launcher. */
public class TestApplication extends IApplication
{
}
