/*
 * Lazily created singleton that keeps a volume (starting at 0x7f) and an enabled flag (starting
 * false) for channels 0 and 1. It pushes changes to registered SoundEffect listeners whose channel
 * matches. It also holds four effect slots chosen by priority, releasing an effect when its slot
 * is replaced or freed. suspend snapshots the listeners and releases every effect in
 * SoundEffect.registry. resume reapplies the stored settings to that snapshot once input is not
 * keyguard-restricted and the app is in the foreground.
 */
package ralrarex.android.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import ralrarex.android.resource2.ItemList;

/**
 * サウンドの音量・有効設定とスロットを管理するクラスです。
 * 
 */
public class SoundPlayer extends BroadcastReceiver {

	private static SoundPlayer instance = null;

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * 【SE/BGM】サウンドエフェクターの格納配列
	 * 
	 */
	private SoundEffect[] slots;

	/**
	 * 【SPEコンサーン】ボリューム
	 * 
	 */
	private int[] volumes = new int[2];

	/**
	 * 【SPEコンサーン】音声・音源出力有効配列
	 * 
	 */
	private boolean[] enabled = new boolean[2];

	private ItemList listeners = null;

	// ------------------------------------------------------------------------------------------------------------
	private boolean suspended;

	private SoundEffect[] deferred;

	private SoundPlayer() {
		listeners = new ItemList();
		volumes[0] = 0x7f;
		volumes[1] = 0x7f;
		enabled[0] = false;
		enabled[1] = false;
		slots = new SoundEffect[4];

		IApplication activity = IApplication.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.media.RINGER_MODE_CHANGED");
		// Registering at construction means the receiver is added once, on the first getInstance
		// call.
		activity.registerReceiver(this, filter);
		blocked = false;
	}

	/**
	 * Later calls return the same object, so all effects share one set of channel settings.
	 */
	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * 空きスロットを探します。
	 * 
	 * @param lower 調べる優先度の上限
	 * @return 空きスロット、無ければ優先度が lower 以下で最も低いスロットの番号。無い場合は -1
	 */
	protected final int findFreeSlot(int lower) {
		// An empty slot is returned first; when all are full, the first slot of the lowest
		// priority up to lower is.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		// Priorities are scanned from 0 upward, so the lowest one wins. With lower=2 and
		// priorities {3,1,2,1}, p=0 finds nothing and p=1 returns slot 1. A negative lower returns
		// -1.
		for (int p = 0; p <= lower; p++) {
			for (int i = 0; i < slots.length; i++) {
				if (slots[i].priority == p) {
					return i;
				}
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * @param type
	 * @param volume
	 */
	public final void setVolume(int type, int volume) {
		// The value is stored even when no listener matches, so effects applied later through
		// applySettings or resume still get it.
		volumes[type] = volume;
		for (int i = 0; i < listeners.size; i++) {
			SoundEffect effect = (SoundEffect) listeners.items[i];
			// Only effects whose channel equals type are updated, so type must be 0 or 1 to index
			// volumes and enabled.
			if (type == effect.channel) {
				effect.update(volumes[type], enabled[type]);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * @param index
	 * @param effect
	 */
	protected final void setSlot(int index, SoundEffect effect) {
		// Replacing a slot releases the previous occupant first.
		if (slots[index] != null) {
			releaseSlot(index);
		}
		slots[index] = effect;
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * @param type
	 * @param isEnable
	 */
	public final void setEnabled(int type, boolean isEnable) {
		enabled[type] = isEnable;
		for (int i = 0; i < listeners.size; i++) {
			SoundEffect effect = (SoundEffect) listeners.items[i];
			if (type == effect.channel) {
				effect.update(volumes[type], enabled[type]);
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * @param effect
	 */
	protected final void register(SoundEffect effect) {
		// Duplicates are ignored, so each effect gets one update per change.
		if (!listeners.contains(effect)) {
			listeners.add(effect);
		}
	}

	/**
	 * 各種音声設定の適応
	 */
	public final void reapplySettings() {
		// Each matching effect receives update twice per channel: once from setVolume and once
		// from setEnabled.
		setVolume(0, volumes[0]);
		setEnabled(0, enabled[0]);
		setVolume(1, volumes[1]);
		setEnabled(1, enabled[1]);
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * slotを開放します。
	 */
	protected final void releaseSlot(int index) {
		if (slots[index] != null) {
			try {
				SoundEffect effect = slots[index];
				// The slot is cleared before release, so it is freed even if release throws. That
				// error is ignored.
				slots[index] = null;
				effect.release();
			} catch (Exception ignored) {
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * サウンドエフェクターの登録解除
	 * 
	 * @param effect
	 */
	protected final void unregister(SoundEffect effect) {
		listeners.remove(effect);
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * サウンドプレイヤーの復帰
	 * 
	 */
	public final void resume() {
		IApplication activity = IApplication.getInstance();
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// If either condition fails, the player stays suspended and a later resume call retries.
		if (!km.inKeyguardRestrictedInputMode() && activity.isForeground()) {
			if (suspended) {
				suspended = false;
				if (deferred != null) {
					for (int i = 0; i < deferred.length; i++) {
						SoundEffect effect = deferred[i];
						// Each snapshot effect gets apply with its own channel's current values,
						// including changes made while suspended.
						effect.apply(volumes[effect.channel], enabled[effect.channel]);
					}
					deferred = null;
				}
			}
		}
	}

	/**
	 * Pushes the stored volume and enabled flag of the effect's channel to that one effect.
	 */
	public final void applySettings(SoundEffect effect) {
		if (!blocked) {
			effect.apply(volumes[effect.channel], enabled[effect.channel]);
		}
	}

	// ------------------------------------------------------------------------------------------------------------

	/**
	 * サウンドプレイヤーの一時停止
	 * 
	 * 
	 */
	public final void suspend() {
		// Repeated calls while suspended do nothing, which keeps the first snapshot.
		if (!suspended) {
			suspended = true;
			// Left empty when listeners is null, so resume then has nothing to reapply.
			deferred = new SoundEffect[0];
			if (listeners != null) {
				deferred = new SoundEffect[listeners.size];
				for (int i = 0; i < deferred.length; i++) {
					deferred[i] = (SoundEffect) listeners.items[i];
				}
			}
			// Every effect in the shared registry is released, not only the listeners. A failure
			// is ignored so the rest are still released.
			for (int i = 0; i < SoundEffect.registry.size; i++) {
				SoundEffect effect = (SoundEffect) SoundEffect.registry.items[i];
				try {
					effect.release();
				} catch (Exception ignored) {
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------------------
	/**
	 * サウンドエフェクタリソースの解放
	 * 
	 * @param effect
	 */
	protected final void releaseEffect(SoundEffect effect) {
		for (int i = 0; i < slots.length; i++) {
			// Matched by identity, and every slot holding the effect is freed.
			if (slots[i] == effect) {
				releaseSlot(i);
			}
		}
	}

	private boolean blocked;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
