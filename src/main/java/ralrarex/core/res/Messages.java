package ralrarex.core.res;

/** Ids of the engine's dialogs for DialogHelper.show(int). */
public final class Messages
{
	/**
	 * Passed as DialogHelper.show(Messages.menu) to open the menu dialog.
	 */
	public static final int menu = 1;
}
