// Stand-in for OpenCV's Android camera view base (org.opencv.android.CameraBridgeViewBase): a SurfaceView whose
// camera is the stand-in camera of JavaCameraView. enableView starts the camera: the listener hears
// onCameraViewStarted(width, height), then gets each frame on the camera thread through onCameraFrame, and the
// Mat it returns is drawn on the surface when one exists; disableView stops it (onCameraViewStopped, only after a
// start).
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView {

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public interface CvCameraViewFrame {
		Mat rgba();

		Mat gray();
	}

	private static final String TAG = "CameraBridge";
	private CvCameraViewListener2 listener;
	private boolean enabled;
	private boolean started;
	private Bitmap cacheBitmap;

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		this.listener = listener;
	}

	public synchronized void enableView() {
		if (enabled) {
			return;
		}
		enabled = true;
		int[] size = connectCamera();
		if (size == null) {
			Log.e(TAG, "camera could not be opened");
			enabled = false;
			return;
		}
		started = true;
		if (listener != null) {
			listener.onCameraViewStarted(size[0], size[1]);
		}
		startFrames();
	}

	public void disableView() {
		synchronized (this) {
			if (!enabled) {
				return;
			}
			enabled = false;
		}
		disconnectCamera();
		synchronized (this) {
			if (started) {
				started = false;
				if (listener != null) {
					listener.onCameraViewStopped();
				}
			}
		}
	}

	/** Opens the camera; returns the frame size {width, height}, or null when there is no camera. */
	protected abstract int[] connectCamera();

	/** Starts delivering frames through deliverAndDrawFrame. */
	protected abstract void startFrames();

	/** Stops the frames; when it returns, no frame is being delivered. */
	protected abstract void disconnectCamera();

	/** Runs one frame through the listener and draws the Mat it returns. */
	protected void deliverAndDrawFrame(CvCameraViewFrame frame) {
		Mat modified = listener != null ? listener.onCameraFrame(frame) : frame.rgba();
		if (modified == null || modified.empty()) {
			return;
		}
		SurfaceHolder holder = getHolder();
		if (holder == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
			return;
		}
		try {
			if (cacheBitmap == null || cacheBitmap.getWidth() != modified.cols() || cacheBitmap.getHeight() != modified.rows()) {
				cacheBitmap = Bitmap.createBitmap(modified.cols(), modified.rows(), Bitmap.Config.ARGB_8888);
			}
			Utils.matToBitmap(modified, cacheBitmap);
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(cacheBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
				holder.unlockCanvasAndPost(canvas);
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "frame not drawn", e);
		}
	}
}
