/*
 * Shared base for detail screens, giving subclasses helpers for network checks, sharing, like and
 * collect requests, font-size choice and building the article page. The font size lives in
 * SharePreferenceUtil. FontChange writes it and then calls the empty PopWithFont hook, which a
 * subclass overrides to redraw. wrapHtml reads the size again each time it builds a page.
 * FavOrDigg posts with the TOKEN header and the current user's openid from HandApplication, then
 * shows the server's message as a toast.
 */
package com.bradania.app;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.ShareUtils;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 详情页基类：网络类型、分享、顶/收藏、字号、正文 HTML
 */
public class BaseDetailActivity extends FinalActivity {

	/** 可选字号（px） */
	private static final String[] FONT_NAMES = { "小", "中", "大", "特大" };
	/**
	 * Paired by index with FONT_NAMES: the dialog shows a name and stores the size at the same
	 * index, so choosing the third name stores 20.
	 */
	private static final int[] FONT_SIZES = { 14, 16, 20, 24 };

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/** -1 无网络，1 wifi，2 移动网络 */
	public static int getCurrentNetType(Context context) {
		int state = NetUtil.getNetworkState(context);
		// Only NetUtil's 0 is remapped; any other state is returned exactly as NetUtil gives it.
		return state == 0 ? -1 : state;
	}

	/** 提示打开网络设置 */
	public static void setNetworkMethod(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络设置提示").setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}

	public void shareSdk(String title, String imageUrl, String key, String params) {
		ShareUtils.shareSdk(this, title, imageUrl, key, params);
	}

	/** 顶（ZAN）、收藏（COLLECT）、取消收藏（NOCOLLECT） */
	public void FavOrDigg(String type, String key, String infoClass) {
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		AjaxParams params = new AjaxParams();
		// HandApplication.user is read directly, so this call needs an account loaded at
		// application start.
		params.put("user_openid", HandApplication.user.getOpenid());
		params.put("key", key);
		params.put("type", type);
		params.put("info_class", infoClass);
		fh.post(Const.HTTP_HEAD + "/user/favordigg", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				// The reply is parsed as CommError and only its message is shown, whatever its
				// state value.
				WarnUtils.toast(BaseDetailActivity.this, new Gson().fromJson(t.toString(), CommError.class).getMessage());
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(BaseDetailActivity.this, "操作失败:" + strMsg);
			}
		});
	}

	/** 选择字号，保存后 PopWithFont() */
	public void FontChange(View v) {
		// Stays 0, the first name, when the saved size matches none of FONT_SIZES.
		int checked = 0;
		for (int i = 0; i < FONT_SIZES.length; i++) {
			if (FONT_SIZES[i] == SharePreferenceUtil.getFontSize()) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle("字号").setSingleChoiceItems(FONT_NAMES, checked,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes both arrays; the size is saved before PopWithFont runs, so
						// the hook reads the new value.
						SharePreferenceUtil.setFontSize(FONT_SIZES[which]);
						dialog.dismiss();
						PopWithFont();
					}
				}).show();
	}

	/** 字号改变之后 */
	public void PopWithFont() {
	}

	/** 打开评论之前 */
	public void showComment() {
	}

	public void initTitleBar() {
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void openHtml(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Returning false leaves every touch unconsumed, so the view's own handling still runs.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/** 正文包装为页面，使用所选字号；isOpenImg 为 1 时去掉图片 */
	public String wrapHtml(String content) {
		if (content == null) {
			// A null body still yields a complete page with an empty content div.
			content = "";
		}
		if (HandApplication.isOpenImg == 1) {
			// Removes each img tag whole; "<p>a<img src=x>b</p>" becomes "<p>ab</p>".
			content = content.replaceAll("<img[^>]*>", "");
		}
		// The chosen size applies only to p elements; images are centred and shrunk to fit the
		// screen width.
		return "<!DOCTYPE html><html><head><title></title>"
				+ "<meta name=\"viewport\" content=\"initial-scale=1.0,width=device-width\"><style>"
				+ "p{font-size:" + SharePreferenceUtil.getFontSize() + "px;color:#555;line-height:1.6;}"
				+ " img{display:block;margin:0 auto;max-width:100%;}</style></head>"
				+ "<body><div id=\"app_content\">" + content + "</div></body></html>";
	}
}
