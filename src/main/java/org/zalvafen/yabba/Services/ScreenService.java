/*
 * Starts screen activities from the context it was given and keeps a map from id to the live
 * BaseScreen, which BaseScreen fills in onCreate and empties in onDestroy. destroy looks up that
 * map to finish a screen by its id.
 */
package org.zalvafen.yabba.Services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.zalvafen.yabba.Screens.BaseScreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens screens from the application context and keeps the open ones by id, so that a screen can
 * be closed by its id.
 */
public class ScreenService implements IScreenService {
	private static final String TAG = ScreenService.class.getCanonicalName();

	private final Context mContext;
	/**
	 * One screen per id; a later add with the same id replaces the earlier one.
	 */
	private final Map<String, BaseScreen> mScreens = new HashMap<String, BaseScreen>();

	public ScreenService(Context context) {
		mContext = context;
	}

	@Override
	public boolean show(Class<? extends Activity> screen) {
		Intent intent = new Intent(mContext, screen);
		// Starting an activity from a context that is not an activity, such as the application
		// context, needs FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "show: " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean destroy(String id) {
		// Removed before finish, so a second destroy with the same id returns false.
		BaseScreen screen = mScreens.remove(id);
		if (screen == null) {
			return false;
		}
		screen.finish();
		return true;
	}

	public void add(BaseScreen screen) {
		mScreens.put(screen.getId(), screen);
	}

	public void remove(BaseScreen screen) {
		// The identity check keeps a newer screen that took over the id from being removed when an
		// older one is destroyed.
		if (mScreens.get(screen.getId()) == screen) {
			mScreens.remove(screen.getId());
		}
	}
}
