package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the hosts the app talks to: one small HTTP server on loopback (the JDK's
 * com.sun.net.httpserver, ephemeral port), shared by every server stand-in of the project.
 *
 * <p>Usage: {@code StandinServer s = new StandinServer(); s.register("/jrocket2", handler); s.start();}
 * then {@code s.url("/jrocket2")} gives "http://127.0.0.1:PORT/jrocket2". Host starts one instance
 * for the whole JVM with the lending back-end and the WeDefend servers registered;
 * {@code Host.server().register(prefix, handler)} adds another stand-in (e.g. the social-report
 * vendor registers "/SDKInterface/" in its own file). Contexts may be registered before or after
 * start. A handler sees the full request path (prefix included); {@link Req} helps to read the
 * request and write the reply.
 *
 * <p>Paths are normalised before the handler runs: repeated slashes become one, so a base URL
 * written with a trailing slash and a caller that adds another both reach the same route.
 */
public class StandinServer {

	private final HttpServer server;
	private boolean started;

	public StandinServer() {
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Adds a context; the handler receives every path that starts with pathPrefix. */
	public synchronized void register(String pathPrefix, HttpHandler handler) {
		server.createContext(pathPrefix, handler);
	}

	public synchronized void start() {
		if (!started) {
			server.start();
			started = true;
		}
	}

	public synchronized void stop() {
		if (started) {
			server.stop(0);
			started = false;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:PORT" + path. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	// ------------------------------------------------------------------ request helper

	/** One request: method, normalised path, decoded query, headers, body; and the reply. */
	public static class Req {
		public final HttpExchange ex;
		public final String method;
		/** Full path, repeated slashes collapsed, no trailing slash (except "/"). */
		public final String path;
		public final Map<String, String> query = new LinkedHashMap<String, String>();
		private byte[] body;
		private boolean replied;

		public Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod().toUpperCase();
			String p = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (p.length() > 1 && p.endsWith("/")) {
				p = p.substring(0, p.length() - 1);
			}
			path = decode(p);
			String q = ex.getRequestURI().getRawQuery();
			if (q != null) {
				for (String pair : q.split("&")) {
					if (pair.isEmpty()) {
						continue;
					}
					int i = pair.indexOf('=');
					query.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
				}
			}
		}

		public String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v.trim();
		}

		public byte[] body() throws IOException {
			if (body == null) {
				InputStream in = ex.getRequestBody();
				body = in.readAllBytes();
				in.close();
			}
			return body;
		}

		public String text() throws IOException {
			return new String(body(), StandardCharsets.UTF_8);
		}

		/** The body as a JSON object; an empty or non-object body gives an empty object. */
		public JSONObject json() throws IOException {
			String t = text().trim();
			if (t.startsWith("{")) {
				try {
					return JSON.parseObject(t);
				} catch (RuntimeException e) {
					return new JSONObject();
				}
			}
			return new JSONObject();
		}

		/** Fields of an application/x-www-form-urlencoded body. */
		public Map<String, String> form() throws IOException {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String pair : text().split("&")) {
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					m.put(formDecode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : formDecode(pair.substring(i + 1)));
				}
			}
			return m;
		}

		/** Parts of a multipart/form-data body: name → {filename, contentType, data}. */
		public Map<String, Part> multipart() throws IOException {
			Map<String, Part> parts = new LinkedHashMap<String, Part>();
			String ct = header("Content-Type");
			int b = ct.indexOf("boundary=");
			if (b < 0) {
				return parts;
			}
			String boundary = ct.substring(b + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			if (semi >= 0) {
				boundary = boundary.substring(0, semi);
			}
			byte[] data = body();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(data, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
					break;
				}
				start += 2; // CRLF
				int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd < 0) {
					break;
				}
				String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
				int next = indexOf(data, delim, headEnd + 4);
				if (next < 0) {
					break;
				}
				int end = next - 2; // CRLF before the delimiter
				Part part = new Part();
				for (String line : head.split("\r\n")) {
					String lower = line.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						part.name = attr(line, "name");
						part.filename = attr(line, "filename");
					} else if (lower.startsWith("content-type:")) {
						part.contentType = line.substring(13).trim();
					}
				}
				part.data = java.util.Arrays.copyOfRange(data, headEnd + 4, Math.max(headEnd + 4, end));
				if (part.name != null) {
					parts.put(part.name, part);
				}
				pos = next;
			}
			return parts;
		}

		public boolean replied() {
			return replied;
		}

		public void reply(int status, String contentType, byte[] data) throws IOException {
			if (replied) {
				return;
			}
			replied = true;
			if (contentType != null) {
				ex.getResponseHeaders().set("Content-Type", contentType);
			}
			if (data == null || data.length == 0) {
				ex.sendResponseHeaders(status, -1);
			} else {
				ex.sendResponseHeaders(status, data.length);
				OutputStream out = ex.getResponseBody();
				out.write(data);
				out.close();
			}
			ex.close();
		}

		/** Writes a JSON object or array (nulls kept, so the app sees every key). */
		public void json(int status, Object value) throws IOException {
			reply(status, "application/json; charset=utf-8",
					JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
							.getBytes(StandardCharsets.UTF_8));
		}

		/** The error body the app reads: {"errors": {field: [message]}}. */
		public void error(int status, String field, String message) throws IOException {
			JSONObject errors = new JSONObject(true);
			JSONArray list = new JSONArray();
			list.add(message);
			errors.put(field, list);
			JSONObject body = new JSONObject(true);
			body.put("errors", errors);
			json(status, body);
		}

		public void html(int status, String html) throws IOException {
			reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public void redirect(String location) throws IOException {
			ex.getResponseHeaders().set("Location", location);
			reply(302, null, null);
		}
	}

	public static class Part {
		public String name;
		public String filename;
		public String contentType = "application/octet-stream";
		public byte[] data = new byte[0];

		public String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	/** Wraps a route function so every exception becomes a 500 with the errors body. */
	public interface Route {
		void handle(Req req) throws Exception;
	}

	public static HttpHandler handler(final Route route) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Req req = new Req(ex);
				try {
					route.handle(req);
					if (!req.replied()) {
						req.error(404, "path", "no such resource: " + req.method + " " + req.path);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!req.replied()) {
						req.error(500, "server", String.valueOf(e));
					}
				}
			}
		};
	}

	// ------------------------------------------------------------------ small utilities

	/** Percent-decoding of a path or query part; '+' stays '+' (the app never writes spaces as '+'). */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String attr(String line, String name) {
		int i = line.indexOf(name + "=\"");
		if (i < 0) {
			return null;
		}
		int s = i + name.length() + 2;
		int e = line.indexOf('"', s);
		return e < 0 ? null : line.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A small solid PNG (logos, promotion images). */
	public static byte[] solidPng(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	/** The image scaled to fit maxSide, as PNG; null when the bytes are no image ImageIO reads. */
	public static byte[] thumbnail(byte[] original, int maxSide) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(original));
			if (src == null) {
				return null;
			}
			double f = Math.min(1.0, (double) maxSide / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * f));
			int h = Math.max(1, (int) Math.round(src.getHeight() * f));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			return png(dst);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
