/*
 * Shows one photo from the shared Bimp lists full screen, with its editable description, at the
 * index given in the "ID" extra. Bimp.bmp holds the bitmaps and Bimp.drr the matching entries with
 * imagePath and imageDesc, so both are read and removed at the same index. Delete drops the photo
 * and its file and closes the screen. Enter writes the edited description back before closing.
 */
package com.bradania.app.fragment.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.utils.Bimp;
import com.bradania.app.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 功能描述：显示大图
 */

public class ShowImageActivity extends FinalActivity {

	@ViewInject(id = R.id.img)
	ImageView image;

	@ViewInject(id = R.id.title)
	TextView title_text;

	@ViewInject(click = "Exit", id = R.id.photo_bt_exit)
	Button photo_bt_exit;

	@ViewInject(click = "Delete", id = R.id.photo_bt_del)
	Button photo_bt_del;

	@ViewInject(click = "Enter", id = R.id.photo_bt_enter)
	Button photo_bt_enter;

	@ViewInject(id = R.id.photo_desc)
	EditText photo_edt_desc;

	@ViewInject(click = "Left", id = R.id.left_btn)
	ImageView left_btn_img;

	@ViewInject(id = R.id.photo_relativeLayout)
	RelativeLayout photo_relativeLayout;

	@ViewInject(id = R.id.right_btn)
	ImageView right_btn_img;

	/**
	 * Index into both Bimp.bmp and Bimp.drr; it must be below the size of each, or get and remove
	 * throw.
	 */
	private int count = 0;// 标志位，显示哪张图片
	public List<String> del = new ArrayList<String>();

	// 进行初始化工作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题栏
		this.setContentView(R.layout.activity_photo);

		InitTitleBar();
		// 初始化控件
		Init();
	}

	private void InitTitleBar() {
		title_text.setText("相册");
	}

	// 左上侧按钮
	public void Left(View v) {
		finish();
	}

	private void Init() {
		// ARGB value: alpha 0x70 is 112 of 255, so the black behind the photo is about 44% opaque.
		photo_relativeLayout.setBackgroundColor(0x70000000);

		Intent intent = this.getIntent();
		count = intent.getIntExtra("ID", 0);

		showImage(Bimp.bmp.get(count));
		photo_edt_desc.setText(Bimp.drr.get(count).imageDesc);
	}

	// 初始化imageview控件
	private void showImage(Bitmap bm) {
		image.setImageBitmap(bm);
	}

	// 退出
	public void Exit(View v) {
		finish();
	}

	// 删除
	public void Delete(View v) {
		// With one photo left, both lists are emptied and FileUtils.deleteDir is called instead of
		// deleting a single file.
		if (Bimp.bmp.size() == 1) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
			FileUtils.deleteDir();
			finish();
		} else {
			String newStr = Bimp.drr.get(count).imagePath;
			// Keeps the bare file name: "/a/b/photo1.jpg" gives "photo1", which later gets ".JPEG"
			// appended.
			newStr = newStr.substring(newStr.lastIndexOf("/") + 1,
					newStr.lastIndexOf("."));
			Bimp.bmp.remove(count);
			Bimp.drr.remove(count);

			del.add(newStr);
			// Enter does not run once the screen has finished, so the file goes now.
			FileUtils.delFile(newStr + ".JPEG");

			finish();
		}
	}

	// 确定
	public void Enter(View v) {
		saveDesc();// 保存描述
		for (int i = 0; i < del.size(); i++) {
			FileUtils.delFile(del.get(i) + ".JPEG");
		}
		finish();
	}

	// 保存描述
	private void saveDesc() {
		// Only Enter calls this, so leaving by Exit or Left keeps the old description.
		Bimp.drr.get(count).imageDesc = photo_edt_desc.getText().toString();
	}

}
