// Stand-in for OpenCV's Android bitmap bridge (org.opencv.android.Utils): copies an 8-bit Mat (RGBA, RGB or
// gray) into an ARGB_8888 bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

	public static void matToBitmap(Mat mat, Bitmap bitmap) {
		int width = mat.cols(), height = mat.rows(), channels = mat.channels();
		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			throw new IllegalArgumentException("Mat " + width + "x" + height + " does not match the bitmap "
					+ bitmap.getWidth() + "x" + bitmap.getHeight());
		}
		if (mat.depth() != CvType.CV_8U || (channels != 1 && channels != 3 && channels != 4)) {
			throw new IllegalArgumentException("Mat type not supported: " + CvType.typeToString(mat.type()));
		}
		byte[] data = new byte[width * height * channels];
		Mat source = mat.isContinuous() ? mat : mat.clone();
		source.get(0, 0, data);
		if (source != mat) {
			source.release();
		}
		int[] pixels = new int[width * height];
		for (int i = 0, p = 0; i < pixels.length; i++, p += channels) {
			int r = data[p] & 0xff;
			int g = channels == 1 ? r : data[p + 1] & 0xff;
			int b = channels == 1 ? r : data[p + 2] & 0xff;
			int a = channels == 4 ? data[p + 3] & 0xff : 0xff;
			pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
