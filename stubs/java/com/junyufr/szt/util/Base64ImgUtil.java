// Stand-in for the junyufr face SDK's image encoder (com.junyufr.szt.util.Base64ImgUtil): Base64 text of the bytes
// (no line breaks), or null for no bytes.
package com.junyufr.szt.util;

import android.util.Base64;

public class Base64ImgUtil {

	public static String GetImageStr(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
