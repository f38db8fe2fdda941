package standin;

import info.ralrovan.personalsocialreport.HWNative;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the social-report SDK's native library kc_psr_hwnative behind HWNative (Robolectric
 * makes its System.loadLibrary a no-op; this shadow gives the two native methods): the 24-byte
 * Triple-DES key of the vendor protocol and the request signature (HMAC-SHA256 of the signed
 * string, lower-case hex). VendorServer shares both. Registered in robolectric.properties.
 */
@Implements(HWNative.class)
public class ShadowHWNative {

	/** Triple-DES key shared with the vendor stand-in (24 bytes). */
	public static final String DES_KEY = "kcpsr-standin-des3-key24";

	private static final String SIGN_SECRET = "kcpsr-standin-sign-secret";

	@Implementation
	protected String signRequest(String params) {
		return sign(params);
	}

	@Implementation
	protected String getDesKey() {
		return DES_KEY;
	}

	/** The signature of a signed string, as the SDK sends it (before its URL encoding). */
	public static String sign(String params) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SIGN_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			byte[] digest = mac.doFinal(String.valueOf(params).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
