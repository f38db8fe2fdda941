/*
 * Decodes a server reply for every response type. The bytes are read as UTF-8 and DES3-decrypted
 * into JSON, and ErrorCode and ErrorMsg are pulled out. Subclasses receive the decrypted JSON text
 * through onParsed only when ErrorCode is 0. Callers create a response, call parse once, then read
 * getErrorCode and getErrorMsg.
 */
package info.ralrovan.personalsocialreport.other;

import android.util.Log;

import info.ralrovan.personalsocialreport.utils.EncrypDES3;
import info.ralrovan.personalsocialreport.utils.LOG;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse
{
  /**
   * Stays -1 when the buffer is null, empty or not valid JSON, so callers handle those cases as
   * errors.
   */
  private int errorCode = -1;
  private String errorMsg = "";
  private static int specialErrorCode = 42;

  public final int getErrorCode() {
    return this.errorCode;
  }

  public final String getErrorMsg() {
    return this.errorMsg;
  }

  public final void parse(byte[] buf) {
    if (buf == null) {
      Log.e("parseResponse", "buf is null!");
      return;
    }

    String str = "";

    try {
      str = new String(buf, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // An empty decode leaves both the error code and the message at their defaults.
    if (str.length() <= 0) {
      return;
    }

    try
    {
      String bufStr = new EncrypDES3().Decryptor(str);

      LOG.e("bufStr", bufStr);

      JSONObject json = new JSONObject(bufStr);
      json.optInt("cmd");

      this.errorCode = json.optInt("ErrorCode", -1);

      if (this.errorCode == 0) {
        onParsed(bufStr);
      }
      else if (this.errorCode == specialErrorCode) {
        json.getJSONObject("data").getInt("ReqId");
        this.errorMsg = json.getString("ErrorMsg");
      }
      else {
        this.errorMsg = json.getString("ErrorMsg");
      }
    }
    catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Hook for subclasses that receives decrypted JSON text; ReportApi.fetchConfig also calls it
   * directly with cached JSON.
   */
  protected void onParsed(String json)
  {
  }
}
