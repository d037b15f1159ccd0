package ralrarex.android.ui;

import ralrarex.android.core.FrameBase;

/**
 * An error of the game itself; its detail names the form that was running.
 */
public class AppError extends RuntimeException {

	public AppError(String message) {
		super(message);
	}

	public static String getDetail() {
		FrameBase frames = IApplication.getInstance().getFrameBase();
		// A missing frame base or form yields the text "null", never a null result.
		return String.valueOf(frames != null ? frames.getCurrentForm() : null);
	}
}
