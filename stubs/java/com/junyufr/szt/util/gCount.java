// Stand-in for the junyufr face SDK's frame counters (com.junyufr.szt.util.gCount): since the check started, the
// elapsed time, the camera frames handed in, the frames the check processed, the time it had no frame to process
// and the frames dropped because one was still waiting.
package com.junyufr.szt.util;

import android.os.SystemClock;

public class gCount {

	private static long startTime = -1;
	private static int cameraFrameCount;
	private static int processFrameCount;
	private static long nullCountTime;
	private static int dropFrameCount;

	public static synchronized void Reset() {
		startTime = SystemClock.uptimeMillis();
		cameraFrameCount = 0;
		processFrameCount = 0;
		nullCountTime = 0;
		dropFrameCount = 0;
	}

	public static synchronized void AddCameraFrame() {
		cameraFrameCount++;
	}

	public static synchronized void AddProcessFrame() {
		processFrameCount++;
	}

	public static synchronized void AddDropFrame() {
		dropFrameCount++;
	}

	public static synchronized void AddNullTime(long ms) {
		nullCountTime += ms;
	}

	/** Milliseconds since the check started; 0 before any start. */
	public static synchronized long getTimeCount() {
		return startTime < 0 ? 0 : SystemClock.uptimeMillis() - startTime;
	}

	public static synchronized int getCameraFrameCount() {
		return cameraFrameCount;
	}

	public static synchronized int getProcessFrameCount() {
		return processFrameCount;
	}

	public static synchronized long getNullCountTime() {
		return nullCountTime;
	}

	public static synchronized int getDropFrameCount() {
		return dropFrameCount;
	}
}
