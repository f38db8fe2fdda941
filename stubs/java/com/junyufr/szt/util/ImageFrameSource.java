// Part of the junyufr face SDK stand-in: the picture its stand-in camera sees, as NV21 frames made from an image
// file: the file named by the system property "com.junyufr.szt.camera.image", else the class-path image
// com/junyufr/szt/util/face_frame.png; read again when the property changes. No image (or one that does not decode)
// means the camera sees nothing.
package com.junyufr.szt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImageFrameSource {

	public static final String IMAGE_PROPERTY = "com.junyufr.szt.camera.image";
	private static final String IMAGE_RESOURCE = "face_frame.png";

	private static boolean loaded;
	/** The property's value when the image was loaded ("" for the class-path image). */
	private static String loadedFrom;
	private static byte[] frame;
	private static int width;
	private static int height;

	/** The frame (a fresh copy) with its size in size[0], size[1]; null when there is no image. */
	public static synchronized byte[] nextFrame(int[] size) {
		String source = System.getProperty(IMAGE_PROPERTY, "");
		if (!loaded || !source.equals(loadedFrom)) {
			loaded = true;
			loadedFrom = source;
			frame = null;
			load();
		}
		if (frame == null) {
			return null;
		}
		size[0] = width;
		size[1] = height;
		return frame.clone();
	}

	private static void load() {
		InputStream in = null;
		try {
			String path = System.getProperty(IMAGE_PROPERTY);
			in = path != null ? new FileInputStream(path) : ImageFrameSource.class.getResourceAsStream(IMAGE_RESOURCE);
			if (in == null) {
				Log.w("ImageFrameSource", "no camera image");
				return;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				Log.w("ImageFrameSource", "camera image does not decode");
				return;
			}
			width = bitmap.getWidth() & ~1;
			height = bitmap.getHeight() & ~1;
			int[] argb = new int[width * height];
			bitmap.getPixels(argb, 0, width, 0, 0, width, height);
			frame = toNV21(argb, width, height);
		} catch (Exception e) {
			Log.w("ImageFrameSource", "camera image unreadable", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** ARGB pixels to NV21: the Y plane, then interleaved V/U for each 2x2 block (BT.601). */
	static byte[] toNV21(int[] argb, int width, int height) {
		byte[] nv21 = new byte[width * height * 3 / 2];
		int uv = width * height;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = argb[y * width + x];
				int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
				nv21[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((y & 1) == 0 && (x & 1) == 0) {
					nv21[uv++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
					nv21[uv++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
				}
			}
		}
		return nv21;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
