/*
 * Screen for submitting a news tip with a title, text and photos. Each photo picked through a
 * content picker is decoded, saved to a file through FileUtils and added to the shared Bimp lists:
 * the bitmap goes into bmp and the path and caption into drr, kept in step by index. showPhotos
 * rebuilds the thumbnail strip from bmp on every resume and after every pick. submit sends all
 * fields and files in one post. On a reply with state 1 it empties both lists, calls
 * FileUtils.deleteDir and closes the screen.
 */
package com.bradania.app.fragment.ui;

import java.io.File;
import java.io.InputStream;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.Bimp;
import com.bradania.app.utils.FileUtils;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我要爆料：标题、内容与从相册选的图片（存入 Bimp 与 FileUtils 的目录）
 */
public class BaoliaoActivity extends TitleActivity {
	/**
	 * Request code that onActivityResult checks to recognise the picker's reply.
	 */
	private static final int PICK_PHOTO = 1;

	/**
	 * afinal fills these fields by view id, and a click value names the method called on tap.
	 */
	@ViewInject(id = R.id.edt_title)
	EditText edt_title;
	@ViewInject(id = R.id.edt_content)
	EditText edt_content;
	@ViewInject(id = R.id.photo_list)
	LinearLayout photo_list;
	@ViewInject(click = "pickPhoto", id = R.id.btn_photo)
	View btn_photo;
	@ViewInject(click = "submit", id = R.id.btn_submit)
	View btn_submit;

	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao, "我要爆料");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查看大图时可能删了图片
		showPhotos();
	}

	private void showPhotos() {
		photo_list.removeAllViews();
		// 72 dp in pixels, so at density 2.0 each thumbnail is 144 by 144.
		int size = (int) (72 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			// Final copy of the loop index so the listener can pass it as "ID", the photo's
			// position in Bimp.bmp.
			final int id = i;
			ImageView thumb = new ImageView(this);
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumb.setImageBitmap(Bimp.bmp.get(i));
			thumb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("ID", id);
					ActivityUtils.to(BaoliaoActivity.this, ShowImageActivity.class, bundle);
				}
			});
			photo_list.addView(thumb, new LinearLayout.LayoutParams(size, size));
		}
	}

	public void pickPhoto(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and a result without data.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			Bimp.ImageItem item = new Bimp.ImageItem();
			// The file name joins the current time in milliseconds with the photo count, so two
			// photos picked in the same millisecond still get different names.
			item.imagePath = FileUtils.saveBitmap(bm, String.valueOf(System.currentTimeMillis()) + Bimp.bmp.size());
			item.imageDesc = "";
			// bmp and drr are appended together so that index i names the same photo in both;
			// showPhotos reads bmp and submit reads drr.
			Bimp.bmp.add(bm);
			Bimp.drr.add(item);
			showPhotos();
		} catch (Exception e) {
			// Any failure while opening, decoding or saving ends here, before either list is
			// changed.
			WarnUtils.toast(this, "图片读取失败");
		}
	}

	public void submit(View v) {
		// Photos are optional; only the title and the content must be non-empty.
		if (StringUtil.isEmpty(edt_title.getText().toString()) || StringUtil.isEmpty(edt_content.getText().toString())) {
			WarnUtils.toast(this, "标题和内容不能为空!");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("user_openid", HandApplication.user.getOpenid());
		params.put("title", edt_title.getText().toString());
		params.put("content", edt_content.getText().toString());
		for (int i = 0; i < Bimp.drr.size(); i++) {
			// Numbered fields: the first photo goes as photo0 with its caption in photodesc0, the
			// next as photo1 with photodesc1, and so on.
			params.put("photo" + i, new File(Bimp.drr.get(i).imagePath));
			params.put("photodesc" + i, Bimp.drr.get(i).imageDesc);
		}
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		fh.post(Const.HTTP_HEAD + "/baoliao/post", params, new AjaxCallBack<Object>() {
			public void onStart() {
				// The progress dialog is created when the request starts, so both success and
				// failure have one to dismiss.
				mProgressDialog = new Dialog(BaoliaoActivity.this, R.style.theme_dialog_alert);
				mProgressDialog.setContentView(R.layout.activity_baoliao_dialog);
				mProgressDialog.show();
			}

			public void onSuccess(Object t) {
				mProgressDialog.dismiss();
				CommError reply = new Gson().fromJson(t.toString(), CommError.class);
				WarnUtils.toast(BaoliaoActivity.this, reply.getMessage());
				// Only state 1 clears the photos and closes the screen; any other state shows the
				// message and keeps the form for another try.
				if (reply.getState() == 1) {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					FileUtils.deleteDir();
					finish();
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mProgressDialog.dismiss();
				// Failure keeps the text and photos in place, so the user can submit again
				// unchanged.
				WarnUtils.toast(BaoliaoActivity.this, "爆料失败:" + strMsg);
			}
		});
	}
}
