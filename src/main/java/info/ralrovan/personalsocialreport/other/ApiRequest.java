/*
 * Describes one HTTP call to the report service. A constructor turns an action name and
 * alternating key/value strings into a full URL whose query is DES3-encrypted, records GET or POST
 * with an optional body, and stamps the creation time. QueueWorker later reads the method, URL and
 * body to perform the call, uses isExpired to skip requests older than the timeout, and hands the
 * raw reply to the stored callback. Subclasses supply the host through getBaseUrl, which buildUrl
 * calls from inside the constructor.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.utils.EncrypDES3;
import info.ralrovan.personalsocialreport.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ApiRequest
{
  private static int instanceCount = 1;
  private ResponseCallback callback = null;
  private String method = null;
  private String url = null;
  private byte[] body = null;
  private List extras = null;
  private long startTime = 0L;
  /**
   * Age limit checked by isExpired, in seconds.
   */
  private long timeoutSeconds = 30L;

  public ApiRequest()
  {
  }

  public ApiRequest(ResponseCallback callback, String action, String... params)
  {
    // buildUrl runs here, before any subclass constructor body, so a getBaseUrl override must not
    // rely on subclass instance fields.
    this.url = buildUrl(action, params);
    this.callback = callback;
    // QueueWorker matches this string case-insensitively; anything other than post or post_file is
    // sent as a GET.
    this.method = "get";
    this.startTime = System.currentTimeMillis();
    instanceCount = 1 + instanceCount;
  }

  public ApiRequest(ResponseCallback callback, byte[] body, String action, String... params)
  {
    this.url = buildUrl(action, params);
    this.callback = callback;
    // A POST keeps the same encrypted-query URL and carries body as the request payload.
    this.method = "post";
    this.body = body;
    this.startTime = System.currentTimeMillis();
    instanceCount = 1 + instanceCount;
  }

  // params are key/value pairs; the query is DES3-encrypted into "param"
  private String buildUrl(String action, String[] params)
  {
    String query = "";

    if (params != null)
    {
      int i = 0;

      String[] items = params;
      int count = items.length;
      int k = 0;
      while (k < count)
      {
        String item = items[k];

        // A null key or value is treated as the empty string.
        if (item == null)
          item = "";
        // Even positions are keys and odd positions are values, so ("a","x y","b","1") becomes
        // a=x+y&b=1; only values are URL-encoded, and an odd-length list leaves the last key
        // ending in =.
        if (i == 0)
        {
          query = query + item + "=";
        }
        else if ((i % 2 == 0) && (i != 0))
        {
          query = query + "&" + item + "=";
        }
        else
        {
          try {
            query = query + URLEncoder.encode(item, "UTF-8");
          }
          catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        i++;
        k++;
      }

    }

    try
    {
        LOG.e("param", query);
        // If encryption throws, query keeps its plain form and has no platform prefix.
        query = "platform=android" + "&" + "param=" + new EncrypDES3().Encrytor(query);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    // The base comes from the subclass override, so the result is base, slash, action, question
    // mark and query.
    return getBaseUrl() + "/" + action + "?" + query;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final ResponseCallback getCallback() {
    return this.callback;
  }

  public final String getMethod() {
    return this.method;
  }

  public final byte[] getBody() {
    return this.body;
  }

  public final List getExtras()
  {
    return null;
  }

  protected String getBaseUrl() {
    return null;
  }

  public final boolean isExpired()
  {
    long now = System.currentTimeMillis();
    long start = this.startTime;
    long timeoutMillis = this.timeoutSeconds * 1000L;

    // Example: with the 30-second default, a request created at 1000 ms is expired once the clock
    // passes 31000 ms; one built with the no-argument constructor keeps startTime 0 and so reads
    // as expired.
    return now - start > timeoutMillis;
  }

  public final void onTimeout()
  {
  }

  public final void onFailure()
  {
  }
}
