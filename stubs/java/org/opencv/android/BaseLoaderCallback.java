// Stand-in for OpenCV's Android loader callback base (org.opencv.android.BaseLoaderCallback): a failed load is
// logged and, when the context is an activity, that activity is closed, as it cannot work without OpenCV.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	@Override
	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e("OpenCVLoader", "OpenCV could not be loaded (status " + status + ")");
			if (mAppContext instanceof Activity) {
				((Activity) mAppContext).finish();
			}
		}
	}
}
