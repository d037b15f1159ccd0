package ralrarex.android.ui;

/**
 * A typing text box under the names its callers use.
 */
public class MessageWindow extends TextBox {

	public MessageWindow(boolean typing) {
		super(typing);
	}

	/**
	 * The time the whole text takes to type, not the time per character.
	 */
	public final void setWaitTime(int ms) {
		setDuration(ms);
	}

	public final void setTextColor(int color) {
		setColor(color);
	}

	public final void setMargin(int margin) {
		setPadding(margin);
	}
}
