/*
 * Base for tasks stacked on a Panel, which calls prepare, work, draw, isReady and dispose and
 * moves state through 0 (new), 1 (ready to start), 2 (working), 3 (step done, awaiting a frame)
 * and 4 (closed). owner is set when the Panel adds the task, and until then chain, close and
 * setTitle do nothing.
 */
package ralrarex.android.task;

import java.io.IOException;

import ralrarex.android.layer.Task;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;

public abstract class Geometry implements Task {

  protected int state;
  protected String leftTitle = "";
  protected String rightTitle = "";
  protected int id;
  protected Panel owner;

  public abstract boolean dispose();

  public abstract boolean work() throws IOException, InterruptedException;

  public abstract boolean isReady();

  public abstract boolean prepare() throws IOException;

  public abstract void draw(Canvas g);

  protected int stepCount;

  /**
   * Places task directly above this one in the owner's stack, or on top when this one is new or
   * closed.
   */
  public final boolean chain(Geometry task) {
    if (owner != null) {
      owner.insertAfter(this, task);
    }
    return true;
  }

  public final void setTitle(String left, String right) {
    if (owner != null && Panel.isAlive(this)) {
      this.leftTitle = left;
      this.rightTitle = right;
      DialogHelper.getInstance().setTitle(left, right);
    }
  }

  /**
   * Only marks the task closed; the owner disposes and removes it on a later tick.
   */
  public final boolean close() {
    if (owner != null) {
      owner.pop(this);
    }
    return true;
  }

  public final int getId() {
    return id;
  }

  public Geometry(int type) {
    id = type;
  }
}
