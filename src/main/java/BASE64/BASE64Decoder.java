package BASE64;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 decoder; line breaks and other characters outside the alphabet are skipped.
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

}
