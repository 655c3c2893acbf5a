/*
 * Contract for opening a screen by its activity class and closing an open one by its id;
 * ScreenService implements it.
 */
package org.zalvafen.yabba.Services;

import android.app.Activity;

public interface IScreenService {
	/** Opens the screen and says whether it did. */
	boolean show(Class<? extends Activity> screen);

	/** Finishes the screen with that id and says whether there was one. */
	boolean destroy(String id);
}
