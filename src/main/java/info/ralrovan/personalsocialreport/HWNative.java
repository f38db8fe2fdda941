/*
 * Lazily created singleton that loads the native library kc_psr_hwnative when the class
 * initialises and exposes two native methods returning strings.
 */
package info.ralrovan.personalsocialreport;

public class HWNative {
	private static HWNative instance = null;

	public static HWNative getInstance() {
		if (instance == null) {
			instance = new HWNative();
		}
		return instance;
	}

	static {
		System.loadLibrary("kc_psr_hwnative");
	}

	public native String signRequest(String params);

	public native String getDesKey();
}
