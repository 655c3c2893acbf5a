/*
 * Contract each screen exposes: its id, screen type, whether it offers a menu or back action, and
 * handlers for back and options-menu creation.
 */
package org.zalvafen.yabba.Screens;

import android.view.Menu;

public interface IBaseScreen {

  	public String getId();
  	public BaseScreen.SCREEN_TYPE getType();
  	public boolean hasMenu();
  	public boolean hasBack();
  	
  	boolean back();
  	boolean createOptionsMenu(Menu menu);
}
