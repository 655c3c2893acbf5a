/*
 * Help screen whose email button opens a chooser for a message to the support address.
 * emailButtonClicked builds the subject from the app and Android versions. It appends the stored
 * IMPI identity as a serial when that value is long enough, and shows a toast when no app can send
 * the mail.
 */
package org.zalvafen.yabba.Screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.zalvafen.yabba.AppConfig;
import org.zalvafen.yabba.R;
import org.zalvafen.yabba.yabba;

public class ScreenHelp extends BaseScreen {
	private static final String TAG = ScreenHelp.class.getCanonicalName();

    private Button mEmailHelp;
	
	public ScreenHelp() {
		super(SCREEN_TYPE.HELP_T, TAG);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_help);
		
        mEmailHelp = (Button)findViewById(R.id.screen_help_email_button);

	}
      
    public void emailButtonClicked(View v) {
        String aAccountSerial = getEngine().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
        String aEmailSubject =  "Yabba App Version "+ yabba.getVersionName() + ": Android Version " + yabba.getAndroidVersion();
        // An identity shorter than AppConfig.SERIAL_LENGTH, such as an unfilled default, is left
        // out of the subject.
        if (aAccountSerial != null && aAccountSerial.length() >= AppConfig.SERIAL_LENGTH) {
            aEmailSubject += ": Serial " + aAccountSerial;
        }
                        
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("message/rfc822");
        i.setData(Uri.parse("mailto:support@helpdesk.example"));
        i.putExtra(Intent.EXTRA_SUBJECT, aEmailSubject);
        try {
            // The chooser lets the user pick a mail app each time. ActivityNotFoundException is
            // caught so that having no email client shows a toast instead of crashing.
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

	
}
