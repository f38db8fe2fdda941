/*
 * Receives the raw reply bytes of an ApiRequest on the Handler thread, or null when the request
 * expired or the call failed.
 */
package info.ralrovan.personalsocialreport.other;

public abstract interface ResponseCallback
{
  public abstract void onResponse(byte[] buf);
}
