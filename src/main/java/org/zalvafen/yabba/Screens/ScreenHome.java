/*
 * Home grid whose items open the dialer, Serial & PIN, recharge, settings, help and about screens.
 * ScreenHomeAdapter builds each cell from the ICONS and TEXTS entry at its position, and a click
 * passes the SCREENS entry at that position to ScreenService.show.
 */
package org.zalvafen.yabba.Screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalvafen.yabba.R;

/**
 * Home grid. Each item opens its screen; nothing else reaches those screens.
 */
public class ScreenHome extends BaseScreen {
	private static final String TAG = ScreenHome.class.getCanonicalName();

	/**
	 * ICONS, TEXTS and SCREENS are parallel by index, for example index 2 is the recharge icon,
	 * "Recharge" and ScreenRecharge; getCount uses SCREENS.length, so a shorter ICONS or TEXTS
	 * throws in getView.
	 */
	private static final int[] ICONS = { R.drawable.dialer_48, R.drawable.identity_48, R.drawable.recharge_48,
			R.drawable.options_48, R.drawable.help_48, R.drawable.about_48 };
	private static final String[] TEXTS = { "Dialer", "Serial & PIN", "Recharge", "Settings", "Help", "About" };
	/**
	 * Arrays of a generic type cannot be created directly, so a raw Class array is assigned, which
	 * needs the unchecked suppression.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends Activity>[] SCREENS = new Class[] { ScreenTabDialer.class,
			ScreenSerialPin.class, ScreenRecharge.class, ScreenAdvancedSettings.class, ScreenHelp.class,
			ScreenAbout.class };

	public ScreenHome() {
		super(SCREEN_TYPE.HOME_T, TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_home);

		GridView gridView = (GridView) findViewById(R.id.screen_home_gridview);
		gridView.setAdapter(new ScreenHomeAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mScreenService.show(SCREENS[position]);
			}
		});
	}

	private class ScreenHomeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return SCREENS.length;
		}

		@Override
		public Object getItem(int position) {
			return SCREENS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Icon and text are set on every call, so a recycled cell always shows the item at its
			// new position.
			View view = convertView;
			if (view == null) {
				// Inflates only when no recycled view is given, taking the parent's layout params
				// without adding the view to it.
				view = getLayoutInflater().inflate(R.layout.screen_home_item, parent, false);
			}
			((ImageView) view.findViewById(R.id.screen_home_item_icon)).setImageResource(ICONS[position]);
			((TextView) view.findViewById(R.id.screen_home_item_text)).setText(TEXTS[position]);
			return view;
		}
	}
}
