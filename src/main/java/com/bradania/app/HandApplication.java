package com.bradania.app;

import android.app.Application;

public class HandApplication extends Application {

	private static HandApplication instance;

	public static HandApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
