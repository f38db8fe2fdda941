package co.alrorex.comm.util;

import co.alrorex.comm.reconstruction.config.AlrorexUserManager;

public class MD5 {

	/**
	 * Lower-case hex MD5, the same as AlrorexUserManager.stringToMD5, so gesture passwords stored
	 * by either compare equal.
	 */
	public static String MD5Encode(String text) {
		return AlrorexUserManager.stringToMD5(text);
	}

}
