/*
 * Base activity for every screen: it keeps the screen's type and id, registers the live activity
 * with ScreenService from onCreate to onDestroy, routes the back key to back() when hasBack() is
 * true, and offers listeners that flag settings edits plus a network check. Subclasses pass their
 * type and id to the constructor and override the menu, back and networkDisconnected hooks.
 */
package org.zalvafen.yabba.Screens;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.zalvafen.yabba.Engine;
import org.zalvafen.yabba.Services.IScreenService;

/**
 * Base of every screen: its id and type, the engine's services, the settings listeners and the
 * network checks.
 */
public abstract class BaseScreen extends FragmentActivity implements IBaseScreen {

	public enum SCREEN_TYPE {
		SPLASH_T,
		WELCOME_T,
		HOME_T,
		SERIAL_PIN_T,
		DIALER_T,
		AV_T,
		RECHARGE_T,
		CREDITCARD_RECHARGE_T,
		ADVANCED_SETTINGS_T,
		HELP_T,
		ABOUT_T
	}

	private final SCREEN_TYPE mType;
	/**
	 * Key under which ScreenService stores this screen; the screens shown pass their TAG, so two
	 * live instances of one class share a key and the later add replaces the earlier.
	 */
	private final String mId;

	protected final IScreenService mScreenService;
	/** Set when a watched setting changes, so that the screen saves its settings. */
	protected boolean mComputeConfiguration;

	protected BaseScreen(SCREEN_TYPE type, String id) {
		mType = type;
		mId = id;
		// Runs when the activity object is built, before onCreate, so the Engine must already
		// exist; yabba.onCreate creates it before any activity starts.
		mScreenService = getEngine().getScreenService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the remove in onDestroy, so ScreenService.destroy only reaches screens that
		// are still alive.
		getEngine().getScreenService().add(this);
	}

	@Override
	protected void onDestroy() {
		getEngine().getScreenService().remove(this);
		super.onDestroy();
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public SCREEN_TYPE getType() {
		return mType;
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public boolean hasBack() {
		return false;
	}

	@Override
	public boolean back() {
		return false;
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// hasBack() and back() both default to false, so without an override the back key keeps
		// its default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasBack()) {
			return back();
		}
		return super.onKeyDown(keyCode, event);
	}

	public Engine getEngine() {
		return Engine.getInstance();
	}

	protected void addConfigurationListener(CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Nothing in this class clears the flag; it stays true after the first change.
				mComputeConfiguration = true;
			}
		});
	}

	protected void addConfigurationListener(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				mComputeConfiguration = true;
			}
		});
	}

	/**
	 * True with Wi-Fi connected, or with mobile data connected when NETWORK_USE_3G is on.
	 */
	protected boolean checkNetworkConnection(String tag) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives false before the type is checked.
		if (networkInfo == null || !networkInfo.isConnected()) {
			Log.d(tag, "checkNetworkConnection: not connected");
			return false;
		}
		switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return true;
			case ConnectivityManager.TYPE_MOBILE:
				// NETWORK_USE_3G defaults to false when unset, so mobile data counts only once it
				// is stored as true; other types, such as Ethernet, give false.
				return getEngine().getConfigurationService().getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false);
			default:
				return false;
		}
	}

	/** Calls networkDisconnected() when a connectivity change has lost the connection. */
	protected void handleNetworkEvent(Context context, Intent intent, String tag) {
		if (!checkNetworkConnection(tag)) {
			networkDisconnected();
		}
	}

	/**
	 * Empty hook that handleNetworkEvent calls when the check fails; subclasses override it.
	 */
	protected void networkDisconnected() {
	}
}
