/*
 * A singleton FrameBase that paces the game loop. waitFrame busy-waits until 1000 / targetFps ms
 * have passed since the last frame, counts frames per second, steps a two-phase DialogHelper flush
 * and advances frameCount. Between ticks, updateScene ends the application when no scene remains,
 * and for Action scenes (type 4) it compares stepA and kills with the previous tick's values to
 * set pauseTicks or startTime.
 */
package app.screen;

import app.game.MainGame;
import ralrarex.android.ui.DialogHelper;
import ralrarex.android.ui.IApplication;
import ralrarex.android.system.FrameWaiter;
import ralrarex.android.core.FrameBase;
import ralrarex.android.core.Scene;
import ralrarex.android.form.Form;

public final class FrameLimiter extends FrameBase {
	private static FrameLimiter instance = null;
	private int lastKills;
	private int prevFlag;
	private int targetFps;
	private int phase;
	private int prevState;
	public int frameCount;
	private long frameTimeStamp;
	private long windowStart;
	private int fps;
	private int delayRemaining;
	private boolean throttled;
	private int framesThisSecond;

	protected FrameLimiter() {
		this.targetFps = 21;
		this.fps = 1;
		this.prevState = -1;
		this.prevFlag = -1;
		this.frameTimeStamp = System.currentTimeMillis();
	}

	public static FrameLimiter getInstance() {
		if (instance == null) {
			instance = new FrameLimiter();
		}

		return instance;
	}

	public final void setTargetFps(int fps) {
		// The value is stored plus one and getMaxFps subtracts it again; setTargetFps(20) gives
		// 21, an interval of 1000 / 21 = 47 ms.
		this.targetFps = fps + 1;
	}

	@Override
	public final void initialize() {
		super.initialize();
	}

	@Override
	protected final void updateScene() {
		super.updateScene();
		Scene scene = currentScene();
		if (scene == null) {
			// Every form closed (the exit was confirmed): the game ends.
			IApplication.getInstance().finish();
			return;
		}
		if (scene.getTypeId() == 4) {
			Action action = (Action)scene;
			// The same Action type on consecutive ticks, stepA 0 on both ticks and a changed kill
			// count together give the action 5 pause ticks.
			if (scene.getTypeId() == this.prevState && action.stepA == 0 && action.stepA == this.prevFlag && action.kills != this.lastKills) {
				action.pauseTicks = 5;
			}

			// When the previous scene had type 9, the Action's startTime is reset.
			if (this.prevState == 9 && action.stepA == 0) {
				action.startTime = System.currentTimeMillis();
			}

			this.prevFlag = action.stepA;
			this.lastKills = action.kills;
		}

		this.prevState = scene.getTypeId();
	}

	@Override
	protected final void waitFrame() {
		MainGame.prepareFrame();
		int interval = 1000 / this.targetFps;
		if (!this.throttled) {
			try {
				FrameWaiter waiter = DialogHelper.getInstance().waiter();

				// Sleeps and ticks the waiter until the frame interval has passed; throttled skips
				// the wait entirely.
				while (System.currentTimeMillis() - this.frameTimeStamp < interval) {
					Thread.sleep(0L);
					waiter.tick();
				}
			} catch (Exception ignored) {
			}
		}

		this.frameTimeStamp = System.currentTimeMillis();
		long dt = System.currentTimeMillis() - this.frameTimeStamp;
		if (dt < 0L) {
			dt = interval;
		}

		// Once per second, fps takes the frames counted in that window, with a floor of 1.
		if (System.currentTimeMillis() - this.windowStart >= 1000L) {
			this.fps = this.framesThisSecond;
			if (this.fps <= 0) {
				this.fps = 1;
			}

			this.framesThisSecond = 0;
			this.windowStart = System.currentTimeMillis();
		} else {
			++this.framesThisSecond;
		}

		// Phase 1 flushes dialogs and moves to phase 2. Phase 2 counts delayRemaining down by dt
		// and flushes once more when it reaches zero.
		switch (this.phase) {
			case 1:
				DialogHelper.flush();
				this.phase = 2;
				break;
			case 2:
				this.delayRemaining = (int)(this.delayRemaining - dt);
				if (this.delayRemaining <= 0) {
					DialogHelper.flush();
					this.phase = 0;
					this.delayRemaining = 0;
				}
		}

		this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;
		super.waitFrame();
	}

	public final int getMaxFps() {
		return this.targetFps - 1;
	}

	/** Forgets this frame's pressed keys. */
	public final void clearInput() {
		DialogHelper.clearInput();
	}

	/** Makes the form the only one on the stack. */
	public final boolean changeScene(Form form) {
		return switchTo(form);
	}
}
