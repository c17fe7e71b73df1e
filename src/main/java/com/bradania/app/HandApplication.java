/*
 * Application object holding process-wide state that screens read through statics: the account and
 * app config loaded from preferences at start, the FinalDb instance, the selected module and vote,
 * and the EventHandler listeners. onCreate fills these and registers a connectivity receiver that
 * calls onNetChange on each listener. requestLocation posts to the main thread, sets the city name
 * from a string resource and then calls onCityComplete on each listener, so getCityName returns
 * null until that task has run once.
 */
package com.bradania.app;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.UserDao;
import com.bradania.app.utils.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class HandApplication extends Application {

	private static HandApplication instance;

	public static UserDao user;
	public static FinalDb finalDB;
	/** 当前选中模块在 listModules 中的序号 */
	public static String appConfigId;
	public static AppConfigDao appConfigDao;
	/** 1 = 文章不显示图片 */
	public static int isOpenImg;
	/** 选中的投票项序号 */
	public static int voteId;
	/**
	 * Both notify loops walk a copy of this list, so a handler may add or remove itself during its
	 * callback without a ConcurrentModificationException.
	 */
	public static List<EventHandler> mListeners = new ArrayList<EventHandler>();

	private String cityName;

	public interface EventHandler {
		void onCityComplete();

		void onNetChange();
	}

	public static HandApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		finalDB = FinalDb.create(this);
		// Must run before any displayImage call, such as the one in ImgAdapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		user = SharePreferenceUtil.getAccount();
		appConfigDao = SharePreferenceUtil.getConfig();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
					handler.onNetChange();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * 定位。设备定位在此是替身：所在城市取自字符串资源 location_city，定位完成后在主线程通知监听者 onCityComplete()。
	 */
	public void requestLocation() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cityName = getString(R.string.location_city);
				for (EventHandler handler : new ArrayList<EventHandler>(mListeners)) {
					handler.onCityComplete();
				}
			}
		});
	}

	public String getCityName() {
		return cityName;
	}
}
