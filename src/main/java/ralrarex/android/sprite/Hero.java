package ralrarex.android.sprite;

/**
 * What a touch sprite writes its value through: the current form's settings.
 */
public interface Hero {

	/**
	 * Stores value under key in the current form's settings; nothing here limits the range of
	 * either.
	 */
	void setOption(int key, int value);
}
