package co.alrorex.comm.util;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the EXIF data of a captured photo over to the JPEG that replaces it. The orientation is
 * not carried: the saved bitmap is already turned upright.
 */
public class JpegInfo {

	private static final String[] TAGS = { ExifInterface.TAG_DATETIME,
			ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
			ExifInterface.TAG_SUBSEC_TIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
			ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
			ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER,
			ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_WHITE_BALANCE,
			ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
			ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
			ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
			ExifInterface.TAG_GPS_PROCESSING_METHOD };

	/**
	 * The tags the file has, by name; empty when the file does not exist or cannot be read.
	 */
	public static Map<String, String> getFileAttrubutes(String path) {
		Map<String, String> attributes = new HashMap<String, String>();
		if (path == null || !new File(path).isFile()) {
			return attributes;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			for (String tag : TAGS) {
				String value = exif.getAttribute(tag);
				if (value != null) {
					attributes.put(tag, value);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return attributes;
	}

	/**
	 * Writes the tags into the JPEG at path; nothing is written for an empty map.
	 */
	public static void setFileAttributes(String path, Map<String, String> attributes)
			throws IOException {
		if (attributes == null || attributes.isEmpty()) {
			return;
		}
		ExifInterface exif = new ExifInterface(path);
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			exif.setAttribute(entry.getKey(), entry.getValue());
		}
		exif.saveAttributes();
	}

}
