/*
 * Fills a dialer key found by viewId in the activity, either with a number and letters or with an
 * image, then stores the key's tag and click listener. The tag is boxed as an Integer, so one
 * shared listener can tell keys apart through getTag.
 */
package org.zalvafen.yabba.Utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalvafen.yabba.R;

/**
 * Fills the dialer's keys. A key keeps its tag, which tells the click listener which key it is.
 */
public class DialerUtils {

	public static void setDialerTextButton(Activity activity, int viewId, String number, String letters, int tag,
			View.OnClickListener listener) {
		// The text views are looked up inside the key's view, so every key must hold its own
		// copies of those child ids.
		View button = activity.findViewById(viewId);
		((TextView) button.findViewById(R.id.view_dialer_button_text_textView_num)).setText(number);
		((TextView) button.findViewById(R.id.view_dialer_button_text_textView_text)).setText(letters);
		setTagAndListener(button, tag, listener);
	}

	public static void setDialerImageButton(Activity activity, int viewId, int drawableId, int tag,
			View.OnClickListener listener) {
		View button = activity.findViewById(viewId);
		((ImageView) button.findViewById(R.id.view_dialer_button_image_imageView)).setImageResource(drawableId);
		setTagAndListener(button, tag, listener);
	}

	/** A null listener leaves the key without one. */
	private static void setTagAndListener(View button, int tag, View.OnClickListener listener) {
		button.setTag(tag);
		if (listener != null) {
			button.setOnClickListener(listener);
		}
	}
}
