/*
 * Wraps one DefaultHttpClient for GET, gzip-compressed POST and multipart file upload, each
 * returning the whole response body as bytes. The constructor installs a retry handler and
 * 20-second connect and socket timeouts. The request methods log and return null when the request
 * fails with an I/O error, the status is not 200, or reading the body fails. shutdown2 closes the
 * connection manager, and the client cannot be used after that.
 */
package info.ralrovan.personalsocialreport.other;

import android.util.Log;

import info.ralrovan.personalsocialreport.utils.LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpClientHelper2 {
	private static final String TAG = HttpClientHelper2.class.getSimpleName();
	private DefaultHttpClient httpClient = null;
	private HttpRequestRetryHandler retryHandler = null;

	public HttpClientHelper2() {
		retryHandler = new HttpRetryHandler(this);
		httpClient = new DefaultHttpClient();
		httpClient.setHttpRequestRetryHandler(retryHandler);
		// Both values are in milliseconds, so 20000 gives 20 seconds to connect and 20 seconds to
		// wait for socket data.
		httpClient.getParams().setParameter("http.connection.timeout", 20000);
		httpClient.getParams().setParameter("http.socket.timeout", 20000);
	}

	public final byte[] doGet(String url) {
		LOG.e("get", url);
		byte[] bytes = null;
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response;
		// Every exception, runtime ones included, turns into a null response, so callers cannot
		// tell a DNS failure from a timeout. The separate catches only print their own stack
		// traces.
		try {
			response = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			response = null;
		} catch (ConnectException e) {
			e.printStackTrace();
			response = null;
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			response = null;
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		// Only status 200 counts as success. A 204 or 304 reply also leads to null.
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				InputStream inputStream = response.getEntity().getContent();
				// The body is copied in 2048-byte chunks until read returns -1. If reading fails
				// partway, bytes stays null and the partial data is discarded.
				byte[] inbytes = new byte[2048];
				int number;
				while ((number = inputStream.read(inbytes)) != -1) {
					stream.write(inbytes, 0, number);
				}
				inputStream.close();
				bytes = stream.toByteArray();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			if (response == null) {
				Log.d(TAG, "response failed!response is null!");
			} else {
				Log.d(TAG,
						"response failed!status code="
								+ response.getStatusLine().getStatusCode());
			}
		}
		return bytes;
	}

	public final byte[] doPost(String url, String pragmaValue,
			byte[] requestEnBytes) {
		LOG.e("post", url);
		byte[] bytes = null;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("pragma", pragmaValue);
		httpPost.setHeader("Cache-Control", "no-cache");
		httpPost.setHeader("au", "android");
		if (requestEnBytes != null) {
			ByteArrayEntity entity = new ByteArrayEntity(
					gzipCompress(requestEnBytes));
			entity.setContentType("application/octet-stream");
			httpPost.setEntity(entity);
		}
		HttpResponse response;
		// Unlike doGet, only ClientProtocolException and IOException are caught here, so runtime
		// exceptions reach the caller.
		try {
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			response = null;
		} catch (IOException e) {
			e.printStackTrace();
			response = null;
		}
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				InputStream inputStream = response.getEntity().getContent();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte[] inbytes = new byte[2048];
				int number;
				while ((number = inputStream.read(inbytes)) != -1) {
					stream.write(inbytes, 0, number);
				}
				inputStream.close();
				bytes = stream.toByteArray();
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "post response failed!");
		}
		return bytes;
	}

	/**
	 * use gzip
	 */
	private static byte[] gzipCompress(byte[] bytes) {
		// finish writes the gzip trailer, so the array holds a complete gzip stream. Any
		// exception, including one from a null input, leaves the result null.
		byte[] b = null;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			GZIPOutputStream stream2 = new GZIPOutputStream(stream);
			stream2.write(bytes);
			stream2.finish();
			stream2.close();
			b = stream.toByteArray();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Each file becomes a part named attachfile0, attachfile1 and so on in list order, followed by
	 * a filename part holding uploadHead. For two files the parts are attachfile0, attachfile1 and
	 * filename. Every element must be a File, because any other type fails the cast with an
	 * uncaught ClassCastException.
	 */
	public final byte[] uploadFiles(String url, List uploadFileList) {
		byte[] resultBytes = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			StringBody stringBody = new StringBody("uploadHead");
			MultipartEntity multipartEntity = new MultipartEntity();
			FileBody[] fileBodies = new FileBody[uploadFileList.size()];
			for (int i = 0; i < fileBodies.length; i++) {
				fileBodies[i] = new FileBody((File) uploadFileList.get(i));
				multipartEntity.addPart("attachfile" + i, fileBodies[i]);
			}
			multipartEntity.addPart("filename", stringBody);
			httpPost.setEntity(multipartEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null
					&& httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte[] inbytes = new byte[2048];
				int number;
				while ((number = inputStream.read(inbytes)) != -1) {
					stream.write(inbytes, 0, number);
				}
				inputStream.close();
				resultBytes = stream.toByteArray();
				stream.close();
			} else {
				Log.d(TAG, "post response failed!url=" + url);
				return null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultBytes;
	}

	public final void shutdown2() {
		// Closes every connection the client holds. Requests made after this call will fail.
		httpClient.getConnectionManager().shutdown();
	}
}
