package info.ralrovan.personalsocialreport.other;

import java.util.HashMap;
import java.util.Map;

/**
 * One step of a city's login or fetch: parsed from the config reply (SocialConfigResponse) and run
 * by WebViewRequestHelper. Config keys: name, start.{url,endUrl,endTag,delayTime,completeScript},
 * verifyTag, verify.*, urlRepete, pagination, pageType, script, alertScript, httpTag, heads, method,
 * postData.
 */
public final class BeanRequest
{
  public String requestName = "";
  public String startUrl = "";
  public String startEndUrl = "";
  public String startEndTag = "";
  public long startDelayTime = 0L;
  public String startCompleteScript = "";
  public boolean needVerify = false;
  public String verifyEndUrl = "";
  public String verifyEndTag = "";
  public long verifyDelayTime = 0L;
  public String verifyCompleteScript = "";
  public String verifyInclude = "";
  public String verifyExclusive = "";
  public String verifyScript = "";
  public boolean allowRepeatUrl = false;
  public boolean pagination = false;
  // key the captured page is stored under in the upload ("html" when empty)
  public String resultKey = "";
  // run on the loaded page before it is captured (fills and submits the login form)
  public String cleanScript = "";
  public String alertScript = "";
  public boolean httpTag = false;
  public Map heads = new HashMap();
  public String method = "";
  public String postData = "";
}
