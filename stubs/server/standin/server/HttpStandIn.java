/*
 * Stand-in for the app's HTTP hosts (not part of the app), served by path whatever the host, so it also
 * works as the HTTP proxy the app's fixed URLs go through (request lines with absolute URIs):
 *  - GET  .../ver.xml           version XML (CheckVerHandler): versions from the settings, the socket
 *                               address and the HTTP host of this stand-in;
 *  - POST /login/captcha        form data={"accname":<phone>,"pf":0}, sign=0 -> {"code":0}; the code
 *                               "sent" is logged and kept per phone (lastCode);
 *  - POST /login/auth           form sign=1, data={"accname","pf" 0 phone / 1 WeChat,"code",...}
 *                               -> {"code":0,"data":{"uid":n,"token":"..."}} (HttpCmd);
 *  - POST .../android_info.php  multipart log upload (LogFile, whose HTTP client ignores the proxy settings:
 *                               it reaches the stand-in by a hosts-file entry and the httpAlso setting):
 *                               parts kept in the logs folder;
 *  - GET  /apk/<name>           the APK download: a small file;
 *  - GET  /standin/sms?phone=<n> the phone's SMS inbox: the last code sent to it, or 404 (for a run that
 *                               signs in as a user would, reading the code from the phone);
 *  - GET  /<name>               head pictures (http://killerhead.bs2dl.yy.com/h_<uid>): the file of that
 *                               name in the storage folder's sub-folder named by the host's first label
 *                               (the bucket), where the storage SDK stand-in puts uploads.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpStandIn implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	/** phone -> last SMS code "sent"; shared by every instance so a test can read it. */
	private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

	private final StandInServer server;
	private final HttpServer http;
	/** The listeners of the httpAlso setting. */
	private final List<HttpServer> also = new ArrayList<HttpServer>();
	private final ExecutorService pool;

	HttpStandIn(StandInServer server, int port) throws IOException {
		this.server = server;
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		this.pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}
		});
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
		for (String a : server.settings.httpAlso.split(",")) {
			if (!a.trim().isEmpty()) {
				int colon = a.lastIndexOf(':');
				HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(a.substring(0, colon).trim()),
						Integer.parseInt(a.substring(colon + 1).trim())), 0);
				h.createContext("/", this);
				h.setExecutor(pool);
				h.start();
				also.add(h);
			}
		}
	}

	int port() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
		for (HttpServer h : also) {
			h.stop(0);
		}
		pool.shutdownNow();
	}

	static String lastCode(String phone) {
		return CODES.get(phone);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			if (path == null) {
				path = "/";
			}
			StandInServer.log("http " + method + " " + ex.getRequestURI());
			if (path.endsWith("ver.xml")) {
				verXml(ex);
			} else if (path.equals("/login/captcha") && method.equals("POST")) {
				captcha(ex);
			} else if (path.equals("/login/auth") && method.equals("POST")) {
				auth(ex);
			} else if (path.endsWith("/android_info.php") && method.equals("POST")) {
				logUpload(ex);
			} else if (path.startsWith("/apk/") && method.equals("GET")) {
				apk(ex, path.substring("/apk/".length()));
			} else if (path.equals("/standin/sms") && method.equals("GET")) {
				String q = ex.getRequestURI().getQuery();
				String code = q == null ? null : lastCode(decode(q.substring(q.indexOf('=') + 1)));
				respond(ex, code == null ? 404 : 200, "text/plain", String.valueOf(code).getBytes(UTF8));
			} else if (method.equals("GET")) {
				storageFile(ex, bucket(ex), path.substring(path.lastIndexOf('/') + 1));
			} else {
				respond(ex, 404, "text/plain", "not found".getBytes(UTF8));
			}
		} catch (RuntimeException e) {
			StandInServer.log("http error: " + e);
			e.printStackTrace();
			respond(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------ endpoints

	private void verXml(HttpExchange ex) throws IOException {
		Settings s = server.settings;
		String host = "http://127.0.0.1:" + port();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>"
				+ "<latestVer>" + s.latestVer + "</latestVer>"
				+ "<lowestVer>" + s.lowestVer + "</lowestVer>"
				+ "<rollbackVer need=\"" + s.rollbackNeed + "\">" + s.rollbackVer + "</rollbackVer>"
				+ "<operaVer>" + s.operaVer + "</operaVer>"
				+ "<serverIp>127.0.0.1</serverIp>"
				+ "<serverPort>" + server.tcpPort() + "</serverPort>"
				+ "<appRequestUrl>" + host + "</appRequestUrl>"
				+ "<logUpLoadUrl>" + host + "/android_info.php</logUpLoadUrl>"
				+ "<apkUpdateUrl>" + host + "/apk/</apkUpdateUrl>"
				+ "</apps>\n";
		respond(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF8));
	}

	/** A phone number is 11 digits (ActivityLogin checks the length, HttpCmd sends it as accname). */
	private static boolean isPhone(String s) {
		return s != null && s.matches("\\d{11}");
	}

	private void captcha(HttpExchange ex) throws IOException {
		Map<String, Object> data = json(form(ex).get("data"));
		String phone = data == null ? null : str(data.get("accname"));
		if (!isPhone(phone)) {
			respondJson(ex, "{\"code\":1000}");
			return;
		}
		long minute = System.currentTimeMillis() / 60000L;
		String code = String.valueOf(1000 + (int) Math.floorMod(phone.hashCode() * 31L + minute, 9000L));
		CODES.put(phone, code);
		StandInServer.log("captcha for " + phone + ": " + code);
		respondJson(ex, "{\"code\":0}");
	}

	private void auth(HttpExchange ex) throws IOException {
		Map<String, Object> data = json(form(ex).get("data"));
		if (data == null) {
			respondJson(ex, "{\"code\":1000}");
			return;
		}
		final int pf = data.get("pf") instanceof Number ? ((Number) data.get("pf")).intValue() : -99;
		final String accname = str(data.get("accname"));
		final String code = str(data.get("code"));
		final String key;
		final String name;
		if (pf == 0) {
			if (!isPhone(accname)) {
				respondJson(ex, "{\"code\":1000}");
				return;
			}
			if (code == null || !code.equals(CODES.get(accname))) {
				respondJson(ex, "{\"code\":1002}");
				return;
			}
			key = "phone:" + accname;
			name = accname;
		} else if (pf == 1) {
			if (code == null || code.isEmpty()) {
				respondJson(ex, "{\"code\":1002}");
				return;
			}
			key = "wx:" + code;
			name = "wx_" + code;
		} else {
			respondJson(ex, "{\"code\":1000}");
			return;
		}
		String[] uidToken = server.call(new Callable<String[]>() {
			@Override
			public String[] call() {
				User u = server.users.account(key, name);
				return new String[] {String.valueOf(u.uid), server.users.issueToken(u)};
			}
		});
		StandInServer.log("auth " + key + " -> uid " + uidToken[0]);
		respondJson(ex, "{\"code\":0,\"data\":{\"uid\":" + uidToken[0] + ",\"token\":\"" + uidToken[1] + "\"}}");
	}

	private void logUpload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (bm == null || !bm.find()) {
			respond(ex, 400, "text/plain", "multipart expected".getBytes(UTF8));
			return;
		}
		byte[] body = readAll(ex.getRequestBody());
		File dir = server.settings.logsDir;
		dir.mkdirs();
		List<String> saved = new ArrayList<String>();
		byte[] delim = ("--" + bm.group(1)).getBytes(LATIN1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(body, start, headEnd - start, UTF8);
			Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			String fileName = fm.find() ? fm.group(1) : nm.find() ? nm.group(1) : "part" + saved.size();
			fileName = new File(fileName).getName();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				out.write(body, headEnd + 4, next - 2 - (headEnd + 4));
			} finally {
				out.close();
			}
			saved.add(fileName);
			at = next;
		}
		StandInServer.log("log upload kept in " + dir + ": " + saved);
		respond(ex, 200, "text/plain; charset=utf-8", ("saved " + saved).getBytes(UTF8));
	}

	/** A small stand-in package: an empty zip whose comment names what was asked for. */
	private void apk(HttpExchange ex, String name) throws IOException {
		byte[] comment = ("stand-in apk " + name).getBytes(UTF8);
		// Android installs no package that lacks a manifest entry. An install of this download
		// fails, unlike the real package, so it only exercises the download path.
		byte[] zip = new byte[22 + comment.length];
		zip[0] = 0x50;
		zip[1] = 0x4b;
		zip[2] = 0x05;
		zip[3] = 0x06;
		zip[20] = (byte) (comment.length & 0xff);
		zip[21] = (byte) (comment.length >> 8);
		System.arraycopy(comment, 0, zip, 22, comment.length);
		respond(ex, 200, "application/vnd.android.package-archive", zip);
	}

	/** The first label of the host asked for: of the absolute URI a proxy request carries, else of the Host header. */
	private static String bucket(HttpExchange ex) {
		String host = ex.getRequestURI().getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
		}
		if (host == null) {
			return "";
		}
		int dot = host.indexOf('.');
		int colon = host.indexOf(':');
		return host.substring(0, dot >= 0 ? dot : colon >= 0 ? colon : host.length());
	}

	private void storageFile(HttpExchange ex, String bucket, String name) throws IOException {
		File f = new File(new File(server.settings.storageDir, bucket), name);
		if (bucket.isEmpty() || bucket.startsWith(".") || name.isEmpty() || name.startsWith(".") || !f.isFile()) {
			respond(ex, 404, "text/plain", ("no file " + name).getBytes(UTF8));
			return;
		}
		respond(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
	}

	// ------------------------------------------------------------------ helpers

	private static void respondJson(HttpExchange ex, String json) throws IOException {
		respond(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF8));
	}

	private static void respond(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** application/x-www-form-urlencoded body. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), LATIN1);
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// The body was read as ISO-8859-1 so that URLDecoder sees each byte as one char. A
			// pair with no '=' or with nothing before it is dropped here, where the URL standard's
			// form parser keeps a bare name with an empty value and keeps an empty name.
			if (eq > 0) {
				map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(Object o) {
		return o instanceof String ? (String) o : null;
	}

	/** A flat JSON object (string, number, true/false/null values) as HttpCmd builds it; null if malformed. */
	static Map<String, Object> json(String s) {
		if (s == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		int[] i = {skip(s, 0)};
		if (i[0] >= s.length() || s.charAt(i[0]) != '{') {
			return null;
		}
		i[0] = skip(s, i[0] + 1);
		if (i[0] < s.length() && s.charAt(i[0]) == '}') {
			return map;
		}
		while (i[0] < s.length()) {
			String key = jsonString(s, i);
			if (key == null) {
				return null;
			}
			i[0] = skip(s, i[0]);
			if (i[0] >= s.length() || s.charAt(i[0]) != ':') {
				return null;
			}
			i[0] = skip(s, i[0] + 1);
			Object value;
			if (i[0] < s.length() && s.charAt(i[0]) == '"') {
				value = jsonString(s, i);
				if (value == null) {
					return null;
				}
			} else {
				// A value not in quotes is read up to the next comma, brace or whitespace. A
				// nested object or array, for example {"a":[1,2]}, therefore reaches the number
				// parsing below as a word like [1 and makes the whole result null, where a JSON
				// parser would accept it.
				int end = i[0];
				while (end < s.length() && ",} \t\r\n".indexOf(s.charAt(end)) < 0) {
					end++;
				}
				String word = s.substring(i[0], end);
				i[0] = end;
				if (word.equals("true") || word.equals("false")) {
					value = Boolean.valueOf(word);
				} else if (word.equals("null")) {
					value = null;
				} else {
					try {
						// A number without a point goes to Long.valueOf. The exponent form 1e5,
						// which is valid JSON, makes the result null, while +1 and 007, which JSON
						// forbids, parse here to 1 and 7.
						value = word.contains(".") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
			map.put(key, value);
			i[0] = skip(s, i[0]);
			if (i[0] < s.length() && s.charAt(i[0]) == ',') {
				i[0] = skip(s, i[0] + 1);
			} else if (i[0] < s.length() && s.charAt(i[0]) == '}') {
				return map;
			} else {
				return null;
			}
		}
		return null;
	}

	private static int skip(String s, int i) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	private static String jsonString(String s, int[] i) {
		if (i[0] >= s.length() || s.charAt(i[0]) != '"') {
			return null;
		}
		StringBuilder b = new StringBuilder();
		int p = i[0] + 1;
		while (p < s.length()) {
			char c = s.charAt(p++);
			if (c == '"') {
				i[0] = p;
				return b.toString();
			}
			if (c == '\\' && p < s.length()) {
				char e = s.charAt(p++);
				switch (e) {
				case 'b':
					b.append('\b');
					break;
				case 'f':
					b.append('\f');
					break;
				case 'n':
					b.append('\n');
					break;
				case 'r':
					b.append('\r');
					break;
				case 't':
					b.append('\t');
					break;
				case 'u':
					if (p + 4 > s.length()) {
						return null;
					}
					b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
					p += 4;
					break;
				// An escape that JSON does not define, such as \q, gives its letter here where a
				// JSON parser reports a syntax error. The escapes JSON does define for quote,
				// backslash and solidus come out the same way.
				default:
					b.append(e);
					break;
				}
			} else {
				b.append(c);
			}
		}
		return null;
	}
}
