package ralrarex.android.layer;

import java.io.IOException;

import ralrarex.android.ui.Canvas;

/**
 * A step that a task stack prepares, works, draws and disposes.
 */
public interface Task {

	/**
	 * prepare and work may throw; draw, isReady and dispose throw no checked exceptions.
	 */
	boolean prepare() throws IOException;

	boolean work() throws IOException, InterruptedException;

	void draw(Canvas g);

	boolean isReady();

	boolean dispose();
}
