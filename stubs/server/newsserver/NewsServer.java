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
import com.google.gson.JsonPrimitive;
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

	/** The data it answers from; a test may change it. */
	public JsonObject data() {
		return data;
	}

	/** The tips (/baoliao/post) received so far: user_openid, title, content, photodescN, photos, bytes. */
	public JsonArray tips() {
		return tips;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			q.putAll(multipart(body, type.substring(type.indexOf("boundary=") + 9)));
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
		if (path.equals("/about") || path.equals("/share")) {
			// pages a WebView or a browser opens, without the TOKEN header
			JsonObject shared = item(q.get("key"));
			shared = shared != null ? shared : vote("vote2", q.get("key"));
			String html = path.equals("/about") ? str(data, "about") : shared == null ? null
					: "<html><head><meta charset=\"utf-8\"><title>" + str(shared, "title") + "</title></head><body><h1>"
							+ str(shared, "title") + "</h1>" + str(shared, "content") + "</body></html>";
			send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
					html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8));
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
		case "/article/content":
		case "/images/content":
		case "/video/content":
		case "/plugin/activity-api/content":
			JsonObject item = item(q.get("key"));
			if (item == null) {
				return state(0, "内容不存在");
			}
			JsonObject content = withComments(item);
			content.addProperty("iscollect", collected(q.get("user_openid")).contains(q.get("key")) ? 1 : 0);
			return content;
		case "/converge/list":
			JsonObject home = new JsonObject();
			home.add("toplb", listed(filter(null, null, true, null)));
			home.add("list", page(filter(null, null, false, null), q));
			return home;
		case "/search/list":
			return page(filter(null, null, false, q.getOrDefault("keyword", "")), q);
		case "/plugin/activity-api/list":
			return page(filter("events", null, false, null), q);
		case "/weather":
			for (JsonElement w : data.getAsJsonArray("weather")) {
				if (str(w.getAsJsonObject(), "cityname").equals(q.get("city"))) {
					return w;
				}
			}
			JsonObject error = new JsonObject();
			error.addProperty("error", "没有该城市的天气");
			return error;
		case "/user/favordigg":
			return favorDigg(q);
		case "/user/collect":
			JsonArray collectedItems = new JsonArray();
			for (String key : collected(q.get("user_openid"))) {
				collectedItems.add(item(key));
			}
			return listed(collectedItems);
		case "/comment/list":
		case "/comment/my":
			JsonArray comments = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("comments")) {
				JsonObject comment = c.getAsJsonObject();
				if (path.equals("/comment/my") ? str(comment, "user_openid").equals(q.get("user_openid"))
						: str(comment, "key").equals(q.get("key"))) {
					JsonObject out = comment.deepCopy();
					JsonObject commented = item(str(comment, "key"));
					out.addProperty("title", commented == null ? "" : str(commented, "title"));
					comments.add(out);
				}
			}
			return newestFirst(comments);
		case "/comment/post":
			JsonObject author = user(q.get("user_openid"));
			if (author == null || item(q.get("key")) == null || q.getOrDefault("content", "").trim().isEmpty()) {
				return state(0, "评论失败");
			}
			JsonObject comment = new JsonObject();
			comment.addProperty("type", q.get("type"));
			comment.addProperty("key", q.get("key"));
			comment.addProperty("user_openid", q.get("user_openid"));
			comment.addProperty("likename", str(author, "likename"));
			comment.addProperty("content", q.get("content"));
			comment.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			data.getAsJsonArray("comments").add(comment);
			return state(1, "评论成功");
		case "/baoliao/post":
			if (q.getOrDefault("title", "").trim().isEmpty() || q.getOrDefault("content", "").trim().isEmpty()) {
				return state(0, "标题和内容不能为空");
			}
			tips.add(new Gson().toJsonTree(q));
			return state(1, "爆料成功，感谢您的线索");
		case "/plugin/activity-api/post":
			JsonObject event = item(q.get("info_key"));
			if (event == null || user(q.get("user_openid")) == null) {
				return state(0, "报名失败");
			}
			return once(event, "signed", q.get("user_openid"), "info_key", "您已经报过名了");
		case "/plugin/vote2-api/list":
			JsonArray votes = new JsonArray();
			for (JsonElement v : data.getAsJsonArray("votes2")) {
				JsonObject vote = new JsonObject();
				for (String name : new String[] { "key", "title", "indexpic" }) {
					vote.add(name, v.getAsJsonObject().get(name));
				}
				votes.add(vote);
			}
			return votes;
		case "/plugin/vote-api/content":
		case "/plugin/vote2-api/content":
			JsonObject vote = vote(path, q.get("key"));
			if (vote == null) {
				return state(0, "投票不存在");
			}
			JsonObject out = vote.deepCopy();
			out.remove("voted");
			out.addProperty("isvote", voters(vote).contains(new JsonPrimitive(q.getOrDefault("user_openid", ""))) ? "1" : "0");
			return out;
		case "/plugin/vote-api/post":
		case "/plugin/vote2-api/post":
			JsonObject target = vote(path, q.get("key"));
			if (target == null || user(q.get("user_openid")) == null) {
				return state(0, "投票失败");
			}
			for (JsonElement option : target.getAsJsonArray("items")) {
				if (str(option.getAsJsonObject(), "itemkey").equals(q.get("itemkey"))) {
					JsonObject result = once(target, "voted", q.get("user_openid"), "user_openid", "您已经投过票了");
					if (result.get("state").getAsInt() == 1) {
						JsonObject chosen = option.getAsJsonObject();
						chosen.addProperty("count", chosen.get("count").getAsInt() + 1);
					}
					return result;
				}
			}
			return state(0, "没有此选项");
		default:
			for (JsonElement m : data.getAsJsonArray("modules")) {
				if (path.equals(str(m.getAsJsonObject(), "list_api"))) {
					return page(filter(q.get("key"), q.get("type"), false, null), q);
				}
			}
			return null;
		}
	}

	// ---- rules ----

	private JsonObject item(String key) {
		for (JsonElement e : data.getAsJsonArray("items")) {
			if (str(e.getAsJsonObject(), "key").equals(key)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(String openid) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "openid").equals(openid)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject vote(String path, String key) {
		for (JsonElement e : data.getAsJsonArray(path.contains("vote2") ? "votes2" : "votes")) {
			if (str(e.getAsJsonObject(), "key").equals(key)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray voters(JsonObject vote) {
		return vote.has("voted") ? vote.getAsJsonArray("voted") : new JsonArray();
	}

	/** Adds the user to the target's list under name and counts it; a second time: state 0 with the error. */
	private static JsonObject once(JsonObject target, String name, String openid, String errorField, String error) {
		if (!target.has(name)) {
			target.add(name, new JsonArray());
		}
		JsonArray done = target.getAsJsonArray(name);
		if (done.contains(new JsonPrimitive(openid))) {
			JsonObject refused = state(0, error);
			JsonObject errors = new JsonObject();
			JsonArray messages = new JsonArray();
			messages.add(error);
			errors.add(errorField, messages);
			refused.add("errors", errors);
			return refused;
		}
		done.add(openid);
		if (target.has("count")) {
			target.addProperty("count", target.get("count").getAsInt() + 1);
		}
		return state(1, name.equals("signed") ? "报名成功" : "投票成功");
	}

	private List<String> collected(String openid) {
		return collections.computeIfAbsent(String.valueOf(openid), k -> new ArrayList<>());
	}

	private JsonObject favorDigg(Map<String, String> q) {
		JsonObject item = item(q.get("key"));
		if (item == null || user(q.get("user_openid")) == null) {
			return state(0, "操作失败");
		}
		List<String> mine = collected(q.get("user_openid"));
		switch (q.getOrDefault("type", "")) {
		case "ZAN":
			item.addProperty("zan", (item.has("zan") ? item.get("zan").getAsInt() : 0) + 1);
			return state(1, "顶成功");
		case "COLLECT":
			if (!mine.contains(q.get("key"))) {
				mine.add(q.get("key"));
			}
			return state(1, "收藏成功");
		case "NOCOLLECT":
			mine.remove(q.get("key"));
			return state(1, "已取消收藏");
		default:
			return state(0, "未知操作");
		}
	}

	/** Items of a channel (null: all), with an indexpic for type=image, newest first. */
	private JsonArray filter(String channel, String type, boolean slidesOnly, String keyword) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			boolean match = channel == null || str(item, "channel").equals(channel);
			match &= !"image".equals(type) || !str(item, "indexpic").isEmpty();
			match &= !slidesOnly || item.has("slide") && item.get("slide").getAsBoolean();
			match &= keyword == null || str(item, "title").contains(keyword);
			if (match) {
				out.add(item);
			}
		}
		return newestFirst(out);
	}

	private static JsonArray newestFirst(JsonArray items) {
		List<JsonElement> list = new ArrayList<>();
		items.forEach(list::add);
		list.sort((a, b) -> str(b.getAsJsonObject(), "createtime").compareTo(str(a.getAsJsonObject(), "createtime")));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	/** Page P (1-based) of N, as list items; past the end: []. */
	private JsonArray page(JsonArray items, Map<String, String> q) {
		int page = Integer.parseInt(q.getOrDefault("page", "1"));
		int size = Integer.parseInt(q.getOrDefault("pagesize", "10"));
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i >= 0 && i < items.size() && i < page * size; i++) {
			out.add(items.get(i));
		}
		return listed(out);
	}

	/** The list form of items: no body or gallery, with the comment count. */
	private JsonArray listed(JsonArray items) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			JsonObject item = withComments(e.getAsJsonObject());
			item.remove("content");
			item.remove("gallery");
			out.add(item);
		}
		return out;
	}

	private JsonObject withComments(JsonObject item) {
		JsonObject out = item.deepCopy();
		int count = 0;
		for (JsonElement c : data.getAsJsonArray("comments")) {
			count += str(c.getAsJsonObject(), "key").equals(str(item, "key")) ? 1 : 0;
		}
		out.addProperty("comment", count);
		out.remove("signed");
		return out;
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
				.replace("\"/media/", "\"" + base() + "/media/").replace("\"/about", "\"" + base() + "/about");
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
	private static Map<String, String> multipart(byte[] body, String boundary) {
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
