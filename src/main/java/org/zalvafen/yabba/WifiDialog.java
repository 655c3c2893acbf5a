/*
 * Dialog fragment telling the user there is no Wi-Fi, with one button that opens the system Wi-Fi
 * settings and one that dismisses it.
 */
package org.zalvafen.yabba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

/**
 * Says that no Wi-Fi is available, and offers the Wi-Fi settings.
 */
public class WifiDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity supplies the builder's context.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.string_no_wifi);
		builder.setPositiveButton(R.string.string_configure_wifi, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Settings.ACTION_WIFI_SETTINGS is the platform action for the Wi-Fi settings
				// screen; the dialog closes after the click.
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		// A button without a listener only closes the dialog.
		builder.setNegativeButton(R.string.string_cancel, null);
		return builder.create();
	}
}
