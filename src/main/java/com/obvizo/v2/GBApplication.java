/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach the app's context, resources and label; before onCreate, getAppContext gives null and the
 * other two getters throw.
 */
package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class GBApplication extends Application {

	private static GBApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context getAppContext() {
		return sInstance;
	}

	public static Resources getAppResources() {
		return sInstance.getResources();
	}

	public static String getAppName() {
		return sInstance.getApplicationInfo().loadLabel(sInstance.getPackageManager()).toString();
	}
}
