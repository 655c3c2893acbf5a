/*
 * Shows the welcome screen. The cancel handler opens the home screen and the go handler opens the
 * serial and PIN entry screen, both through the inherited screen service.
 */
package org.zalvafen.yabba.Screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import org.zalvafen.yabba.R;

public class ScreenWelcome extends BaseScreen {

    private static final String TAG = ScreenWelcome.class.getCanonicalName();
    Button mCancelButton;
    Button mGoButton;

    public ScreenWelcome()
    {
        super(SCREEN_TYPE.WELCOME_T, TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_welcome);
        // With pan mode the window slides so the focused field stays visible when a soft keyboard
        // opens, instead of the layout resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.mCancelButton = (Button) findViewById(R.id.screen_welcome_button_cancel);
        this.mGoButton = (Button) findViewById(R.id.screen_welcome_button_go);

        Log.d(TAG, "onCreate");

    }

    public void cancelButtonClicked(View view) {
        // Perform action on click

        Log.d(TAG, "cancelButtonClicked");

        // Only shows the home screen. Unlike the dialer's back, this screen is not destroyed here.
        mScreenService.show(ScreenHome.class);

    }

    public void goButtonClicked(View view) {
        // Perform action on click

        Log.d(TAG, "goButtonClicked");

        mScreenService.show(ScreenSerialPin.class);
    }
}
