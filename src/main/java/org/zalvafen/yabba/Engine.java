/*
 * Builds the configuration, SIP and screen services once, from the context handed to initialize,
 * and shares them through one static instance. yabba.onCreate calls initialize, so getInstance
 * returns null until then, and every BaseScreen reads its services through getInstance. start
 * marks the engine as started and then starts NativeService, whose onStartCommand checks isStarted
 * before it broadcasts.
 */
package org.zalvafen.yabba;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnNetworkService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.zalvafen.yabba.Services.ScreenService;

/**
 * Holds the services of the app. It works from the application context, so the screens can take
 * its services in their constructors.
 */
public class Engine {
	/**
	 * Written only by initialize; a second call replaces the engine and all its services.
	 */
	private static Engine sInstance;

	private final Context mContext;
	private final INgnConfigurationService mConfigurationService;
	private final INgnSipService mSipService;
	private final INgnNetworkService mNetworkService = new INgnNetworkService() {
	};
	private final ScreenService mScreenService;
	/**
	 * Written inside synchronized start but read by isStarted without the lock; volatile makes the
	 * write visible to those reads.
	 */
	private volatile boolean mStarted;

	private Engine(Context context) {
		mContext = context;
		mConfigurationService = new NgnConfigurationService(context);
		// The SIP service takes the configuration service, so that one must be built first.
		mSipService = new NgnSipService(context, mConfigurationService);
		mScreenService = new ScreenService(context);
	}

	/** Called by the application when it is created. */
	static void initialize(Context context) {
		sInstance = new Engine(context);
	}

	public static Engine getInstance() {
		return sInstance;
	}

	/**
	 * Starts NativeService, which tells the screens that the engine has started.
	 */
	public synchronized void start() {
		// The flag is set before startService, so NativeService already sees true when it starts;
		// later calls return without starting the service again.
		if (!mStarted) {
			mStarted = true;
			mContext.startService(new Intent(mContext, NativeService.class));
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public INgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}

	public INgnSipService getSipService() {
		return mSipService;
	}

	public INgnNetworkService getNetworkService() {
		return mNetworkService;
	}

	public ScreenService getScreenService() {
		return mScreenService;
	}
}
