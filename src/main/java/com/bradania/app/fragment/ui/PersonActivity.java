/*
 * Shows the signed-in account and lets the user log out. onCreate sets a custom title bar, applies
 * the stored screen lightness and loads the account from SharedPreferences into
 * HandApplication.user, then fills in nickname, email and phone. The exit button asks for
 * confirmation first. It then clears the account in memory and in preferences, opens login and
 * closes this screen.
 */
package com.bradania.app.fragment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.SharePreferenceUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 
 * Class Name: PersonActivity.java Function: 个人信息页面
 * 
 */
public class PersonActivity extends FinalActivity {
	@ViewInject (id = R.id.nickname)
	TextView nickname;
	@ViewInject (id = R.id.email)
	TextView  email;
	@ViewInject (id = R.id.phone)
	TextView  phone;
	@ViewInject (click = "exit", id = R.id.btn_exit)
	Button btn_exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt only
		// works after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_person);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title_common);
		initTitleBar();
		LightnessControl.SetLightness(this, SharePreferenceUtil.getLightness());
		loadUser();
	}
	private void loadUser(){
		// The account is re-read from preferences on every create. With no account the fields keep
		// their layout text, and null values are shown as empty.
		HandApplication.user=SharePreferenceUtil.getAccount();
		if (HandApplication.user!=null) {
			nickname.setText(HandApplication.user.getLikename()==null?"":HandApplication.user.getLikename());
			email.setText(HandApplication.user.getEmail()==null?"":HandApplication.user.getEmail());
			phone.setText(HandApplication.user.getMobile()==null?"":HandApplication.user.getMobile());
		}
	}
	public void exit(View v){
		exitLogin();
	}
	private void initTitleBar() {
		// ---------------------设置左上方抬头上一个图片的Button
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonActivity.this.finish();// 关闭当前Activity
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("个人信息");
		// -------------------设置右上方抬头中右图片的Button
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}
	/**
	 * 注销
	 */
	private void exitLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注销");
		builder.setMessage("确定要注销个人用户信息吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				// Both the in-memory user and the stored account are cleared, so screens that
				// check HandApplication.user, such as the article collect button, see the user as
				// logged out.
				HandApplication.user = null;
				SharePreferenceUtil.saveAccount(null);
				ActivityUtils.to(PersonActivity.this,LoginActivity.class);
				PersonActivity.this.finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
