/*
 * Static helpers that read a text asset or file into a string, write a string to a file, and
 * convert strings to and from a percent format that writes chars above 0xFF as %uXXXX.
 * getDataFormUrl uses that decoder on the part of a URL after "data=". The app key, auth ID and
 * form-parameter map are static fields, so every caller in the process shares them and the last
 * setter call wins.
 */
package info.ralrovan.personalsocialreport.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class Tools {
	
	private static String sAppKey = "";
	private static String sAuthID = "";
	/**
	 * setFormsParam stores the caller's map reference, so getFormsParam hands back that same
	 * object and changes to it are seen everywhere.
	 */
	private static HashMap mParams = new HashMap(); 

	/**
	 * Returns the input unchanged.
	 */
	public static String parstReportJson(String result) {

		return result;
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public static long getCurrentSocialTimeStamp() {

		return new Date().getTime();
	}
	
	/**
	 * Copies the asset in 1024-byte chunks and decodes the bytes with the platform default
	 * charset; if the asset cannot be opened, the result is "".
	 */
	public static String getStringFormAssets(Context context, String fileName) {

		String jSMbuilder = "";
		try {

			InputStream js = context.getAssets().open(fileName);

			ByteArrayOutputStream jsBos = new ByteArrayOutputStream();
			byte[] jsBuffer = new byte[1024];

			try {

				while (true) {
					int byteCount = js.read(jsBuffer);
					if (byteCount == -1) {
						break;
					} else {
						jsBos.write(jsBuffer, 0, byteCount);
					}
				}

				jsBos.close();

				js.close();

			} catch (IOException e) {

			}

			// A read error inside the loop is caught above, so whatever bytes were gathered before
			// it are still returned.
			jSMbuilder = jsBos.toString();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return jSMbuilder;
	}
	
	/**
	 * Same chunked read for a file-system path; a path that does not exist gives "".
	 */
	public static String getStringFormSDCard(String fileName) {

		String jSMbuilder = "";
		try {
			
			File file = new File(fileName);
			
			if (file.exists()) {
				
				FileInputStream js = new FileInputStream(fileName);

				ByteArrayOutputStream jsBos = new ByteArrayOutputStream();
				byte[] jsBuffer = new byte[1024];

				try {

					while (true) {
						int byteCount = js.read(jsBuffer);
						if (byteCount == -1) {
							break;
						} else {
							jsBos.write(jsBuffer, 0, byteCount);
						}
					}

					jsBos.close();

					js.close();

				} catch (IOException e) {

				}

				jSMbuilder = jsBos.toString();
				
			}

			

		} catch (IOException e) {
            e.printStackTrace();
		}

		return jSMbuilder;
	}
	
	 public static void setAppKey(String appKey) {
		 sAppKey = appKey;
		   
		    }

	    public static String getAppKey() {
	        return sAppKey;
	    
	    }
	    
		 public static void setAuthID(String authID) {
			 sAuthID = authID;
			   
			    }

		    public static String getAuthID() {
		        return sAuthID;
		    
		    }
		    
		    public static void setFormsParam(HashMap params) {
		    	mParams = params;
		    }
		    
		    public static HashMap getFormsParam() {
				return mParams;
			
			}
	
	public static String getDataFormUrl(String url){
		
		String data = "";
		
		// "data=" has five characters, so idx points just past it: "x?data=a%20b" gives idx 7 and
		// returns "a b".
		int idx = url.indexOf("data=") + 5;
		// When "data=" ends the URL, idx equals the length and "" is returned.
		if (idx < url.length()) {
			data = Tools.unescape(url.substring(idx));
		}

		return data;
		
	}

	/**
	 * Letters and digits are kept, including non-ASCII letters such as 'é'. Other chars below 256
	 * become %XX in lowercase hex, so ' ' becomes "%20". Higher chars become %u plus hex, so an em
	 * dash becomes "%u2014".
	 */
	public static String escape(String s) {
		StringBuffer sbuf = new StringBuffer();
		int l = s.length();
		// Sized for the worst case of six output chars per input char.
		sbuf.ensureCapacity(l * 6);
		int ch;
		for (int i = 0; i < l; i++) {
			ch = s.charAt(i);
			if (Character.isDigit((char) ch) || Character.isLowerCase((char) ch)
					|| Character.isUpperCase((char) ch)) {
				sbuf.append((char) ch);
			} else if (ch < (1 << 8)) {
				sbuf.append("%");
				// Pads values below 16 so that '\n' becomes "%0a": unescape always reads exactly
				// two digits after '%'.
				if (ch < (1 << 4))
					sbuf.append("0");
				sbuf.append(Integer.toString(ch, 16));
			} else {
				sbuf.append("%u");
				sbuf.append(Integer.toString(ch, 16));
			}
		}
		return sbuf.toString();
	}

	/**
	 * Each '%' must be followed by two hex digits or by 'u' and four hex digits. Otherwise
	 * substring or parseInt throws.
	 */
	public static String unescape(String s) {
		StringBuffer sbuf = new StringBuffer();
		int i = 0;
		int l = s.length();
		sbuf.ensureCapacity(l);
		while (i < l) {
			int ch = s.indexOf("%", i);
			if (ch == i) {
				if (s.charAt(ch + 1) == 'u') {
					sbuf.append((char) Integer.parseInt(s.substring(ch + 2, ch + 6), 16));
					i = ch + 6;
				} else {
					sbuf.append((char) Integer.parseInt(s.substring(ch + 1, ch + 3), 16));
					i = ch + 3;
				}
			} else if (-1 == ch) {
				sbuf.append(s.substring(i));
				i = l;
			} else {
				// Copies the literal run up to the next '%'; the next pass decodes the escape
				// there.
				sbuf.append(s.substring(i, ch));
				i = ch;
			}
		}
		return sbuf.toString();
	}

	/**
	 * Overwrites the file with the string's bytes in the default charset. Errors are printed, not
	 * thrown, and the stream is closed in finally.
	 */
	public static void stringToFile(String string, String fileName) {
		FileOutputStream out = null;
		try {
			File file = new File(fileName);
			if (!file.exists()) {
				File parent = new File(file.getParent());
				// mkdir creates only the last directory level, so the levels above it must already
				// exist.
				parent.mkdir();
				file.createNewFile();
			}

			out = new FileOutputStream(file);
			out.write(string.getBytes());

			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

}
