/*
 * Logs a user in with a name and password and keeps the result for the rest of the app. login
 * checks that both fields are filled, disables the button, and posts them with the TOKEN header;
 * both callbacks turn the button back on. When the reply's state is 1, the "user" object inside
 * the reply becomes HandApplication.user and is saved through SharePreferenceUtil, and the screen
 * closes. Any other state shows the server's message.
 */
package com.bradania.app.fragment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.CommError;
import com.bradania.app.fragment.bean.UserDao;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 登录
 */
public class LoginActivity extends TitleActivity {
	@ViewInject(id = R.id.login_name)
	EditText login_name;
	@ViewInject(id = R.id.login_password)
	EditText login_password;
	@ViewInject(click = "login", id = R.id.btn_login)
	Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login, "登录");
	}

	public void login(View v) {
		String name = login_name.getText().toString();
		String password = login_password.getText().toString();
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(password)) {
			WarnUtils.toast(this, "请输入用户名和密码");
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		AjaxParams params = new AjaxParams();
		params.put("username", name);
		params.put("password", password);
		// Stays disabled until a callback returns, so repeated taps do not send parallel logins.
		btn_login.setEnabled(false);
		fh.post(Const.HTTP_HEAD + "/user/login", params, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				btn_login.setEnabled(true);
				Gson gson = new Gson();
				// Parsed once into a tree so the same reply can be read both as a CommError for
				// state and message and, on success, for its "user" member.
				JsonObject reply = gson.fromJson(t.toString(), JsonObject.class);
				CommError result = gson.fromJson(reply, CommError.class);
				if (result.getState() == 1) {
					HandApplication.user = gson.fromJson(reply.get("user"), UserDao.class);
					SharePreferenceUtil.saveAccount(HandApplication.user);
					finish();
				} else {
					WarnUtils.toast(LoginActivity.this, result.getMessage());
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				btn_login.setEnabled(true);
				WarnUtils.toast(LoginActivity.this, "登录失败:" + strMsg);
			}
		});
	}
}
