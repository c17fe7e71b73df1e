/*
 * Shows one vote entry from intent extras and lets a logged-in user vote for it. onCreate fills
 * the number, count, image and HTML description from the extras, and disables the button when
 * isvoted is "1". vote sends a GET to the vote2 post endpoint, built on the API root from
 * HandApplication.appConfigDao and carrying votekey, itemkey and the user's openid. On state 1 the
 * local count rises by one, so the shown total updates without a reload.
 */
package com.bradania.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 投票选手：extras votetitle、votedetail、votecount、votenum、voteimg、isvoted、votekey、itemkey
 */
public class VoteInformationActivity extends TitleActivity {
	@ViewInject(id = R.id.vote_img)
	ImageView vote_img;
	@ViewInject(id = R.id.vote_num)
	TextView vote_num;
	@ViewInject(id = R.id.vote_count)
	TextView vote_count;
	@ViewInject(id = R.id.vote_detail)
	WebView vote_detail;
	@ViewInject(click = "vote", id = R.id.btn_vote)
	Button btn_vote;

	/**
	 * Vote total on screen; it starts from the votecount extra, or 0 when that extra is absent,
	 * and rises by one for each accepted vote.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_information, getIntent().getStringExtra("votetitle"));
		count = getIntent().getIntExtra("votecount", 0);
		vote_num.setText("编号：" + getIntent().getStringExtra("votenum"));
		vote_count.setText("票数：" + count);
		// The image loads only when voteimg is non-empty; otherwise the view keeps its layout
		// default.
		if (!StringUtil.isEmpty(getIntent().getStringExtra("voteimg"))) {
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("voteimg"), vote_img);
		}
		// String.valueOf shows a missing votedetail as the text "null"; with a null base URL the
		// HTML is loaded as plain data.
		vote_detail.loadDataWithBaseURL(null, String.valueOf(getIntent().getStringExtra("votedetail")), "text/html",
				"utf-8", null);
		// Only the exact string "1" marks the entry as voted; any other value, or none, leaves the
		// button enabled.
		if ("1".equals(getIntent().getStringExtra("isvoted"))) {
			btn_vote.setText("您已投过票");
			btn_vote.setEnabled(false);
		}
	}

	public void vote(View v) {
		// With no user or no openid, opens login and sends nothing.
		if (HandApplication.user == null || StringUtil.isEmpty(HandApplication.user.getOpenid())) {
			ActivityUtils.to(this, LoginActivity.class);
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		// Unlike the other requests in these screens, the base here comes from the app config's
		// API root rather than Const.HTTP_HEAD.
		fh.get(HandApplication.appConfigDao.getApi_root() + "/plugin/vote2-api/post?key="
				+ getIntent().getStringExtra("votekey") + "&itemkey=" + getIntent().getStringExtra("itemkey")
				+ "&user_openid=" + HandApplication.user.getOpenid(), new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				CommError reply = new Gson().fromJson(t.toString(), CommError.class);
				WarnUtils.toast(VoteInformationActivity.this, reply.getMessage());
				if (reply.getState() == 1) {
					// Pre-increment, so the text shows the new total; e.g. 12 becomes 13.
					vote_count.setText("票数：" + (++count));
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(VoteInformationActivity.this, "投票失败:" + strMsg);
			}
		});
	}
}
