// Stand-in for the junyufr face SDK's liveness-check engine (com.junyufr.szt.instance.BodyCheckFlowInstance).
// No face analysis exists here: the stand-in runs the check's script and takes a person in front of the camera to
// be any frame the camera gives. Frames come from the app's camera view (PutFrame); while the camera has given
// none, from the stand-in camera's image (ImageFrameSource). Every TICK_MS it processes the newest frame.
// Script, as messages (what, Integer obj) to the handler set: 0 hint, 1 action, 2 actions to do, 3 action result
// (0 passed, 1 failed, 2 none yet), 4/5 passed/failed totals, 6 seconds left, 7 actions done, 8 current action,
// 9 end (0 passed, 1 failed). First a face must be seen within PREPARE_MS (hint 3 "face the camera"); then for
// each of the three actions (open mouth, blink, raise head) a countdown of 5 s: the action passes once a frame
// comes ACTION_MS or more into it, and that frame is kept as a best photo (InvokeSoLib); with no frame for 5 s it
// fails (hint 6 "nobody"). The check passes when all three pass; otherwise it ends with hint 7 "timeout".
package com.junyufr.szt.instance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.junyufr.szt.util.ImageFrameSource;
import com.junyufr.szt.util.InvokeSoLib;
import com.junyufr.szt.util.gCount;

public class BodyCheckFlowInstance {

	public static final int MSG_HINT = 0, MSG_ACTION = 1, MSG_TARGET_COUNT = 2, MSG_RESULT = 3, MSG_SUCCESS_TOTAL = 4,
			MSG_FAIL_TOTAL = 5, MSG_TIME_LEFT = 6, MSG_DONE_COUNT = 7, MSG_ACTION_COUNT = 8, MSG_FINISH = 9;
	private static final int HINT_CLEAR = 0, HINT_STRAIGHT_CAMERA = 3, HINT_NOBODY = 6, HINT_TIMEOUT = 7;
	private static final int[] ACTIONS = {5, 6, 3};
	private static final int ACTION_SECONDS = 5;
	static final long TICK_MS = 200;
	static final long PREPARE_MS = 1000;
	static final long ACTION_MS = 1000;
	private static final int SOUND_PASSED = 8, SOUND_FAILED = 9;

	private static BodyCheckFlowInstance instance;

	private final Handler engine = new Handler(Looper.getMainLooper());
	private Handler handler;
	private boolean init;
	/** -1 while waiting for a face, then the index of the current action. */
	private int stage;
	private long stageStart;
	private int secondsLeft;
	private int passed;
	private int failed;
	private boolean faceSeen;

	private byte[] cameraFrame;
	private int cameraWidth;
	private int cameraHeight;
	private boolean cameraActive;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick();
		}
	};

	private BodyCheckFlowInstance(Context context) {
	}

	public static synchronized BodyCheckFlowInstance getInstance() {
		return instance;
	}

	public static synchronized BodyCheckFlowInstance getInstance(Context context) {
		if (instance == null) {
			instance = new BodyCheckFlowInstance(context);
		}
		return instance;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	public synchronized boolean IsInit() {
		return init;
	}

	/** Starts a check. Messages go to the handler set before. */
	public synchronized void Init() {
		if (init) {
			return;
		}
		init = true;
		gCount.Reset();
		InvokeSoLib.getInstance().ClearBestPhotos();
		cameraFrame = null;
		cameraActive = false;
		faceSeen = false;
		passed = 0;
		failed = 0;
		stage = -1;
		stageStart = SystemClock.uptimeMillis();
		send(MSG_TARGET_COUNT, ACTIONS.length);
		send(MSG_SUCCESS_TOTAL, 0);
		send(MSG_FAIL_TOTAL, 0);
		send(MSG_DONE_COUNT, 0);
		send(MSG_RESULT, 2);
		send(MSG_ACTION, 0);
		send(MSG_HINT, HINT_STRAIGHT_CAMERA);
		engine.postDelayed(tick, TICK_MS);
	}

	/** Hands in one NV21 preview frame from the camera (any thread). */
	public synchronized void PutFrame(byte[] nv21, int width, int height) {
		gCount.AddCameraFrame();
		if (!init || nv21 == null || nv21.length < width * height * 3 / 2) {
			return;
		}
		if (cameraFrame != null) {
			gCount.AddDropFrame();
		}
		cameraFrame = nv21.clone();
		cameraWidth = width;
		cameraHeight = height;
		cameraActive = true;
	}

	/** Plays a prompt sound (arg unused). */
	public void PlaySoundChanged(int sound, int arg) {
		PlaySoundInstance player = PlaySoundInstance.getInstance();
		if (player != null) {
			player.PlaySound(sound);
		}
	}

	/** Stops the check; messages not yet handled are withdrawn. */
	public synchronized void Release() {
		init = false;
		engine.removeCallbacks(tick);
		cameraFrame = null;
		stopTick();
		if (handler != null) {
			for (int what = MSG_HINT; what <= MSG_FINISH; what++) {
				handler.removeMessages(what);
			}
		}
	}

	private synchronized void onTick() {
		if (!init) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		int[] size = new int[2];
		byte[] frame = takeFrame(size);
		if (frame != null) {
			gCount.AddProcessFrame();
		} else {
			gCount.AddNullTime(TICK_MS);
		}
		long elapsed = now - stageStart;
		if (stage < 0) {
			if (frame != null) {
				faceSeen = true;
			}
			if (faceSeen && elapsed >= PREPARE_MS) {
				startAction(0, now);
			} else if (!faceSeen && elapsed >= ACTION_SECONDS * 1000L) {
				finish(1);
				return;
			} else if (!faceSeen && elapsed >= PREPARE_MS && elapsed - TICK_MS < PREPARE_MS) {
				send(MSG_HINT, HINT_NOBODY);
			}
		} else {
			int left = (int) Math.max(0, ACTION_SECONDS - elapsed / 1000);
			if (left != secondsLeft) {
				secondsLeft = left;
				send(MSG_TIME_LEFT, left);
			}
			if (frame != null && elapsed >= ACTION_MS) {
				InvokeSoLib.getInstance().AddBestPhoto(frame, size[0], size[1]);
				passed++;
				send(MSG_RESULT, 0);
				send(MSG_SUCCESS_TOTAL, passed);
				send(MSG_DONE_COUNT, passed);
				nextAction(now);
			} else if (elapsed >= ACTION_SECONDS * 1000L) {
				failed++;
				send(MSG_HINT, HINT_NOBODY);
				send(MSG_RESULT, 1);
				send(MSG_FAIL_TOTAL, failed);
				nextAction(now);
			}
		}
		if (init) {
			engine.postDelayed(tick, TICK_MS);
		}
	}

	private byte[] takeFrame(int[] size) {
		if (cameraActive) {
			byte[] frame = cameraFrame;
			cameraFrame = null;
			size[0] = cameraWidth;
			size[1] = cameraHeight;
			return frame;
		}
		return ImageFrameSource.nextFrame(size);
	}

	private void startAction(int index, long now) {
		stage = index;
		stageStart = now;
		secondsLeft = ACTION_SECONDS;
		send(MSG_HINT, HINT_CLEAR);
		send(MSG_RESULT, 2);
		send(MSG_ACTION, ACTIONS[index]);
		send(MSG_ACTION_COUNT, index + 1);
		send(MSG_TIME_LEFT, ACTION_SECONDS);
		PlaySoundInstance player = PlaySoundInstance.getInstance();
		if (player != null) {
			player.startMediaPlay();
		}
	}

	private void nextAction(long now) {
		if (stage + 1 < ACTIONS.length) {
			startAction(stage + 1, now);
		} else {
			finish(failed == 0 ? 0 : 1);
		}
	}

	private void finish(int code) {
		init = false;
		engine.removeCallbacks(tick);
		stopTick();
		if (code != 0) {
			send(MSG_HINT, HINT_TIMEOUT);
		}
		send(MSG_ACTION, 0);
		PlaySoundChanged(code == 0 ? SOUND_PASSED : SOUND_FAILED, 0);
		send(MSG_FINISH, code);
	}

	private void stopTick() {
		PlaySoundInstance player = PlaySoundInstance.getInstance();
		if (player != null) {
			player.pauseMediaPlay();
		}
	}

	private void send(int what, int value) {
		if (handler != null) {
			handler.obtainMessage(what, Integer.valueOf(value)).sendToTarget();
		}
	}
}
