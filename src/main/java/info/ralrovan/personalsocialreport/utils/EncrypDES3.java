package info.ralrovan.personalsocialreport.utils;

import android.util.Base64;

import info.ralrovan.personalsocialreport.HWNative;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The vendor protocol's encoding of request queries and reply bodies: Triple-DES
 * (DESede/ECB/PKCS5Padding, UTF-8 text) with the 24-byte key from HWNative.getDesKey, written as
 * URL-safe Base64 without padding or line breaks, so the cipher text can stand in a URL as it is.
 */
public class EncrypDES3 {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	private SecretKey key;

	public EncrypDES3() {
		try {
			String desKey = HWNative.getInstance().getDesKey();
			SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
			key = factory.generateSecret(new DESedeKeySpec(desKey.getBytes("UTF-8")));
		} catch (Throwable e) {
			LOG.e("EncrypDES3", "no key: " + e);
			key = null;
		}
	}

	public String Encrytor(String str) throws Exception {
		if (key == null) {
			throw new IllegalStateException("no DES3 key");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = cipher.doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(data, BASE64_FLAGS);
	}

	/** Returns "" when the text cannot be decoded or decrypted. */
	public String Decryptor(String str) {
		try {
			if (key == null || str == null) {
				return "";
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] data = cipher.doFinal(Base64.decode(str.trim(), BASE64_FLAGS));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			LOG.e("EncrypDES3", "cannot decrypt: " + e);
			return "";
		}
	}
}
