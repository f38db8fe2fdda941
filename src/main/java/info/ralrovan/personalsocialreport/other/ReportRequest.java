/*
 * ApiRequest for the report service endpoints. Both constructors pass straight through, and
 * getBaseUrl fixes the path, so an action such as getConfig.action resolves under
 * REPORT_ROOT_URL/SDKInterface.
 */
package info.ralrovan.personalsocialreport.other;

import info.ralrovan.personalsocialreport.utils.Constant;

public final class ReportRequest extends ApiRequest
{
  public ReportRequest(ResponseCallback callback, byte[] body, String action, String... params)
  {
    super(callback, body, action, params);
  }

  public ReportRequest(ResponseCallback callback, String action, String... params)
  {
    super(callback, action, params);
  }

  @Override
  protected final String getBaseUrl()
  {
    // Depends only on a static constant, so it is safe to call from the base constructor before
    // this class's fields are initialised.
    return Constant.REPORT_ROOT_URL + "/SDKInterface";
  }
}
