package ralrarex.android.resource2;

import java.util.Locale;

/**
 * The device language and the choice it makes between the game's two hard-coded text layouts: the
 * native one for a CJK locale, and the alternate one (other font sizes and offsets) elsewhere.
 * There is no translation table, so translate returns its text unchanged.
 */
public final class Language
{
	public static String translate(String text)
	{
		return text;
	}

	public static String localize(String text)
	{
		return translate(text);
	}

	public static boolean isCjk()
	{
		// Read on each call, so a change of the default locale takes effect at once.
		String language = Locale.getDefault().getLanguage();
		// Only the language code counts: zh, ja and ko select the native layout, anything else the
		// alternate one.
		return language.equals("zh") || language.equals("ja") || language.equals("ko");
	}

	public static boolean isJapanese()
	{
		return Locale.getDefault().getLanguage().equals("ja");
	}

	/** The asset subdirectory of this platform. */
	public static String platformDir()
	{
		// Fixed, so every locale reads assets from the same directory.
		return "android";
	}

	public static boolean needsTranslation()
	{
		// Each flag here is isCjk or its negation, so they all switch together with the locale.
		return !isCjk();
	}

	public static boolean hasTextOffset()
	{
		return !isCjk();
	}

	public static boolean usesNativeOrder()
	{
		return isCjk();
	}

	public static boolean isPrimary()
	{
		return isCjk();
	}

	public static boolean isSecondary()
	{
		return !isCjk();
	}

	public static boolean isDefaultLanguage()
	{
		return isCjk();
	}

	public static boolean isDefaultLayout()
	{
		return isCjk();
	}

	public static boolean isAlternateLayout()
	{
		return !isCjk();
	}

	public static boolean isAltLayout()
	{
		return !isCjk();
	}

	public static boolean isDefaultFont()
	{
		return isCjk();
	}

	public static boolean isCompactFont()
	{
		return !isCjk();
	}

	public static boolean isCompactLayout()
	{
		return !isCjk();
	}

	public static boolean isCompact()
	{
		return !isCjk();
	}

	public static boolean isWide()
	{
		return !isCjk();
	}

	public static boolean isCjkLocale()
	{
		return isCjk();
	}

	public static boolean isLocalized()
	{
		return !isCjk();
	}

	public static boolean useFixedFontSize()
	{
		return !isCjk();
	}

	public static boolean useLabelWidth()
	{
		return !isCjk();
	}

	public static boolean usesSystemFont()
	{
		return !isCjk();
	}

	/** Shortens a name for the alternate layout's narrower columns. */
	public static String shortenName(String name)
	{
		// Outside CJK, names longer than 8 characters keep their first 8: "ABCDEFGHIJ" becomes
		// "ABCDEFGH".
		return isCjk() || name.length() <= 8 ? name : name.substring(0, 8);
	}
}
