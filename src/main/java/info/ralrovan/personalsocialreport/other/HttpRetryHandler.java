/*
 * Retry policy for HttpClientHelper2's client, asked by HttpClient after each IOException. The
 * constructor argument is not used.
 */
package info.ralrovan.personalsocialreport.other;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class HttpRetryHandler implements HttpRequestRetryHandler {
	HttpRetryHandler(HttpClientHelper2 outer) {
	}

	public final boolean retryRequest(IOException exception, int executionCount,
			HttpContext context) {
		// executionCount counts the attempts made so far, so at most one retry happens: a count of
		// 1 may retry and a count of 2 stops. After that, a missing response retries, an SSL
		// handshake failure does not, and any other error retries only when the request has no
		// body.
		if (executionCount >= 2)
			return false;
		else if (exception instanceof NoHttpResponseException)
			return true;
		else if (exception instanceof SSLHandshakeException)
			return false;
		else {
			HttpRequest request = (HttpRequest) context
					.getAttribute("http.request");
			return !(request instanceof HttpEntityEnclosingRequest);
		}
	}
}
