/*
 * Application class: onCreate records the instance and creates the Engine before any activity
 * starts, and static helpers report the app's versionName and the device's Android release.
 */
package org.zalvafen.yabba;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * The application. It creates the Engine, which serves every screen.
 */
public class yabba extends Application {
	private static final String TAG = yabba.class.getCanonicalName();

	private static yabba sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before Engine.initialize, so getVersionName works from then on; before onCreate it
		// is null.
		sInstance = this;
		Engine.initialize(this);
	}

	/** The manifest's versionName. */
	public static String getVersionName() {
		try {
			return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionName: " + e.getMessage());
			// An empty string when the package manager cannot find this package.
			return "";
		}
	}

	/** The device's Android release. */
	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}
