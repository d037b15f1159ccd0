package ralrarex.android.core;

import ralrarex.android.sprite.Hero;
import ralrarex.android.task.Geometry;

/**
 * A task on the frame stack that has a type id.
 */
public abstract class Scene extends Geometry implements Hero {

	protected Scene(int type) {
		super(type);
	}

	/** The type id given at construction. */
	public final int getTypeId() {
		// The same id that Form.getType returns.
		return getId();
	}
}
