package co.alrorex.comm.reconstruction.api.base;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Builds the HttpClient that one AlrorexApiTask (or one config item load) uses for all of its
 * requests, in order, over a single connection.
 *
 * Both http and https are served, so the cache-refresh requests that follow the first one reach
 * their server whatever its scheme. The socket factories are written here on purpose: the
 * android.jar (and Robolectric's android-all) carries its own legacy copies of
 * org.apache.http.conn.ssl and of ConnectTimeoutException, which clash with the httpclient 4.5
 * classes of the same names (HttpClientBuilder's default SSLConnectionSocketFactory fails to load
 * against them). So TLS is done with the platform's javax.net.ssl defaults, and a connect timeout
 * is reported as a ConnectException, which is still an IOException to the caller.
 */
public class HttpClientHelper {

	/** 连接超时，毫秒 */
	public static final int CONNECT_TIMEOUT = 20 * 1000;
	/** 读取超时，毫秒 */
	public static final int SOCKET_TIMEOUT = 20 * 1000;

	/**
	 * @param url
	 *            the first URL the client will be used for; its scheme must be http or https
	 */
	public static HttpClient newUrlHttpClient(String url) {
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", new PlainSocketFactory())
				.register("https", new TlsSocketFactory())
				.build();
		BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(registry);
		connectionManager.setSocketConfig(SocketConfig.custom().setSoTimeout(SOCKET_TIMEOUT).build());
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.build();
		return HttpClientBuilder.create()
				.setConnectionManager(connectionManager)
				.setDefaultRequestConfig(requestConfig)
				.build();
	}

	/** Plain TCP connections. */
	static class PlainSocketFactory implements ConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) throws IOException {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket sock = socket != null ? socket : createSocket(context);
			if (localAddress != null) {
				sock.bind(localAddress);
			}
			try {
				sock.connect(remoteAddress, connectTimeout);
			} catch (SocketTimeoutException e) {
				closeQuietly(sock);
				throw new ConnectException("Connect to " + remoteAddress + " timed out");
			} catch (IOException e) {
				closeQuietly(sock);
				throw e;
			}
			return sock;
		}
	}

	/** TLS over a plain connection, with the platform's default socket factory and host check. */
	static class TlsSocketFactory extends PlainSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
				InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
				throws IOException {
			Socket sock = super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context);
			if (sock instanceof SSLSocket) {
				return verify((SSLSocket) sock, host.getHostName());
			}
			return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
			SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, target, port, true);
			return verify(sslSocket, target);
		}

		private Socket verify(SSLSocket sslSocket, String hostName) throws IOException {
			try {
				sslSocket.startHandshake();
				HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
				if (!verifier.verify(hostName, sslSocket.getSession())) {
					throw new SSLPeerUnverifiedException("Certificate does not match host " + hostName);
				}
				return sslSocket;
			} catch (IOException e) {
				closeQuietly(sslSocket);
				throw e;
			}
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already failing
		}
	}
}
