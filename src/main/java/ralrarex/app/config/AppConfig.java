package ralrarex.app.config;

/** Application settings; updateUrl is the page a player is sent to for a newer version. */
public final class AppConfig
{
	/**
	 * A static with no initializer: it is null until something assigns it.
	 */
	public static String updateUrl;
}
