package co.alrorex.comm.reconstruction.api.base;

/**
 * PATCH 请求
 */
public class HttpPatch extends org.apache.http.client.methods.HttpPatch {

	public HttpPatch(String uri) {
		super(uri);
	}

}
