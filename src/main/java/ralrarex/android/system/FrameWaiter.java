package ralrarex.android.system;

/** Paces a thread that waits for the next frame: each tick gives up the processor briefly. */
public class FrameWaiter
{
	public void tick() throws InterruptedException
	{
		// Sleeps about one millisecond. An interrupt reaches the caller as InterruptedException.
		Thread.sleep(1L);
	}
}
