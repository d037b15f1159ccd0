package ralrarex.android.layer;

import java.util.ArrayList;
import java.util.Vector;

import ralrarex.android.ui.Canvas;
import ralrarex.android.ui.DialogHelper;

/**
 * The view's layers, bottom first. Touches arrive on the UI thread and are queued; sync hands
 * them to the layers on the game thread, together with the view's size.
 */
public class LayerManager {

	/**
	 * Index 0 is the bottom layer; drawing walks upward, touches walk down from the top.
	 */
	private final Vector layers = new Vector();
	private final ArrayList<int[]> touches = new ArrayList<int[]>();
	/**
	 * Volatile because setSize runs on the UI thread while sync reads on the game thread.
	 */
	private volatile int width;
	private volatile int height;

	public Vector getLayers() {
		return layers;
	}

	public void addLayer(Layer layer) {
		layers.addElement(layer);
		// Sized at once, so a new layer has the view's size before the next sync.
		layer.setBounds(0, 0, width, height);
		layer.onShow();
	}

	/** The view's size in device pixels; layers take it on the next sync. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Queues a touch (Layer.TOUCH_*) at device pixels x, y. */
	public void postTouch(int action, int x, int y) {
		synchronized (touches) {
			touches.add(new int[] { action, x, y });
		}
	}

	/** Gives the layers the view's size and the queued touches. */
	public void sync() {
		for (int i = 0; i < layers.size(); i++) {
			((Layer) layers.elementAt(i)).setBounds(0, 0, width, height);
		}
		while (true) {
			int[] touch;
			synchronized (touches) {
				if (touches.isEmpty()) {
					break;
				}
				// Oldest touch first; it is taken under the lock and handled outside it, so
				// posting never waits on layer code.
				touch = touches.remove(0);
			}
			// Every active layer gets each touch, top first; no layer can keep it from the ones
			// below.
			for (int i = layers.size() - 1; i >= 0; i--) {
				Layer layer = (Layer) layers.elementAt(i);
				if (layer.isActive()) {
					layer.onTouch(touch[0], touch[1], touch[2]);
					// A cancel reaches the layer as a touch and then again through onCancel.
					if (touch[0] == Layer.TOUCH_CANCEL) {
						layer.onCancel();
					}
				}
			}
		}
	}

	public void update() {
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.needsUpdate()) {
				layer.update();
			}
		}
	}

	/** Drops the queued touches. */
	public void flush() {
		synchronized (touches) {
			touches.clear();
		}
	}

	public void suspend() {
		for (int i = 0; i < layers.size(); i++) {
			((Layer) layers.elementAt(i)).onSuspend();
		}
	}

	public void beginFrame() {
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.isActive()) {
				layer.beginFrame();
			}
		}
	}

	/** Clears the frame to black and lets the layers prepare. */
	public void drawBack(Canvas g) {
		// Opaque black, so nothing from the previous frame shows through.
		g.getNative().drawColor(0xFF000000);
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.isActive()) {
				layer.prepare(g);
			}
		}
	}

	public void drawMiddle(Canvas g) {
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.isActive()) {
				layer.paint(g);
			}
		}
	}

	public void drawFront(Canvas g) {
		for (int i = 0; i < layers.size(); i++) {
			Layer layer = (Layer) layers.elementAt(i);
			if (layer.isActive()) {
				layer.draw(g);
			}
		}
	}

	/** Draws the view's message text, if one is shown, over everything. */
	public void drawTop(Canvas g) {
		DialogHelper.getInstance().drawText(g);
	}
}
