/*
 * Mutable data holder whose public fields start at zero or empty strings, so a field never
 * assigned is not null.
 */
package info.ralrovan.personalsocialreport.webview;

public class BeanPageBack {

	public int page = 0;
	public int total = 0;
	public String name = "";
	public String url = "";
	public String endUrl = "";
	public String endTag = "";
	public long delayTime = 0;
	public String completeScript = "";
	public String script = "";
	public String fileType = "";
	public String include = "";
	public String exclusive = "";

}
