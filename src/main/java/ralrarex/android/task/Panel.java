/*
 * Runs a stack of Geometry tasks one step per tick call, with the last task in children as the
 * current one. Each tick does at most one of these: dispose the topmost closed task, prepare the
 * lowest new task, start or continue the top task's work, or run a full frame of layer updates and
 * drawing. The first three return straight after their step. A task's state goes from 0 to 1 on
 * prepare, 1 to 2 on start and 2 to 3 when work reports done, then back to 1 after a frame is
 * drawn, while 4 marks it closed. The dialog title follows the topmost live task.
 */
package ralrarex.android.task;

import android.app.KeyguardManager;

import java.io.IOException;
import java.util.Vector;

import ralrarex.android.layer.Layer;
import ralrarex.android.layer.LayerManager;
import ralrarex.android.resource2.ItemList;
import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.MessageBox;
import ralrarex.android.ui.SoundPlayer;

public class Panel implements Runnable {

  /**
   * Bottom to top, so last() is the current task; closed tasks stay here until tick disposes and
   * removes them.
   */
  protected ItemList children = new ItemList();

  protected boolean exitRequested;
  protected boolean paused;
  protected boolean stopped = false;
  /**
   * When false, draw paints only the top task.
   */
  protected boolean needsRedraw = true;
  protected boolean skipDraw = false;
  protected boolean quitting;
  protected boolean needsInit = true;
  /**
   * Volatile because run reads it in its loop on a separate thread.
   */
  protected volatile Geometry main;
  protected Geometry overlay;
  /**
   * The task whose callback is running; activeTask returns it, and tick uses it to avoid calling
   * work on a task that is already inside work.
   */
  protected Geometry runningTask;
  protected int slowFrames;
  protected long lastGcTime;
  protected int gcCount;
  protected boolean forceRedraw;
  protected Thread thread;

  protected Panel() {
  }

  /**
   * Draws from origin 0,0 with no clip, and drops the overlay's exceptions so the rest of the
   * frame still draws.
   */
  private void drawOverlay(Canvas g) {
    g.setOrigin(0, 0);
    g.resetClip();
    try {
      overlay.draw(g);
    }
    catch (Exception ex) {
    }
  }

  public static boolean isAlive(Geometry task) {
    return task.state != 4;
  }

  /**
   * Paints every task bottom to top only when needsRedraw is set, otherwise just the top one,
   * skipping new (0) and closed (4) tasks. An exception ends the loop, but needsRedraw is still
   * cleared.
   */
  public final void draw(Canvas g) {
    try {
      for (int i = 0; i < children.count; i++) {
        Geometry task = (Geometry) children.items[i];
        if (needsRedraw || i == children.count - 1) {
          try {
            runningTask = task;
            if (task.state != 0 && task.state != 4) {
              task.draw(g);
            }
          }
          finally {
            runningTask = null;
          }
        }
      }
    }
    catch (Exception ex) {
    }
    needsRedraw = false;
  }

  /**
   * Closes every other task and leaves task on top, e.g. [A, B] with replaceWith(A) becomes [B
   * closed, A]. A task already on the stack keeps its state and gets its title back; one not yet
   * on it goes through insertAfter and starts as new. Does nothing once quitting.
   */
  public final boolean replaceWith(Geometry task) {
    if (!quitting) {
      int index = children.indexOf(task);
      if (index != -1) {
        children.removeAt(index);
      }

      for (int j = 0; j < children.count; j++) {
        ((Geometry) children.items[j]).state = 4;
      }

      if (index == -1) {
        insertAfter(null, task);
      }
      else {
        children.add(task);
        DialogHelper.getInstance().setTitle(task.leftTitle, task.rightTitle);
      }
    }
    return true;
  }

  public final boolean insertAfter(Geometry afterTask, Geometry task) {
    if (!quitting) {
      // Removing first moves a task that is already present instead of adding it twice.
      int index = children.indexOf(task);
      if (index != -1) {
        children.removeAt(index);
      }

      int afterIndex = -1;
      // A new or closed anchor is ignored, so the task goes on top.
      if (afterTask != null && afterTask.state != 0 && afterTask.state != 4) {
        afterIndex = children.indexOf(afterTask);
      }

      // Only a task not already on the stack is reset; a moved task keeps its state.
      if (index == -1) {
        task.state = 0;
        // A task added anew (a form shown again) has made no steps on top yet.
        task.stepCount = 0;
      }

      if (afterIndex != -1) {
        children.insert(task, afterIndex + 1);
      }
      else {
        children.add(task);
      }

      needsRedraw = true;

      // The title is blanked when this is the only task or the bottom task is closed, then set to
      // the top task's title, which may not be the task just inserted.
      if (children.count == 1 || ((Geometry) children.items[0]).state == 4) {
        DialogHelper.getInstance().setTitle("", "");
      }

      Geometry next = currentTask();
      DialogHelper.getInstance().setTitle(next.leftTitle, next.rightTitle);

      task.owner = this;
    }
    return true;
  }

  public final Geometry taskAt(int index) {
    return (Geometry) children.items[index];
  }

  /**
   * While stopped, each tick only asks the top task isReady and resumes once it returns true.
   */
  public void shutdown() {
    stopped = true;
    DialogHelper dialog = DialogHelper.getInstance();
    LayerManager renderer = dialog.getLayerManager();
    if (renderer != null) {
      renderer.flush();
    }
    dialog.refresh();
  }

  public final boolean push(Geometry task) {
    return insertAfter(null, task);
  }

  protected void onStart() {
  }

  /**
   * Marks the task closed (the top one when null); tick disposes and removes it later. With more
   * than one task, the topmost live task's title is shown, and if it was waiting for a frame (3)
   * it goes back to 1 to start again.
   */
  public final boolean pop(Geometry task) {
    if (children.count == 0) {
      return true;
    }

    if (task == null) {
      task = (Geometry) children.last();
    }

    task.state = 4;
    needsRedraw = true;

    if (children.count > 1) {
      DialogHelper dialog = DialogHelper.getInstance();
      for (int i = children.count - 1; i >= 0; i--) {
        Geometry child = (Geometry) children.items[i];
        if (child.state != 4) {
          dialog.setTitle(child.leftTitle, child.rightTitle);
          if (child.state == 3) {
            child.state = 1;
          }
          break;
        }
      }
    }
    return true;
  }

  protected void refreshScreen() {

    DialogHelper dialog = DialogHelper.getInstance();

    if (needsInit) {
      dialog.prepareScreen();
    }

    needsInit = true;

    DialogHelper.clearInput();

    dialog.pollInput();
  }

  public final boolean pop() {
    return pop(null);
  }

  /**
   * Returns false after a single task step (dispose, prepare, work or a stopped check), and true
   * when the stack is empty, the app has ended, it waited for focus or unlock, or a full frame was
   * run.
   */
  public final boolean tick() throws IOException, InterruptedException {
    boolean result = false;

    DialogHelper dialog = DialogHelper.getInstance();
    IApplication game = IApplication.getInstance();

    if (children.count == 0) {
      result = true;
    }

    else if (game.isTerminated()) {
      children.clear();
      result = true;
    }

    else {

      final SoundPlayer sound = SoundPlayer.getInstance();

      // Runs only when the keyguard is not restricting input and the app is active; otherwise it
      // suspends sound and waits 100 ms.
      if (!((KeyguardManager) game.getSystemService("keyguard")).inKeyguardRestrictedInputMode() &&
        game.isActive()) {

        if (!game.hasWindowFocus()) {
          IApplication.waitFor(100);
          result = true;
        }

        else {

          sound.resume();

          LayerManager renderer = dialog.getLayerManager();

          if (stopped) {
            Geometry task = (Geometry) children.last();
            boolean ready = false;
            try {
              runningTask = task;
              ready = task.isReady();
              if (ready) {
                stopped = false;
              }
            }
            finally {
              runningTask = null;
            }

            return result;
          }
          else {
            {
              // Searches from the top and disposes only the first closed task found in each tick.
              // If dispose moves the state away from 4, the task stays on the stack. Layers are
              // then updated before returning.
              for (int i = children.count - 1; i >= 0; i--) {
                Geometry task = (Geometry) children.items[i];

                if (task.state == 4) {
                  try {
                    runningTask = task;
                    task.dispose();
                    if (task.state == 4) {
                      children.removeAt(i);
                    }
                  }
                  finally {
                    runningTask = null;
                  }

                  if (renderer != null) {
                    Vector layers = renderer.getLayers();
                    for (int j = 0; j < layers.size(); j++) {
                      Layer layer = (Layer) layers.elementAt(j);
                      if (layer.needsUpdate()) {
                        layer.update();
                      }
                    }
                  }
                  dialog.refresh();
                  // The frame's keys were the closed task's: the task below does not act on them too.
                  DialogHelper.clearInput();
                  return result;
                }
              }

              // Prepares the lowest new task, one per tick, with input disabled. The task becomes
              // ready only if prepare returns true and leaves the state at 0, so a task that is
              // not ready is prepared again next tick.
              for (int i = 0; i < children.count; i++) {
                Geometry task = (Geometry) children.items[i];

                if (task.state == 0) {
                  boolean ready = false;
                  game.setInputEnabled(false);
                  try {
                    runningTask = task;
                    ready = task.prepare();

                    if (ready) {
                      if (task.state == 0) {
                        task.state = 1;
                      }
                    }
                  }
                  finally {
                    game.setInputEnabled(true);
                    runningTask = null;
                  }

                  if (renderer != null) {
                    Vector layers = renderer.getLayers();
                    for (int j = 0; j < layers.size(); j++) {
                      Layer layer = (Layer) layers.elementAt(j);
                      if (layer.needsUpdate()) {
                        layer.update();
                      }
                    }
                  }
                  dialog.refresh();
                  return result;
                }
              }
            }

            // A main task with no drawing thread is disposed here, and main is cleared whenever it
            // was set.
            if (main != null) {

              if (thread == null && main != null) {
                try {
                  main.dispose();
                }
                catch (Exception ex) {
                }
              }
              main = null;

              if (main != null) {
                try {
                  main.prepare();
                }
                catch (Exception ex) {
                }
              }
            }

            if (game.isTerminated()) {
              children.clear();
              result = true;
              return result;
            }

            // Asks the player to confirm quitting. Choice 4 sets quitting, which makes insertAfter
            // and replaceWith do nothing, and closes every task; any other choice just drops the
            // request.
            if (exitRequested) {
              MessageBox confirm = new MessageBox(3, "確認");
              confirm.setMessage("ゲームを終了します");
              int choice = confirm.show();

              exitRequested = false;

              if (choice == 4) {
                quitting = true;
                markAllDone();
                result = true;
                return result;
              }
            }

            // Layers are synced both before and after the update.
            if (renderer != null) {
              renderer.sync();
            }

            if (renderer != null) {
              renderer.update();
            }

            if (renderer != null) {
              renderer.sync();
            }

            if (!paused) {

              // Resetting every task below the top means stepCount counts only consecutive work
              // calls made while a task is on top.
              for (int i = 0; i < children.count - 1; i++) {
                ((Geometry) children.items[i]).stepCount = 0;
              }

              Geometry task = (Geometry) children.last();
              // A ready task gets onStart before its work call.
              if (task.state == 1) {
                onStart();
                task.state = 2;
              }

              // A tick called from inside the task's own work (a form pumping the stack while it
              // waits) does not run it again; it draws the frame instead.
              if (task.state == 2 && runningTask != task) {
                boolean done = false;
                try {
                  runningTask = task;
                  done = task.work();

                  // Done moves 2 to 3 so the next tick falls through to drawing, while a state set
                  // by work itself is kept. Not done leaves 2, so work runs again next tick with
                  // no frame in between.
                  if (done) {
                    if (task.state == 2) {
                      task.state = 3;
                    }
                  }
                }
                finally {
                  runningTask = null;
                }

                task.stepCount++;

                return result;
              }
            }

            refreshScreen();

            if (renderer != null) {
              renderer.sync();
            }

            if (renderer != null) {
              renderer.flush();
            }

            if (skipDraw) {

            }
            else {
              if (renderer != null) {
                renderer.beginFrame();
              }
              long drawStart = System.currentTimeMillis();

              Canvas g = dialog.beginDraw();
              if (g != null) {
                // forceRedraw is used up here and becomes needsRedraw for this frame.
                if (forceRedraw) {
                  needsRedraw = true;
                  forceRedraw = false;
                }

                // Draw order: back, middle, overlay, front, top.
                if (renderer != null) {
                  renderer.drawBack(g);
                }

                if (renderer != null) {
                  renderer.drawMiddle(g);
                }

                if (overlay != null) {
                  drawOverlay(g);
                }

                if (renderer != null) {
                  renderer.drawFront(g);
                }

                if (renderer != null) {
                  renderer.drawTop(g);
                }

                dialog.endDraw();

                long drawEnd = System.currentTimeMillis();
                long drawTime = drawEnd - drawStart;
                // A frame drawn in under 100 ms resets gcCount. Collections are spaced 4 s apart,
                // or 60 s after two without a fast frame between. Once that spacing has passed,
                // three slow frames in a row (100 ms or more, reset by a fast one) rebuild the
                // drawing cache, run System.gc and sleep 50 ms. E.g. with gcCount 2 nothing is
                // tried until 60000 ms after the last collection.
                if (drawTime < 100) {
                  gcCount = 0;
                }

                long interval = 4000;
                if (gcCount >= 2) {
                  interval = 60000;
                }

                if (drawEnd - lastGcTime > interval) {

                  if (drawTime >= 100) {
                    slowFrames++;
                    if (slowFrames >= 3) {

                      try {

                        dialog.setDrawingCacheEnabled(false);
                        dialog.setDrawingCacheEnabled(true);
                        dialog.buildDrawingCache();
                        dialog.destroyDrawingCache();
                        dialog.setDrawingCacheEnabled(false);

                        System.gc();
                        Thread.sleep(50);
                        Thread.yield();
                      }
                      catch (Exception ex) {
                      }

                      lastGcTime = drawEnd;
                      gcCount++;
                      slowFrames = 0;
                    }
                  }
                  else {
                    slowFrames = 0;
                  }
                }
              }
            }

            // After a frame the top task goes back to 1, so the next tick calls onStart and work
            // again.
            Geometry task = (Geometry) children.last();
            if (task.state != 0 &&
              task.state != 4) {
              task.state = 1;
            }

            skipDraw = false;

            if (game.isTerminated()) {
              children.clear();
            }

            if (renderer != null) {
              renderer.sync();
            }
            result = true;
          }

        }
      }
      else {
        sound.suspend();
        IApplication.waitFor(100);
        result = true;
      }
    }

    return result;
  }

  public final void requestRedraw() {
    needsRedraw = true;
  }

  public final int taskCount() {
    return children.count;
  }

  public final Geometry currentTask() {
    if (children.count == 0) {
      return null;
    }
    else {
      return (Geometry) children.last();
    }
  }

  /**
   * Closes every task; tick then disposes them one per call, from the top down.
   */
  public final boolean markAllDone() {
    for (int i = 0; i < children.count; i++) {
      ((Geometry) children.items[i]).state = 4;
    }
    return true;
  }

  /**
   * During a task callback this is that task, even when it is not on top; otherwise it is the top
   * task.
   */
  public final Geometry activeTask() {
    if (runningTask != null) {
      return runningTask;
    }
    else {
      return currentTask();
    }
  }

  public final void requestExit() {
    exitRequested = true;
  }

  public final boolean isExitRequested() {
    return exitRequested;
  }

  public final boolean isPaused() {
    return paused;
  }

  public final void requestForceRedraw() {
    forceRedraw = true;
  }

  /**
   * Draws main and the overlay about every 50 ms until main is cleared, swallowing every
   * exception. It then disposes the main it started with and clears thread; tick disposes main
   * itself only while thread is null.
   */
  @Override
  public void run() {
    Geometry task = main;
    while (main != null) {

      try {
        DialogHelper dialog = DialogHelper.getInstance();
        Canvas g = dialog.beginDraw();
        main.draw(g);
        if (overlay != null) {
          drawOverlay(g);
        }
        dialog.endDraw();
        Thread.sleep(50);
      }
      catch (Exception ex) {

      }
    }
    if (task != null) {
      try {
        task.dispose();
      }
      catch (Exception ex) {
      }
    }

    thread = null;
  }
}
