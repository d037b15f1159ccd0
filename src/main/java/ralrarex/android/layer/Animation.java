package ralrarex.android.layer;

/**
 * Something an effect can take its running time from.
 */
public interface Animation {

	/** Running time in milliseconds. */
	long getDuration();
}
