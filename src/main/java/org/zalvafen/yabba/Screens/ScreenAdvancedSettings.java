/*
 * Settings screen with one checkbox that mirrors the NETWORK_USE_3G configuration entry. onCreate
 * loads the stored value, false if unset, and registers the box with the base class's
 * configuration listener. onPause writes the box's state back and commits it, but only when the
 * inherited mComputeConfiguration flag is set.
 */
package org.zalvafen.yabba.Screens;

import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.zalvafen.yabba.R;

public class ScreenAdvancedSettings extends BaseScreen {
	private static final String TAG = ScreenAdvancedSettings.class.getCanonicalName();

    private CheckBox mobiledataCheckBox;
	private final INgnConfigurationService mConfigurationService;
	
	public ScreenAdvancedSettings() {
		super(SCREEN_TYPE.ADVANCED_SETTINGS_T, TAG);
		// Public services
		mConfigurationService = getEngine().getConfigurationService();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screen_advanced_settings);

		mobiledataCheckBox = (CheckBox)findViewById(R.id.screen_advanced_settings_mobiledata_checkBox);
		mobiledataCheckBox.setChecked(mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false));
		
		super.addConfigurationListener(mobiledataCheckBox);
  
	}
	
    @Override
	protected void onPause() {
        // Skipping the write when the flag is clear avoids a commit on pauses where the box was
        // left alone.
        if(mComputeConfiguration){
            mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, mobiledataCheckBox.isChecked());
            if(!mConfigurationService.commit()){
                Log.e(TAG, "Failed to commit() configuration");
            }
            // Resetting the flag makes the next pause skip the commit unless the flag is raised
            // again.
            mComputeConfiguration = false;
        }

		super.onPause();
	}

	
}
