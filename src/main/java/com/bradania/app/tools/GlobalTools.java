/*
 * Blocking client for the content API. Each public method builds a path and query, passes it to
 * get, and parses the reply with one shared Gson into a bean, a list of ArticleListDao or plain
 * text. get prefixes Const.HTTP_HEAD, sends the TOKEN header, turns any status other than 200 into
 * an IOException, and reads the body as UTF-8 text. Keys, keywords and city names go through enc.
 * The two content lookups append the user's openid through user() when someone is logged in. The
 * constructor's Context is not kept.
 */
package com.bradania.app.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import android.content.Context;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.ArticleContentDao;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.bean.HomeListDao;
import com.bradania.app.fragment.bean.ImageContentDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 接口访问，阻塞调用（请在工作线程中使用）；请求失败时抛出异常
 */
public class GlobalTools {

	/**
	 * Fixed page size for Search; callers choose only the page number.
	 */
	private static final int SEARCH_PAGE_SIZE = 10;

	private final Gson gson = new Gson();

	public GlobalTools(Context context) {
	}

	public HomeListDao getConverge(String page, String pageSize) throws IOException {
		return gson.fromJson(get("/converge/list?page=" + page + "&pagesize=" + pageSize), HomeListDao.class);
	}

	public List<ArticleListDao> getArticleList(String columnId, String listApi, String page, String pageSize)
			throws IOException {
		return list(get(listApi + "?key=" + enc(columnId) + "&page=" + page + "&pagesize=" + pageSize));
	}

	public ArticleContentDao getNewsById(String key, String contentApi) throws IOException {
		return gson.fromJson(get(contentApi + "?key=" + enc(key) + user()), ArticleContentDao.class);
	}

	public ImageContentDao getImageByKey(String key, String contentApi) throws IOException {
		return gson.fromJson(get(contentApi + "?key=" + enc(key) + user()), ImageContentDao.class);
	}

	public List<ArticleListDao> Search(String keyword, int page) throws IOException {
		return list(get("/search/list?keyword=" + enc(keyword) + "&page=" + page + "&pagesize=" + SEARCH_PAGE_SIZE));
	}

	public String getWeather(String city) throws IOException {
		return get("/weather?city=" + enc(city));
	}

	private List<ArticleListDao> list(String json) {
		return gson.fromJson(json, new TypeToken<List<ArticleListDao>>() {
		}.getType());
	}

	private static String user() throws IOException {
		// Empty with no user, otherwise "&user_openid=" plus the encoded openid, so it can follow
		// the key parameter directly.
		return HandApplication.user == null ? "" : "&user_openid=" + enc(HandApplication.user.getOpenid());
	}

	private static String enc(String value) throws IOException {
		// A null becomes an empty value, so a missing key gives "key=" instead of an exception
		// from encode.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private String get(String pathAndQuery) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Const.HTTP_HEAD + pathAndQuery).openConnection();
		// Connecting waits at most 15 s and each read at most 30 s before a timeout exception.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("TOKEN", Const.APPTOKEN);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the stream in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs after success and after any exception, releasing the connection.
			conn.disconnect();
		}
	}
}
