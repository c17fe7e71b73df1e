/*
 * Reads and writes the app's settings in one private SharedPreferences file. The account and the
 * app configuration are stored as JSON through one shared Gson. Brightness, font size and a
 * weather string are stored as plain values. Each setter uses commit, which writes synchronously,
 * so a read straight afterwards sees the new value.
 */
package com.bradania.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.UserDao;
import com.google.gson.Gson;

public class SharePreferenceUtil {

	private static final Gson gson = new Gson();

	private static SharedPreferences sp() {
		return HandApplication.getInstance().getSharedPreferences("bradania", Context.MODE_PRIVATE);
	}

	public static UserDao getAccount() {
		// With no stored account, getString returns null and Gson.fromJson returns null for null
		// input, so the caller gets null while logged out.
		return gson.fromJson(sp().getString("account", null), UserDao.class);
	}

	/** null 清除账户 */
	public static void saveAccount(UserDao user) {
		// putString with a null value removes the key in SharedPreferences, so a later getAccount
		// returns null.
		sp().edit().putString("account", user == null ? null : gson.toJson(user)).commit();
	}

	public static AppConfigDao getConfig() {
		return gson.fromJson(sp().getString("config", null), AppConfigDao.class);
	}

	/**
	 * Stores the raw JSON text unparsed; getConfig parses it into AppConfigDao on each read.
	 */
	public static void setConfig(String config) {
		sp().edit().putString("config", config).commit();
	}

	public static int getLightness() {
		// Returns -1 when unset, which LightnessControl.SetLightness treats as following the
		// system brightness.
		return sp().getInt("lightness", -1);
	}

	/** 正文字号（px） */
	public static int getFontSize() {
		return sp().getInt("fontsize", 16);
	}

	public static void setFontSize(int size) {
		sp().edit().putInt("fontsize", size).commit();
	}

	public static String getWeatherStr() {
		return sp().getString("weather", "");
	}

	public static void setWeatherStr(String weather) {
		sp().edit().putString("weather", weather).commit();
	}
}
