/*
 * Main screen with a custom title bar whose two buttons open the left and right drawers; it
 * settles the app config before placing menus and home content. Offline it goes straight to
 * startWithConfig, using whatever config HandApplication read from preferences. Online it fetches
 * /app/config, keeps the reply in HandApplication and in preferences, and continues whether the
 * request succeeds or fails. switchContent later swaps the content area, sets the title and closes
 * the drawers.
 */
package com.bradania.app;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.fragment.HomeFragment;
import com.bradania.app.fragment.LeftMenuFragment;
import com.bradania.app.fragment.RightMenuFragment;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.WarnUtils;
import com.google.gson.Gson;

/**
 * 主界面：标题栏、左侧模块菜单、右侧个人菜单与内容区；先取得应用配置再加载各部分
 */
public class MainActivity extends FragmentActivity {

	private DrawerLayout drawer;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// or the custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_name);
		((ImageView) findViewById(R.id.left_btn)).setImageResource(android.R.drawable.ic_menu_sort_by_size);
		((ImageView) findViewById(R.id.right_btn)).setImageResource(android.R.drawable.ic_menu_myplaces);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawer.openDrawer(GravityCompat.START);
			}
		});
		findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				drawer.openDrawer(GravityCompat.END);
			}
		});
		// 0 from NetUtil means no connection, matching BaseDetailActivity.getCurrentNetType.
		if (NetUtil.getNetworkState(this) == 0) {
			startWithConfig();
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		fh.get(Const.HTTP_HEAD + "/app/config", new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				HandApplication.appConfigDao = new Gson().fromJson(t.toString(), AppConfigDao.class);
				// The raw JSON is saved so that a later start, including an offline one, gets this
				// config back through SharePreferenceUtil.getConfig.
				SharePreferenceUtil.setConfig(t.toString());
				startWithConfig();
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the config loaded from preferences, if any, is used instead.
				startWithConfig();
			}
		});
	}

	/** 有配置（刚取得的或上次保存的）才加载菜单与首页 */
	private void startWithConfig() {
		// Without any config, the menus and home page are never added and only the toast appears.
		if (HandApplication.appConfigDao == null) {
			WarnUtils.toast(this, R.string.net_err);
			return;
		}
		// 重建的界面（如旋转后）保留恢复出的菜单与内容
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
			// The request callback can arrive after the activity state is saved;
			// commitAllowingStateLoss tolerates that where commit would throw.
			getSupportFragmentManager().beginTransaction().replace(R.id.left_menu, new LeftMenuFragment())
					.replace(R.id.right_menu, new RightMenuFragment()).replace(R.id.content_frame, new HomeFragment())
					.commitAllowingStateLoss();
		}
		// Location is requested on every successful start, so listeners get onCityComplete once
		// the posted task runs.
		HandApplication.getInstance().requestLocation();
	}

	/** 切换内容区 */
	public void switchContent(Fragment fragment, String title) {
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		this.title.setText(title);
		drawer.closeDrawers();
	}
}
