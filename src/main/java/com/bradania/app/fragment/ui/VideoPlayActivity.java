/*
 * Plays one video item. onCreate fetches its content on a new thread through
 * GlobalTools.getNewsById, using the key and content_api extras, and hands the result to show on
 * the main thread through a Handler. show fills the title and description, sets the video path and
 * starts playback, and keeps the item in the video field. fullScreen pauses playback and passes
 * the path, title and current position to VideoFullPlayActivity; it does nothing until show has
 * stored a video.
 */
package com.bradania.app.fragment.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradania.app.R;
import com.bradania.app.fragment.bean.ArticleContentDao;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.WarnUtils;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 视频页：extras key、content_api、title
 */
public class VideoPlayActivity extends TitleActivity {
	@ViewInject(id = R.id.vv_video)
	VideoView vv_video;
	@ViewInject(id = R.id.video_title)
	TextView video_title;
	@ViewInject(id = R.id.video_desc)
	TextView video_desc;
	@ViewInject(click = "fullScreen", id = R.id.btn_full)
	View btn_full;

	private ArticleContentDao video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play, getIntent().getStringExtra("title"));
		final String key = getIntent().getStringExtra("key");
		final String contentApi = getIntent().getStringExtra("content_api");
		// Tied to the main looper so show can touch views, while the blocking request runs on the
		// worker thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					final ArticleContentDao result = new GlobalTools(VideoPlayActivity.this).getNewsById(key, contentApi);
					handler.post(new Runnable() {
						public void run() {
							show(result);
						}
					});
				} catch (Exception e) {
					WarnUtils.toast(VideoPlayActivity.this, "网络异常!");
				}
			}
		}.start();
	}

	private void show(ArticleContentDao result) {
		// A null reply, or one that carries a state field, is treated as an error response instead
		// of content.
		if (result == null || result.getState() != null) {
			WarnUtils.toast(this, "网络异常,获取数据失败,请稍后再试!");
			return;
		}
		video = result;
		video_title.setText(video.getTitle());
		// 从搜索结果打开时没有 title
		if (getIntent().getStringExtra("title") == null) {
			((TextView) findViewById(R.id.title)).setText(video.getTitle());
		}
		video_desc.setText(video.getDesc());
		vv_video.setVideoURI(Uri.parse(video.getVideopath()));
		vv_video.start();
	}

	public void fullScreen(View v) {
		if (video == null) {
			return;
		}
		vv_video.pause();
		Bundle bundle = new Bundle();
		bundle.putString("videopath", video.getVideopath());
		bundle.putString("title", video.getTitle());
		// The current position in milliseconds, so the full-screen player can resume where this
		// one paused.
		bundle.putInt("seekprogress", vv_video.getCurrentPosition());
		ActivityUtils.to(this, VideoFullPlayActivity.class, bundle);
	}
}
