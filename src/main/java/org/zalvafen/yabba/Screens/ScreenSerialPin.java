/*
 * Lets the user enter a card serial and PIN, saves them as the SIP identity, registers the SIP
 * stack with them, and shows connection state and card balance. Each edit to either field runs a
 * text watcher. When both fields reach their minimum lengths, the watcher restarts the stack and
 * calls logIn; otherwise it unregisters. In both cases it then calls getCardStatus, which starts a
 * GetCardStatus task whose result drives updateBalance, displayCardActiveState and updateStatus in
 * that order. A broadcast receiver, registered in onResume and removed in onPause, sends
 * registration and connectivity events into the same status views.
 */
package org.zalvafen.yabba.Screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnNetworkService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.tdav_codec_id_t;
import org.zalvafen.yabba.AppConfig;
import org.zalvafen.yabba.Card;
import org.zalvafen.yabba.CardStatus;
import org.zalvafen.yabba.CardStatusActiveTypes;
import org.zalvafen.yabba.CustomDialog2;
import org.zalvafen.yabba.GetACardJSONFeedTask;
import org.zalvafen.yabba.GetACardResultCode;
import org.zalvafen.yabba.R;
import org.zalvafen.yabba.ReadCardStatusJSONFeedTask;

public class ScreenSerialPin extends BaseScreen {

    /**
     * Used as the log tag and also passed to the base class and to each checkNetworkConnection
     * call.
     */
    private static final String TAG = ScreenSerialPin.class.getCanonicalName();
    /**
     * Records whether mSipBroadCastRecv is currently registered, so onResume registers it once and
     * onPause unregisters it only when needed.
     */
    private boolean isReceiverRegistered;

    /**
     * Serial number field; its trimmed text becomes the stored IMPI, the display name and the user
     * part of the IMPU.
     */
    private EditText mEtIMPI;
    /**
     * PIN field; its trimmed text is stored as IDENTITY_PASSWORD.
     */
    private EditText mEtPassword;
    private TextView mHelpText;
    /**
     * Status line written by the watchers, logIn, the registration handler and the card-status
     * task; whichever runs last decides what the user sees.
     */
    private TextView mStatus;
    private TextView mSpacer;
    private TextView mBalance;
    private Button mGetACardButton;
    private Button mRechargeButton;
    /**
     * Domain part of the IMPU built in onPause and logIn. It is set only in onCreate, so both of
     * those methods rely on onCreate having run first.
     */
    private String realm;
    /**
     * Device ANDROID_ID, read in onCreate and sent as the last argument of the Get a Card request.
     */
    private String phoneID;
    /**
     * Background of the status area, painted red or green by every status path.
     */
    private RelativeLayout statusLayout;

    /**
     * The three engine services are taken once in the constructor and kept for the screen's
     * lifetime.
     */
    private final INgnConfigurationService mConfigurationService;
    private final INgnNetworkService mNetworkService;
    private final INgnSipService mSipService;
    /**
     * Starts as the PCMA codec id; onPause and logIn store it in MEDIA_CODECS and push it to
     * SipStack.setCodecs_2.
     */
    private int mCodecs = tdav_codec_id_t.tdav_codec_id_pcma.swigValue();
    /**
     * Created in onResume and set back to null in onPause once it has been unregistered.
     */
    private BroadcastReceiver mSipBroadCastRecv;

    private final TextWatcher mSerialNumberWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Runs after every change to the serial field. When both fields meet their minimum
        // lengths, the button is greyed out and the stack is stopped before logIn, so registration
        // starts again with the new values. Otherwise the button is re-enabled and any existing
        // registration is dropped. For example, deleting one digit from a complete serial
        // unregisters the client.
        public void afterTextChanged(Editable s) {
            if (s.length() >= AppConfig.SERIAL_LENGTH && mEtPassword.length() >= AppConfig.PIN_LENGTH) {
                mGetACardButton.setEnabled(false);
                mGetACardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                Log.d(TAG, "mSerialNumberWatcher: afterTextChanged pin and serial correct length");
                // Restart the stack so the new credentials are used to log in.
                Log.d(TAG, "mSerialNumberWatcher stopping stack");
                mSipService.stopStack();
                logIn();
            } else {
                mGetACardButton.setEnabled(true);
                mGetACardButton.getBackground().setColorFilter(null);
                if (mSipService.isRegistered()) {
                    mSipService.unRegister();
                }
            }
            // Runs in both branches, so the status area is refreshed after every keystroke.
            getCardStatus();
        }
    };

    private final TextWatcher mPinNumberWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Mirrors mSerialNumberWatcher with the fields' roles swapped. Whichever field is edited
        // last, the same pair of length checks decides between logging in and unregistering.
        public void afterTextChanged(Editable s) {
            if (s.length() >= AppConfig.PIN_LENGTH && mEtIMPI.length() >= AppConfig.SERIAL_LENGTH) {
                mGetACardButton.setEnabled(false);
                mGetACardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                Log.d(TAG, "mPinNumberWatcher: afterTextChanged pin and serial correct length");
                // Restart the stack so the new credentials are used to log in.
                Log.d(TAG, "mPinNumberWatcher stopping stack");
                mSipService.stopStack();
                logIn();
            } else {
                mGetACardButton.setEnabled(true);
                mGetACardButton.getBackground().setColorFilter(null);
                if (mSipService.isRegistered()) {
                    mSipService.unRegister();
                }
            }
            getCardStatus();
        }
    };

    /**
     * The services go into final fields, so they are fetched here rather than in onCreate.
     */
    public ScreenSerialPin() {
        super(SCREEN_TYPE.SERIAL_PIN_T, TAG);
        mSipService = getEngine().getSipService();
        mConfigurationService = getEngine().getConfigurationService();
        mNetworkService = getEngine().getNetworkService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_serial_pin);

        // Pans the window so the focused field stays visible above the soft keyboard instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mGetACardButton = (Button) findViewById(R.id.screen_serial_pin_getacard_button);
        mRechargeButton = (Button) findViewById(R.id.screen_serial_pin_recharge_button);
        mEtIMPI = (EditText) findViewById(R.id.screen_serial_pin_editText_serialnumber);
        mEtPassword = (EditText) findViewById(R.id.screen_serial_pin_editText_pinnumber);
        mBalance = (TextView) findViewById(R.id.screen_serial_pin_balance);
        mStatus = (TextView) findViewById(R.id.screen_serial_pin_status);
        mSpacer = (TextView) findViewById(R.id.screen_serial_pin_spacer);
        mHelpText = (TextView) findViewById(R.id.screen_serial_pin_help);
        statusLayout = (RelativeLayout) findViewById(R.id.screen_serial_pin_relativeLayout_status);
        // ANDROID_ID is a per-device identifier string provided by the platform.
        phoneID = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "AndroidId " + phoneID);

        // Fills the fields from saved configuration. The serial falls back to
        // DEFAULT_IDENTITY_IMPI and the PIN to an empty value.
        mEtIMPI.setText(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI));
        mEtPassword.setText(mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnStringUtils.emptyValue()));
        realm = "sip.voip-service.example";
        Log.d(TAG, "onCreate");
        // configuration listener
        super.addConfigurationListener(mEtIMPI);
        super.addConfigurationListener(mEtPassword);
        // Adds text listener
        mEtIMPI.addTextChangedListener(mSerialNumberWatcher);
        mEtPassword.addTextChangedListener(mPinNumberWatcher);
        // Attempts registration straight away with the restored values. logIn itself skips
        // registration if there is no network or the lengths are too short.
        logIn();
    }

    @Override
    protected void onPause() {
        // When the inherited mComputeConfiguration flag is set, writes the fields' trimmed values
        // into configuration and commits them.
        super.onPause();
        /****************Used to save configuration changes ******************************/
        if (mComputeConfiguration) {
            // A non-empty serial "12345" is stored as display name and IMPI "12345", and as IMPU
            // "sip:12345@" followed by the realm. An empty field clears all three entries.
            if (mEtIMPI.length() > 0) {
                Editable e = mEtIMPI.getText();
                if (e != null) {
                    String impu = "sip:" + e.toString().trim() + "@" + realm;
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, mEtIMPI.getText().toString().trim());
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, impu);
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, mEtIMPI.getText().toString().trim());
                } else {
                    Log.e(TAG, "onPause impi is null.");
                }
            } else if (mEtIMPI.length() == 0) {
                Log.d(TAG, "onPause serial is blank");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, "");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, "");
            }
            // The PIN is stored trimmed, and an empty field stores an empty password.
            if (mEtPassword.length() > 0) {
                Editable e = mEtPassword.getText();
                if (e != null) {
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, e.toString().trim());
                } else {
                    Log.e(TAG, "onPause: password is null.");
                }
            } else if (mEtPassword.length() == 0) {
                Log.d(TAG, "onPause pin is blank");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, "");
            }

            mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, mCodecs);
            SipStack.setCodecs_2(mCodecs);

            // A failed commit is only logged; the flag is still cleared below.
            if (!mConfigurationService.commit()) {
                Log.e(TAG, "Failed to Commit() configuration");
            }

            // Clearing the flag makes later onPause and logIn calls skip saving until the flag is
            // set again.
            mComputeConfiguration = false;
        }

        // The "Receiver not registered" IllegalArgumentException is swallowed and any other one is
        // rethrown. The flag and the field are reset only when nothing was rethrown.
        if (isReceiverRegistered) {
            if (mSipBroadCastRecv != null) {
                try {
                    unregisterReceiver(mSipBroadCastRecv);
                } catch (IllegalArgumentException e) {
                    if (e.getMessage().contains("Receiver not registered")) {
                        // Ignore this exception. This is exactly what is desired
                        Log.d(TAG, "onPause: Receiver not registered");
                    } else {
                        // unexpected, re-throw
                        e.printStackTrace();
                        throw e;
                    }
                }
            }
            isReceiverRegistered = false;
            mSipBroadCastRecv = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Uses the untrimmed field lengths, and logs in again only if the stack is not already
        // registered.
        if (mEtIMPI.length() >= AppConfig.SERIAL_LENGTH && mEtPassword.length() >= AppConfig.PIN_LENGTH) {
            Log.d(TAG, "onResume: pin and serial correct length");
            if (!mSipService.isRegistered()) {
                logIn();
            }
        }

        // isConfigured reads saved configuration, not the fields. Until valid credentials have
        // been committed, no receiver is registered and no card status is requested here.
        if (isConfigured()) {
            if (!isReceiverRegistered) {
                // Sends SIP registration events to handleRegistrationEvent and connectivity
                // changes to the base class's handleNetworkEvent. Any other action is only logged.
                mSipBroadCastRecv = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        final String action = intent.getAction();

                        // Registration Event
                        if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
                            handleRegistrationEvent(intent);
                        }
                        //Network state event
                        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            handleNetworkEvent(context, intent, TAG);
                        } else {
                            Log.d(TAG, "action = " + action);
                        }
                    }
                };
                final IntentFilter intentFilter = new IntentFilter();
                // Registration Event
                intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
                // Network state event
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

                // Paired with the unregisterReceiver call in onPause; isReceiverRegistered keeps
                // the two balanced across repeated resume and pause cycles.
                registerReceiver(mSipBroadCastRecv, intentFilter);
                isReceiverRegistered = true;
                Log.d(TAG, "onResume: registered receiver.");
            }
            getCardStatus();
        }
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public boolean back() {
        boolean ret = mScreenService.show(ScreenHome.class);
        if (ret) {
            mScreenService.destroy(getId());
        }
        return ret;
    }

    @Override
    protected void networkDisconnected() {
        Log.d(TAG, "networkDisconnected");
        mStatus.setText("No network available!");
        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
    }

    /**
     * Turns the embedded NgnRegistrationEventArgs into a status message. A missing payload is
     * logged and returns early without refreshing the card status.
     */
    protected void handleRegistrationEvent(Intent intent) {
        NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
        if (args == null) {
            Log.e(TAG, "Invalid event args");
            return;
        }

        // Event types not listed leave the status text unchanged.
        switch (args.getEventType()) {
            case REGISTRATION_NOK:
                mStatus.setText("Not Connected");
                break;
            case UNREGISTRATION_OK:
                mStatus.setText("Not Connected");
                break;
            case REGISTRATION_OK:
                mStatus.setText("Connected");
                break;
            case REGISTRATION_INPROGRESS:
                mStatus.setText("Trying to connect...");
                break;
            case UNREGISTRATION_INPROGRESS:
                mStatus.setText("Trying to disconnect...");
                break;
            case UNREGISTRATION_NOK:
                mStatus.setText("Failed to disconnect");
                break;
        }
        // Runs after every registration event. The card-status reply can then replace the text
        // just set; for example, REGISTRATION_OK's "Connected" becomes "Invalid Card" for a
        // blocked card.
        getCardStatus();
    }

    /**
     * Returns true only when both saved values are non-null and at least SERIAL_LENGTH and
     * PIN_LENGTH characters long. Missing entries fall back to the library defaults.
     */
    protected boolean isConfigured() {
        String serialNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
        String pinNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
        return serialNumber != null && serialNumber.length() >= AppConfig.SERIAL_LENGTH && pinNumber != null && pinNumber.length() >= AppConfig.PIN_LENGTH;
    }

    /**
     * Decides from the trimmed field values whether to query the card-status service or show a
     * local error. An empty field in either box shows "Serial & PIN Required".
     */
    protected void getCardStatus() {
        String serialNumber = null;
        String pinNumber = null;
        if (mEtIMPI.length() != 0 && mEtPassword.length() != 0) {
            if (mEtIMPI.length() > 0) {
                Editable e = mEtIMPI.getText();
                if (e != null) {
                    serialNumber = e.toString().trim();
                }
                else {
                    Log.e(TAG, "getStatus: impi is null.");
                }
            }
            if (mEtPassword.length() > 0) {
                Editable e = mEtPassword.getText();
                if (e != null) {
                    pinNumber = e.toString().trim();
                }
                else{
                    Log.e(TAG, "getStatus: password is null.");
                }
            }

            // Lengths here are measured after trimming. A serial typed as SERIAL_LENGTH characters
            // including one trailing space is one short, so it falls into the "Invalid PIN or
            // Serial Number" branch.
            if (serialNumber != null && serialNumber.length() >= AppConfig.SERIAL_LENGTH && pinNumber != null && pinNumber.length() >= AppConfig.PIN_LENGTH) {
                if (checkNetworkConnection(TAG)) {
                    // Starts the status request in the background with the URL, PIN, serial and
                    // product, in that positional order. The result is handled in
                    // GetCardStatus.display.
                    new GetCardStatus().execute(new String[]{AppConfig.CARDSTATUS_URL, pinNumber, serialNumber, AppConfig.APP_PRODUCT});
                } else {
                    // With mobile data allowed the message is generic; otherwise it names Wi-Fi.
                    if (mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
                        mStatus.setText("No network available!");
                    } else {
                        mStatus.setText("No WIFI available!");
                    }
                    mBalance.setText("");
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                }
            } else if (mEtIMPI.length() > 0 && mEtPassword.length() > 0) {
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mStatus.setText("Invalid PIN or Serial Number");
                mBalance.setText("");
                mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                mRechargeButton.setEnabled(false);
                mRechargeButton.setVisibility(View.GONE);
                mGetACardButton.setEnabled(true);
                mGetACardButton.setVisibility(View.VISIBLE);

            } else {
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mStatus.setText("Serial & PIN Required");
                mBalance.setText("");
                mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                mRechargeButton.setEnabled(false);
                mRechargeButton.setVisibility(View.GONE);
                mGetACardButton.setEnabled(true);
                mGetACardButton.setVisibility(View.VISIBLE);
            }
        } else {
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
            mStatus.setText("Serial & PIN Required");
            mBalance.setText("");
            mHelpText.setText(R.string.string_serial_pin_help_not_configured);
        }
    }

    /**
     * First saves the fields to configuration if mComputeConfiguration is set, also writing
     * NETWORK_REALM. It then either reports no network, starts registration, or re-enables Get a
     * Card. Unlike getCardStatus, the length checks here use untrimmed field lengths.
     */
    protected void logIn() {
        /****************Used to save configuration changes ******************************/
        if (mComputeConfiguration) {
            mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, "sip.voip-service.example");
            String s;
            if (mEtIMPI.length() > 0) {
                Editable e = mEtIMPI.getText();
                if (e != null) {
                    s = mEtIMPI.getText().toString().trim();
                    String impu = "sip:" + s + "@" + realm;
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, s);
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, impu);
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, s);
                }
                else {
                    Log.e(TAG, "logIn: impi is null.");
                }
            } else if (mEtIMPI.length() == 0) {
                Log.d(TAG, "logIn: serial is blank");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, "");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, "");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, "");
            }
            if (mEtPassword.length() > 0) {
                Editable e = mEtPassword.getText();
                if (e != null) {
                    mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, e.toString().trim());
                }
                else{
                    Log.e(TAG, "onPause: password is null.");
                }
            } else if (mEtPassword.length() == 0) {
                Log.d(TAG, "logIn: pin is blank");
                mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, "");
            }

            mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, mCodecs);
            SipStack.setCodecs_2(mCodecs);

            // A failed commit is only logged; the login attempt below continues with whatever the
            // service holds.
            if (!mConfigurationService.commit()) {
                Log.e(TAG, "Failed to Commit() configuration");
            }

            mComputeConfiguration = false;
        }
        /************************************************************/
        if (!checkNetworkConnection(TAG)) {
            if (mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
                mStatus.setText("No network available!");
            } else {
                mStatus.setText("No WIFI available!");
            }
            mBalance.setText("");
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
        }

        //Code below here logs user in if both pin and serial have acceptable lengths.
        else if (mEtIMPI.length() >= AppConfig.SERIAL_LENGTH && mEtPassword.length() >= AppConfig.PIN_LENGTH) {
            mGetACardButton.setEnabled(false);
            mGetACardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            // register is skipped when already registered, so repeated logIn calls from the
            // watchers and onResume do not start duplicate registrations.
            if (!mSipService.isRegistered()) {
                mSipService.register(this);
            }
        } else {
            // Too-short credentials re-enable Get a Card and remove its grey tint.
            mGetACardButton.setEnabled(true);
            mGetACardButton.getBackground().setColorFilter(null);
        }
    }

    // class performs get a card process
    private class GetACard extends GetACardJSONFeedTask {
        /**
         * Maps the Get a Card result code to either success or an error message; codes not listed
         * keep "Unable to Get a Card." On success, setting the serial fires mSerialNumberWatcher
         * while the old PIN is still in place. Setting the PIN then fires mPinNumberWatcher with
         * both new values, which restarts the stack and logs in.
         */
        @Override
        protected void display(Card result) {
            boolean success = false;
            GetACardResultCode code = result.getGetACardResultCode();
            String errorMessage = "Unable to Get a Card.";
            String title = "Get A Card";
            Log.d(TAG, "GetACardJSONFeedTask: display result " + result.getGetACardResultCode() + " serial " + result.getSerialNumber());
            switch (code) {
                case GETACARD_SUCCESS:
                    success = true;
                    mEtIMPI.setText(result.getSerialNumber());
                    mEtPassword.setText(result.getPin());
                    break;
                case GETACARD_NO_CARDS_LEFT:
                    success = false;
                    errorMessage = "Due to demand there are currently no online cards available. Please try again later.";
                    break;
                case GETACARD_EXCEEDED_CARDS_LIMIT:
                    success = false;
                    errorMessage = "You have exceeded the 'Get a Card' daily limit.";
                    break;
                case GETACARD_CANT_GET_SERIAL_OR_PIN:
                    success = false;
                    errorMessage = "Error getting serial and pin.";
                    break;
                case GETACARD_UNKNOWN:
                    success = false;
                    errorMessage = "An unexpected error has occurred. Please try again later.";
                    break;
            }
            // Show an alert on failure.
            if (!success) {
                mGetACardButton.setEnabled(true);
                mGetACardButton.getBackground().setColorFilter(null);
                // The OK handler is empty, so the dialog is only dismissed.
                AlertDialog alertDialog = CustomDialog2.create(ScreenSerialPin.this, title, errorMessage, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            } else {
                mGetACardButton.setEnabled(false);
                mGetACardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
            // Re-enables the fields that getACardButtonClicked disabled for the request, on both
            // outcomes, then refreshes the status.
            mEtIMPI.setEnabled(true);
            mEtPassword.setEnabled(true);
            getCardStatus();
        }
    }

    /**
     * Receives the card-status result on behalf of this screen. display passes it to
     * updateBalance, which may call displayCardActiveState, which in turn ends with updateStatus.
     */
    private class GetCardStatus extends ReadCardStatusJSONFeedTask {
        @Override
        protected void display(CardStatus result) {
            Log.d(TAG, "Display: result " + result.getDescription());
            updateBalance(result);
        }

        /**
         * Reads the saved credentials rather than the fields. With the network up and valid
         * lengths, it changes the views only for CARD_ACTIVE, so other card states keep what
         * displayCardActiveState painted.
         */
        protected void updateStatus(CardStatus cardStatus) {
            String serialNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
            String pinNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
            if (!checkNetworkConnection(TAG)) {
                if (mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
                    mStatus.setText("No network available!");
                } else {
                    mStatus.setText("No WIFI available!");
                }
                mBalance.setText("");
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mRechargeButton.setEnabled(false);
                mRechargeButton.setVisibility(View.GONE);
            }
            else if (pinNumber.length() >= AppConfig.PIN_LENGTH && serialNumber.length() >= AppConfig.SERIAL_LENGTH) {
                // An active card shows green with Recharge visible only while SIP is registered.
                // When it is not registered, the status turns red and Recharge is hidden.
                if (cardStatus.getActive() == CardStatusActiveTypes.CARD_ACTIVE) {
                    if (mSipService.isRegistered()) {
                        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_GREEN_BACKGROUND));
                        mStatus.setText("Connected");
                        mHelpText.setText(R.string.string_serial_pin_help_configured);
                        mGetACardButton.setEnabled(false);
                        mGetACardButton.setVisibility(View.GONE);
                        mRechargeButton.setEnabled(true);
                        mRechargeButton.setClickable(true);
                        mRechargeButton.setVisibility(View.VISIBLE);
                    }
                    // Pin and serial may be valid while the SIP client isn't logged in.
                    else {
                        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                        mBalance.setText("");
                        mStatus.setText("Not Connected");
                        mRechargeButton.setEnabled(false);
                        mRechargeButton.setClickable(false);
                        mRechargeButton.setVisibility(View.GONE);
                    }
                }
            } else {
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mStatus.setText("Serial & PIN Required");
                mBalance.setText("");
                mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                mRechargeButton.setEnabled(false);
                mRechargeButton.setVisibility(View.GONE);
            }
        }

        /**
         * Also uses saved credentials. With valid lengths and a network, CARD_CODE_SUCCESS goes on
         * to displayCardActiveState, an auth failure shows "Invalid PIN or Serial Number", and any
         * other code only turns the area red.
         */
        private void updateBalance(CardStatus cardStatus) {
            String serialNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
            String pinNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
            if (pinNumber.length() >= AppConfig.PIN_LENGTH && serialNumber.length() >= AppConfig.SERIAL_LENGTH) {
                if (!checkNetworkConnection(TAG)) {
                    mBalance.setText("");
                } else {
                    switch (cardStatus.getCode()) {
                        case CARD_CODE_SUCCESS:
                            displayCardActiveState(cardStatus);
                            break;
                        case CARD_CODE_AUTH_FAILURE:
                            mStatus.setText("Invalid PIN or Serial Number");
                            mBalance.setText("");
                            mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                            break;
                        default:
                            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                            mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                            break;
                    }
                }
            } else {
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mBalance.setText("");
                mHelpText.setText(R.string.string_serial_pin_help_not_configured);
            }
        }

        /**
         * Consignment and active cards show the balance. For example, funds of 12.5 format as
         * "Balance $12.50", using the default locale's decimal separator. Expired cards and the
         * listed blocked or unusable states show an error instead. updateStatus runs afterwards in
         * every case.
         */
        protected void displayCardActiveState(CardStatus cardStatus) {
            switch (cardStatus.getActive()) {
                case CARD_CONSIGNMENT:
                case CARD_ACTIVE:
                    String message = String.format("Balance $%.2f", cardStatus.getFundsLeft());
                    mBalance.setText(message);
                    mHelpText.setText(R.string.string_serial_pin_help_configured);
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_GREEN_BACKGROUND));
                    break;
                case CARD_EXPIRED:
                    mStatus.setText("Card Expired");
                    mBalance.setText("");
                    mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                    break;
                case CARD_BLOCKED_FRAUD:
                case CARD_INACTIVE:
                case CARD_BLOCKED_STOLEN:
                case CARD_STOCK:
                case CARD_PENDING:
                case CARD_UNKNOWN:
                    mStatus.setText("Invalid Card");
                    mBalance.setText("");
                    mHelpText.setText(R.string.string_serial_pin_help_not_configured);
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                    break;
            }
            updateStatus(cardStatus);
        }
    }

    /**
     * Called when the 'Get a Card' button is clicked.
     *
     * @param view this view.
     */
    public void getACardButtonClicked(View view) {
        // Promo code and email are sent empty, and realtime is sent as the string "false".
        String promoCode = "";
        String email = "";
        String realtime = "false";
        Log.d(TAG, "getACardButtonClicked: clicked");
        // With no network only a dialog is shown, and the button and fields stay as they are.
        if (!checkNetworkConnection(TAG)) {
            String title = "Unable to get a card";
            String message = "No network connection.";

            AlertDialog alertDialog = CustomDialog2.create(ScreenSerialPin.this, title, message, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else {
            mStatus.setText("Retrieving Card Details");
            mGetACardButton.setEnabled(false);
            mGetACardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            // Both fields are disabled until GetACard.display re-enables them, so they cannot be
            // edited while the request is in flight.
            mEtIMPI.setEnabled(false);
            mEtPassword.setEnabled(false);
            // Arguments go in this order: product, promo code, email, realtime flag, URL and
            // device id.
            new GetACard().execute(new String[]{AppConfig.APP_PRODUCT, promoCode, email, realtime, AppConfig.GETCARD_URL, phoneID});
        }
    }

    /**
     * Called when the 'Recharge' button is clicked.
     *
     * @param view this view.
     */
    public void rechargeButtonClicked(View view) {
        // Checks the saved credentials, not the fields, before opening the recharge screen.
        String serialNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
        String pinNumber = mConfigurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
        Log.d(TAG, "rechargeButtonClicked clicked");
        if (!checkNetworkConnection(TAG)) {
            String title = "Unable to Recharge";
            String message = "No network connection.";

            AlertDialog alertDialog = CustomDialog2.create(ScreenSerialPin.this, title, message, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        } else if (checkNetworkConnection(TAG) && serialNumber != null && serialNumber.length() >= AppConfig.SERIAL_LENGTH && pinNumber != null && pinNumber.length() >= AppConfig.PIN_LENGTH) {
            // Recharge is disabled before switching screens, so a second tap does nothing until
            // updateStatus enables it again for an active, registered card.
            mRechargeButton.setEnabled(false);
            mScreenService.show(ScreenRecharge.class);
        } else {
            // Reached with a network but saved credentials that are missing or too short.
            Log.d(TAG, "rechargeButtonClicked no serial or pin");
            String title = "Unable to Recharge";
            String message = "Serial or PIN not set.";

            AlertDialog alertDialog = CustomDialog2.create(ScreenSerialPin.this, title, message, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.show();
        }
    }
}
// End of file.
