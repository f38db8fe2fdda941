// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): OpenCV's Java API and natives here are
// the served org.bytedeco:opencv packages, loaded through JavaCPP. There is no OpenCV Manager app, so initAsync
// loads the same natives and reports the outcome to the callback at once.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class OpenCVLoader {

	public static final String OPENCV_VERSION_3_0_0 = "3.0.0";
	private static Boolean loaded;

	public static synchronized boolean initDebug() {
		if (loaded == null) {
			try {
				org.bytedeco.javacpp.Loader.load(org.bytedeco.opencv.opencv_java.class);
				loaded = Boolean.TRUE;
			} catch (Throwable e) {
				Log.e("OpenCVLoader", "OpenCV natives did not load", e);
				loaded = Boolean.FALSE;
			}
		}
		return loaded;
	}

	public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
		boolean ok = initDebug();
		callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
		return ok;
	}
}
