// Stand-in for the junyufr face SDK's sound player (com.junyufr.szt.instance.PlaySoundInstance): no prompt sounds
// ship here, so a prompt is only logged; the countdown tick is a state that can be started, paused and released.
package com.junyufr.szt.instance;

import android.content.Context;
import android.util.Log;

public class PlaySoundInstance {

	private static final String TAG = "PlaySoundInstance";
	private static PlaySoundInstance instance;

	private boolean init;
	private boolean mediaPlaying;

	private PlaySoundInstance(Context context) {
	}

	public static synchronized PlaySoundInstance getInstance() {
		return instance;
	}

	public static synchronized PlaySoundInstance getInstance(Context context) {
		if (instance == null) {
			instance = new PlaySoundInstance(context);
		}
		return instance;
	}

	public void Init() {
		init = true;
	}

	/** Plays one prompt sound (3 come closer, 4 face the camera, 5 open mouth, 6 blink, 7 raise head, 8 passed, 9 failed). */
	public void PlaySound(int sound) {
		if (init) {
			Log.i(TAG, "prompt sound " + sound);
		}
	}

	public synchronized boolean IsMediaPlaying() {
		return mediaPlaying;
	}

	public synchronized void startMediaPlay() {
		mediaPlaying = init;
	}

	public synchronized void pauseMediaPlay() {
		mediaPlaying = false;
	}

	public synchronized void Release() {
		mediaPlaying = false;
		init = false;
	}
}
