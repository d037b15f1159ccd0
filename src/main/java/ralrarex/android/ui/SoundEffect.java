package ralrarex.android.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import ralrarex.android.resource2.ItemList;

/**
 * A sound of the game, played from an asset. channel is the SoundPlayer channel whose volume and
 * mute setting it follows (0 or 1); registry holds every sound made.
 */
public class SoundEffect {

	public static ItemList registry = new ItemList();

	public int channel;
	public int priority;
	private final String asset;
	private final boolean looping;
	private MediaPlayer player;
	private int volume = 255;
	private boolean muted;
	private boolean playing;

	public SoundEffect(String asset, int channel, int priority, boolean looping) {
		this.asset = asset;
		this.channel = channel;
		this.priority = priority;
		this.looping = looping;
		// Every sound made stays in registry and with the SoundPlayer. Nothing here removes it.
		registry.add(this);
		SoundPlayer.getInstance().register(this);
	}

	/** Plays from the start with the channel's settings. */
	public void play() throws IOException {
		SoundPlayer.getInstance().applySettings(this);
		if (player == null) {
			open();
		}
		// Rewinds, so a replay after stop starts from the beginning rather than where it paused.
		player.seekTo(0);
		// Set even when muted, so a later unmute through update starts the sound.
		playing = true;
		if (!muted) {
			player.start();
		}
	}

	public void stop() {
		playing = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/** Takes the channel's volume (0-255) and mute setting, playing again if it was released. */
	public void apply(int volume, boolean muted) {
		update(volume, muted);
		// A sound released while playing and not muted gets a new player. If opening fails, the
		// sound is marked stopped.
		if (player == null && playing && !muted) {
			try {
				open();
				player.start();
			}
			catch (IOException ex) {
				playing = false;
			}
		}
	}

	/** Takes the channel's volume (0-255) and mute setting. */
	public void update(int volume, boolean muted) {
		this.volume = volume;
		this.muted = muted;
		if (player != null) {
			// Maps 0-255 onto MediaPlayer's 0.0-1.0, so 255 gives 1.0.
			float level = volume / 255f;
			player.setVolume(level, level);
			if (muted && player.isPlaying()) {
				player.pause();
			}
			else if (!muted && playing && !player.isPlaying()) {
				player.start();
			}
		}
	}

	/** Frees the player; apply brings a playing sound back. */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void open() throws IOException {
		AssetFileDescriptor fd = IApplication.getInstance().getAssets().openFd(asset);
		MediaPlayer mp = new MediaPlayer();
		// The descriptor is closed whether or not prepare succeeds.
		try {
			mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			mp.setLooping(looping);
			mp.prepare();
		}
		finally {
			fd.close();
		}
		// The volume is applied before the player is stored, so it starts at the channel's level.
		float level = volume / 255f;
		mp.setVolume(level, level);
		player = mp;
	}
}
