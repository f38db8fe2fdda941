// Stand-in for OpenCV's Android camera view (org.opencv.android.JavaCameraView). Its camera is a stand-in: it sees
// the picture in an image file (the file named by the system property "org.opencv.android.camera.image", else
// the class-path image org/opencv/android/card_frame.png), and gives it as RGBA frames (CV_8UC4), one every
// FRAME_MS, on its own camera thread. No image (or one that does not decode) means no camera.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class JavaCameraView extends CameraBridgeViewBase {

	public static final String IMAGE_PROPERTY = "org.opencv.android.camera.image";
	private static final String IMAGE_RESOURCE = "card_frame.png";
	static final long FRAME_MS = 50;
	private static final String TAG = "JavaCameraView";

	private Mat picture;
	private Thread cameraThread;
	private volatile boolean running;

	public JavaCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] connectCamera() {
		if (!OpenCVLoader.initDebug()) {
			return null;
		}
		if (picture == null) {
			picture = loadPicture();
		}
		return picture == null ? null : new int[] {picture.cols(), picture.rows()};
	}

	@Override
	protected void startFrames() {
		running = true;
		cameraThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Mat rgba = new Mat();
				final Mat gray = new Mat();
				CvCameraViewFrame frame = new CvCameraViewFrame() {
					@Override
					public Mat rgba() {
						return rgba;
					}

					@Override
					public Mat gray() {
						Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
						return gray;
					}
				};
				while (running) {
					// Like a camera's preview buffer, the same frame Mat is refilled for each frame.
					picture.copyTo(rgba);
					deliverAndDrawFrame(frame);
					try {
						Thread.sleep(FRAME_MS);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "opencv-camera");
		cameraThread.start();
	}

	@Override
	protected void disconnectCamera() {
		running = false;
		Thread thread = cameraThread;
		cameraThread = null;
		if (thread != null && thread != Thread.currentThread()) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static Mat loadPicture() {
		InputStream in = null;
		try {
			String path = System.getProperty(IMAGE_PROPERTY);
			in = path != null ? new FileInputStream(path) : JavaCameraView.class.getResourceAsStream(IMAGE_RESOURCE);
			if (in == null) {
				Log.e(TAG, "no camera image");
				return null;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			Mat bgr = Imgcodecs.imdecode(new MatOfByte(bytes.toByteArray()), Imgcodecs.IMREAD_COLOR);
			if (bgr.empty()) {
				Log.e(TAG, "camera image does not decode");
				return null;
			}
			Mat rgba = new Mat();
			Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
			bgr.release();
			return rgba;
		} catch (Exception e) {
			Log.e(TAG, "camera image unreadable", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
