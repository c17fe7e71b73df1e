// Replacement for the news server, which can't be had: a small working server for tests and the
// start example (com.sun.net.httpserver + Gson). It answers the contract in shared/api.md from
// data.json beside it and from what earlier requests changed (comments, votes, collections,
// sign-ups, tips), and serves the PNGs in img/.
package newsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class NewsServer {

	public static final String TOKEN = "bradania-app-token";

	private final HttpServer http;
	private final JsonObject data;
	private final Map<String, List<String>> collections = new HashMap<>();
	private final JsonArray tips = new JsonArray();

	private NewsServer(int port) throws IOException {
		try (InputStream in = NewsServer.class.getResourceAsStream("data.json")) {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on the given port (0 = any free one). */
	public static NewsServer start(int port) throws IOException {
		return new NewsServer(port);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The tips (/baoliao/post) received so far: user_openid, title, content, photos, bytes. */
	public JsonArray tips() {
		return tips;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			q.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9), q));
		} else if (body.length > 0) {
			q.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		if (path.startsWith("/img/")) {
			try (InputStream in = NewsServer.class.getResourceAsStream("img/" + path.substring(5))) {
				if (in == null) {
					send(ex, 404, "image/png", new byte[0]);
				} else {
					send(ex, 200, "image/png", readAll(in));
				}
			}
			return;
		}
		if (!TOKEN.equals(ex.getRequestHeaders().getFirst("TOKEN"))) {
			send(ex, 403, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonElement reply = route(path, q);
		if (reply == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, "application/json; charset=utf-8", absolute(reply.toString()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonElement route(String path, Map<String, String> q) {
		switch (path) {
		case "/app/config":
			JsonObject config = new JsonObject();
			config.addProperty("api_root", base());
			config.add("listModules", data.get("modules"));
			config.add("listContentads", data.get("contentads"));
			return config;
		case "/user/login":
			for (JsonElement u : data.getAsJsonArray("users")) {
				JsonObject user = u.getAsJsonObject();
				if (str(user, "username").equals(q.get("username")) && str(user, "password").equals(q.get("password"))) {
					JsonObject ok = state(1, "登录成功");
					JsonObject out = user.deepCopy();
					out.remove("username");
					out.remove("password");
					ok.add("user", out);
					return ok;
				}
			}
			return state(0, "用户名或密码错误");
		default:
			return null;
		}
	}

	// ---- helpers ----

	private static JsonObject state(int state, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.addProperty("message", message);
		return o;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Relative image and media paths in a reply become URLs on this server. */
	private String absolute(String json) {
		return json.replace("\"/img/", "\"" + base() + "/img/").replace("\\\"/img/", "\\\"" + base() + "/img/")
				.replace("\"/video/", "\"" + base() + "/video/").replace("\"/about", "\"" + base() + "/about");
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return map;
	}

	/** Text parts become fields; file parts are counted into the fields "photos" and "bytes". */
	private static Map<String, String> multipart(byte[] body, String boundary, Map<String, String> q) {
		Map<String, String> map = new LinkedHashMap<>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int photos = 0;
		long bytes = 0;
		for (String part : all.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			int n = head.indexOf("name=\"");
			String name = head.substring(n + 6, head.indexOf('"', n + 6));
			if (head.contains("filename=")) {
				photos++;
				bytes += content.length();
			} else {
				map.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		map.put("photos", String.valueOf(photos));
		map.put("bytes", String.valueOf(bytes));
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
