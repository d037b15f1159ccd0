/*
 * Holds the game's URLs and flags as static fields. normalize maps resource names from .gif and
 * .mld to .png and .ogg. initUrls builds the service URLs from the jar URL after its host is
 * swapped for host: the jar's folder prefixes the registration, ranking, score, save and data
 * URLs, which share one query. homeUrl is then chosen by language and copied to
 * AppConfig.updateUrl.
 */
package ralrarex.common.config;

import ralrarex.android.resource2.Language;
import ralrarex.app.config.AppConfig;
import ralrarex.android.resource2.StringCodec;

public final class PathNormalizer {

	public static String jarUrl;
	public static String homeUrl;
	public static String carrier = "NULLGWDOCOMO";
	public static String dataUrl;
	public static String saveUrl;
	/** The save server's URL; it already holds a query, so callers append "&...". */
	public static String baseUrl;
	/** The server host the URLs point at; the system property server.host replaces it. */
	public static String host = System.getProperty("server.host", "games.example");
	public static String unusedUrl;
	public static String registScoreUrl;
	public static String getScoreUrl;
	public static String rankingUrl;
	public static int counter;

	public static int mode = 0;

	public static String registUrl;
	private static boolean[] values = null;
	public static boolean enabled = true;
	public static boolean debug = false;

	public static String normalize(String name) {
		// E.g. a name ending in .gif comes back ending in .png.
		name = StringCodec.replace(name, ".gif", ".png");
		name = StringCodec.replace(name, ".mld", ".ogg");
		return name;
	}

	public static void initUrls() {

		int underscore = "bouken_android_ja".indexOf('_');
		if (underscore != -1) {
			String prefix = "bouken_android_ja".substring(0, underscore);
		}

		jarUrl = "http://games.example/j7hjT4ua/gm64/bouken_android_ja.jar";
		jarUrl = StringCodec.replace(jarUrl, "games.example", host);

		String jar = jarUrl;

		// Keeps everything up to and including the last slash, which is the folder holding the
		// jar.
		String directory = jar.substring(0, jar.lastIndexOf('/') + 1);

		// Searching for '/' from index 7, past the scheme's two slashes, finds the slash after the
		// host, so root is the scheme and host plus '/'.
		String root = directory.substring(0, directory.indexOf("/", 7)) + "/";

		registUrl = directory + "regist.php?uid=1&sid=PL91&pid=64";
		rankingUrl = directory + "ranking.php?uid=1&sid=PL91&pid=64";
		registScoreUrl = directory + "regist_score.php?uid=1&sid=PL91&pid=64";
		getScoreUrl = directory + "get_score.php?uid=1&sid=PL91&pid=64";
		dataUrl = directory + "903/";
		homeUrl = root + "?uid=1&sid=PL91&from=gm64";
		saveUrl = directory + "save.php?uid=1&sid=PL91&pid=64";
		baseUrl = saveUrl;
		jarUrl = "http://games.example/j7hjT4ua/gm64/bouken_android_ja.jar";
		// Replaces the homeUrl built from root above, choosing by Language.isJapanese.
		if (Language.isJapanese()) {
			homeUrl = "http://games.example/android/?pid=64&from=on50";
		} else {
			homeUrl = "http://games.example/android/en/?pid=64&from=on50";
		}
		AppConfig.updateUrl = homeUrl;
	}
}
