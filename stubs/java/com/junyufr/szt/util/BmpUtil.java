// Stand-in for the junyufr face SDK's bitmap helper (com.junyufr.szt.util.BmpUtil): the bitmap as JPEG bytes.
package com.junyufr.szt.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtil {

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
