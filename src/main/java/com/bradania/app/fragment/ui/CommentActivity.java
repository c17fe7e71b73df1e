/*
 * Shows the comments stored for one piece of content and lets a logged-in user post a new one.
 * onCreate reads the type and id extras into fields, then loadComments fetches the list with a GET
 * that carries both values URL-encoded. send posts the same pair with the user's openid and the
 * typed text. Each request gets its client from http(), which adds the TOKEN header. After a post,
 * the reply's state decides whether the box is cleared and the list fetched again, so a new
 * comment appears through a fresh fetch rather than a local insert.
 */
package com.bradania.app.fragment.ui;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 评论：extras type（info_class）、id（内容 key）
 */
public class CommentActivity extends TitleActivity {
	@ViewInject(id = R.id.list_view)
	ListView list_view;
	@ViewInject(id = R.id.edt_comment)
	EditText edt_comment;
	@ViewInject(click = "send", id = R.id.btn_send)
	View btn_send;

	/**
	 * Content category and key from the starting intent; both go unchanged into the list query and
	 * the post body.
	 */
	private String type;
	private String id;
	private final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment, "评论");
		type = getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		loadComments();
	}

	/**
	 * Builds a new client for each request, carrying the TOKEN header that every call in this
	 * screen sends.
	 */
	private FinalHttp http() {
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		return fh;
	}

	private void loadComments() {
		String url;
		try {
			// String.valueOf turns a missing extra into the text "null" rather than passing null
			// to encode; e.g. type "news" and id "a b" give ?type=news&key=a+b.
			url = Const.HTTP_HEAD + "/comment/list?type=" + URLEncoder.encode(String.valueOf(type), "UTF-8") + "&key="
					+ URLEncoder.encode(String.valueOf(id), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
		http().get(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				// The reply is read as a JSON array of string maps; the HashMap in the token gives
				// maps that accept the extra "head" entry added below.
				List<Map<String, String>> comments = gson.fromJson(t.toString(),
						new TypeToken<List<HashMap<String, String>>>() {
						}.getType());
				for (Map<String, String> comment : comments) {
					// Joins likename and createtime with two spaces, e.g. "Li" and "10:00" become
					// "Li  10:00"; a missing field shows as "null".
					comment.put("head", comment.get("likename") + "  " + comment.get("createtime"));
				}
				// The platform two-line layout puts head in the first text view and content in the
				// second.
				list_view.setAdapter(new SimpleAdapter(CommentActivity.this, comments, android.R.layout.simple_list_item_2,
						new String[] { "head", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(CommentActivity.this, "评论获取失败:" + strMsg);
			}
		});
	}

	public void send(View v) {
		// With no user or no openid, opens login and posts nothing.
		if (HandApplication.user == null || StringUtil.isEmpty(HandApplication.user.getOpenid())) {
			ActivityUtils.to(this, LoginActivity.class);
			return;
		}
		String content = edt_comment.getText().toString();
		if (StringUtil.isEmpty(content)) {
			WarnUtils.toast(this, "评论内容不能为空");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_openid", HandApplication.user.getOpenid());
		params.put("type", type);
		params.put("key", id);
		params.put("content", content);
		http().post(Const.HTTP_HEAD + "/comment/post", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				CommError reply = gson.fromJson(t.toString(), CommError.class);
				WarnUtils.toast(CommentActivity.this, reply.getMessage());
				// State 1 means accepted; the server message is shown whatever the state.
				if (reply.getState() == 1) {
					edt_comment.setText("");
					loadComments();
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(CommentActivity.this, "评论失败:" + strMsg);
			}
		});
	}
}
