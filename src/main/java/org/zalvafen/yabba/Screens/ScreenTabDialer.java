/*
 * Runs the dialer tab: keypad buttons edit a number field and start audio or video calls, and a
 * status banner shows connection state and card balance. Every key press, including the long-press
 * of 0, is ignored until the shared cardValid flag is true. On resume a receiver for SIP
 * registration and connectivity broadcasts is registered, and onPause removes it. Each resume and
 * each registration event calls getCardStatus, which starts an async GetCardStatus task when
 * credentials and network allow. Its display callback runs updateBalance, then
 * displayCardActiveState, then updateStatus, and each step can rewrite the banner and cardValid.
 */
package org.zalvafen.yabba.Screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.zalvafen.yabba.AppConfig;
import org.zalvafen.yabba.CardStatus;
import org.zalvafen.yabba.CardStatusActiveTypes;
import org.zalvafen.yabba.R;
import org.zalvafen.yabba.ReadCardStatusJSONFeedTask;
import org.zalvafen.yabba.Services.IScreenService;
import org.zalvafen.yabba.Utils.DialerUtils;

public class ScreenTabDialer extends BaseScreen {
    private static String TAG = ScreenTabDialer.class.getCanonicalName();

    private final INgnConfigurationService mConfigurationService;
    private EditText mEtNumber;
    /**
     * Starts false, so the keypad does nothing until a card check succeeds. Only updateStatus sets
     * it true, for a CARD_ACTIVE card while SIP is registered. Missing network, short credentials,
     * auth failure, or an expired or unusable card set it back to false.
     */
    private boolean cardValid = false;
    private TextView mBalance;
    private TextView mStatus;
    private RelativeLayout statusLayout;
    /**
     * Created fresh in each onResume that finds no receiver registered, and set to null in onPause
     * once unregistered.
     */
    private BroadcastReceiver mSipBroadCastRecv;
    private final View.OnClickListener mOnDialerClick;
    /**
     * Guards against registering a second receiver. onPause clears it so the next onResume
     * registers a new one.
     */
    private boolean isReceiverRegistered;

    private final INgnSipService mSipService;
    private final IScreenService mScreenService;

    /**
     * Only Numbers is ever assigned here, and the text watcher changes focus only in that mode.
     */
    private PhoneInputType mInputType = PhoneInputType.Numbers;

    enum PhoneInputType {
        Numbers,
        Text
    }
    /**
     * The services are taken from the engine here, before onCreate, and the click listener is
     * built here because its field is final.
     */
    public ScreenTabDialer() {
        super(SCREEN_TYPE.DIALER_T, TAG);

        mConfigurationService = getEngine().getConfigurationService();
        mSipService = getEngine().getSipService();
        mScreenService = getEngine().getScreenService();

        // Dialer click event handler
        mOnDialerClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DialerUtils gives each button a numeric tag: 0 to 9 are digits, 10 is star, 11
                // is sharp, 12 clears, 13 is an audio call, 14 a video call and 15 is backspace. A
                // tag that is not an integer makes parseInt throw NumberFormatException.
                int tag = Integer.parseInt(v.getTag().toString());

                String number = mEtNumber.getText().toString();
                if (cardValid) {
                    ScreenAV.checkAndSwitchToActiveCall();
                    if (tag == 12) { // clear number
                        // Clearing needs the same registration check as calling, so while
                        // unregistered the field can be edited but not wiped.
                        if (mSipService.isRegistered() && !NgnStringUtils.isNullOrEmpty(number)) {
                            mEtNumber.setText(NgnStringUtils.emptyValue());
                        }
                    } else if (tag == 15) { // backspace
                        // Deletes the one character before the cursor. For example, "123" with the
                        // cursor at 2 becomes "13" with the cursor at 1. At position 0 nothing
                        // happens.
                        int selStart = mEtNumber.getSelectionStart();
                        if (selStart > 0) {
                            StringBuffer sb = new StringBuffer(number);
                            sb.delete(selStart - 1, selStart);
                            mEtNumber.setText(sb.toString());
                            mEtNumber.setSelection(selStart - 1);
                        }
                    } else if (tag == 13) { // audio call
                        if (mSipService.isRegistered() && !NgnStringUtils.isNullOrEmpty(number)) {
                            ScreenAV.makeCall(number, NgnMediaType.Audio);
                            // The field is emptied only after makeCall has been invoked, so a
                            // failed precondition leaves the typed number in place.
                            mEtNumber.setText(NgnStringUtils.emptyValue());
                        }
                    } else if (tag == 14) { // video call
                        if (mSipService.isRegistered() && !NgnStringUtils.isNullOrEmpty(number)) {
                            ScreenAV.makeCall(number, NgnMediaType.AudioVideo);
                            mEtNumber.setText(NgnStringUtils.emptyValue());
                        }
                    } else { // digit
                        // Tag 10 gives "*", tag 11 gives "#", and any other tag, for example 7, is
                        // inserted as its decimal text "7".
                        String s = tag == 10 ? "*" : (tag == 11 ? "#" : Integer.toString(tag));
                        appendText(s);
                    }
                }
            }
        };
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tab_dialer);

        Log.d(TAG, "onCreate");

        mEtNumber = ((EditText)this.findViewById(R.id.screen_tab_dialer_editText_number));
        mInputType = PhoneInputType.Numbers;

        mBalance = ((TextView)this.findViewById(R.id.screen_tab_dialer_balance));
        mStatus = ((TextView)this.findViewById(R.id.screen_tab_dialer_status));
        statusLayout = ((RelativeLayout)this.findViewById(R.id.screen_tab_dialer_relativeLayout_status));



        // Sets the first banner before any card check. No network shows red with a message chosen
        // by the 3G setting. A CONNECTING or TERMINATING registration shows red "Not Connected".
        // Any other state is green only when registered. The card itself is checked later, from
        // onResume.
        if (!checkNetworkConnection(TAG)) {

            if (mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
                mStatus.setText("No network available!");
            }
            else {
                mStatus.setText("No WIFI available!");
            }

            mBalance.setText("");
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
        }
        else if (mSipService.getRegistrationState() == NgnSipSession.ConnectionState.CONNECTING
                || mSipService.getRegistrationState() == NgnSipSession.ConnectionState.TERMINATING) {
            mStatus.setText("Not Connected");
            mBalance.setText("");
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
        }
        else  {
            if (mSipService.isRegistered()) {
                mStatus.setText("Connected");
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_GREEN_BACKGROUND));
            }
            else {
                mStatus.setText("Not Connected");
                mBalance.setText("");
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
            }

        }


        // The tag passed here is the value the click listener switches on. The spacer also gets
        // tag 0 but no listener, so it cannot produce a digit.
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_0, "0", "+", 0, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_1, "1", "   ", 1, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_2, "2", "ABC", 2, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_3, "3", "DEF", 3, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_4, "4", "GHI", 4, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_5, "5", "JKL", 5, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_6, "6", "MNO", 6, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_7, "7", "PQRS", 7, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_8, "8", "TUV", 8, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_9, "9", "WXYZ", 9, mOnDialerClick);

        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_star, "*", "", 10, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_button_sharp, "#", "", 11, mOnDialerClick);
        DialerUtils.setDialerTextButton(this, R.id.screen_tab_dialer_spacer, "", "", 0, null);

        DialerUtils.setDialerImageButton(this, R.id.screen_tab_dialer_button_audio, R.drawable.voice_call_48, 13, mOnDialerClick);
        DialerUtils.setDialerImageButton(this, R.id.screen_tab_dialer_button_del, R.drawable.ic_input_delete_48, 15, mOnDialerClick);

        // prevents the soft keyboard from popping up
        mEtNumber.setInputType(InputType.TYPE_NULL);   // this is okay I guess as we don't allow input anyways
        mEtNumber.setFocusable(false);                 //prevents the focus from working
        mEtNumber.setFocusableInTouchMode(false);      // prevents it coming up even when set to focusable = true

        // Links focusability to the field's content. Once it holds text it becomes focusable, also
        // in touch mode. Emptying it turns focus off again, as set just above.
        mEtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mInputType == ScreenTabDialer.PhoneInputType.Numbers) {
                    boolean e = ScreenTabDialer.this.mEtNumber.getText().toString().length() > 0;
                    mEtNumber.setFocusableInTouchMode(e);
                    mEtNumber.setFocusable(e);
                }
            }
        });

        // Long-pressing 0 inserts "+" while the card is valid. Returning true consumes the event,
        // so no "0" is added as well.
        this.findViewById(R.id.screen_tab_dialer_button_0).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (cardValid) {
                    appendText("+");
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");

        // Registering happens only when the flag is clear, so a resume without a pause in between
        // does not add a duplicate receiver.
        if (!isReceiverRegistered) {
            mSipBroadCastRecv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    // Registration Event
                    if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT.equals(action)) {
                        handleRegistrationEvent(intent);
                    }
                    else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                        handleNetworkEvent(context, intent, TAG);
                    }
                    else {
                        Log.d(TAG, "action = " + action);
                    }
                }
            };

            // Register SIP BroadCast Receiver
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            this.registerReceiver(mSipBroadCastRecv, intentFilter);

            isReceiverRegistered = true;
            Log.d(TAG, "onResume: registered receiver.");
        }

        // Asked on every resume, so coming back to this tab refreshes the balance and cardValid.
        getCardStatus();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Both checks must pass before unregistering. The flag and the field are reset afterwards,
        // whether the unregister succeeded or was swallowed below.
        if (isReceiverRegistered && mSipBroadCastRecv != null) {
            // Unregister BroadCast receivers
            try {
                Log.d(TAG, "onPause: unregisterReceiver.");
                this.unregisterReceiver(mSipBroadCastRecv);
            }
            catch (IllegalArgumentException e) {
                // Only the "Receiver not registered" failure is tolerated. Any other
                // IllegalArgumentException is printed and rethrown.
                if (e.getMessage().contains("Receiver not registered")) {
                    Log.d(TAG, "onDestroy: Receiver not registered");
                }
                else {
                    e.printStackTrace();
                    throw e;
                }
            }
            isReceiverRegistered = false;
            mSipBroadCastRecv = null;
        }
    }

    /**
     * Changes only the status text for the event type. Types not listed leave it as it was. The
     * banner colour and cardValid are settled by the card check that follows. If the extra is
     * missing, the method logs and returns without any card check.
     */
    protected void handleRegistrationEvent(Intent intent) {
        final NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
        if(args == null){
            Log.e(TAG, "Invalid event args");
            return;
        }
        switch(args.getEventType()){
            case REGISTRATION_NOK:{
                mStatus.setText("Not Connected");
                break;
            }
            case UNREGISTRATION_OK:{
                mStatus.setText("Not Connected");
                break;
            }
            case REGISTRATION_OK:{
                mStatus.setText("Connected");
                break;
            }
            case REGISTRATION_INPROGRESS:{
                mStatus.setText("Trying to connect...");
                break;
            }
            case UNREGISTRATION_INPROGRESS:{
                mStatus.setText("Trying to disconnect...");
                break;
            }
            case UNREGISTRATION_NOK:{
                mStatus.setText("Failed to disconnect");
                break;
            }
        }

        // Each registration change reruns the full card check, so a REGISTRATION_OK can lead to
        // cardValid being set true in updateStatus.
        getCardStatus();
    }

    /**
     * The serial is the configured IMPI and the PIN is the configured password. If either is null
     * or shorter than its AppConfig length, the banner turns red and cardValid is false, with no
     * request made. Without network it goes red and invalid too. On success it only starts the
     * task, leaving cardValid as it was until the result arrives.
     */
    protected void getCardStatus() {
        String serialNumber = mConfigurationService.getString(
                NgnConfigurationEntry.IDENTITY_IMPI,
                NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);

        String pin = mConfigurationService.getString(
                NgnConfigurationEntry.IDENTITY_PASSWORD,
                NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);

        if (serialNumber==null || serialNumber.length() < AppConfig.SERIAL_LENGTH || pin==null || pin.length() < AppConfig.PIN_LENGTH) {
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
            mStatus.setText("Invalid PIN or Serial Number");
            mBalance.setText("");
            cardValid = false;
        }
        else if (checkNetworkConnection(TAG)) {
            // The task receives the URL, PIN, serial and product as one array in this order.
            new GetCardStatus().execute(new String[]{
                    AppConfig.CARDSTATUS_URL,
                    pin,
                    serialNumber,
                    AppConfig.APP_PRODUCT
            });
        }
        else {
            if (mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
                mStatus.setText("No network available!");
            }
            else {
                mStatus.setText("No WIFI available!");
            }

            mBalance.setText("");
            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
            cardValid = false;
        }
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    /**
     * Shows the home screen first and destroys this screen only when that succeeded. The result of
     * show is returned.
     */
    @Override
    public boolean back() {
        boolean ret = mScreenService.show(ScreenHome.class);
        if (ret) {
            mScreenService.destroy(getId());
        }
        return ret;
    }
    
    /**
     * Besides the red banner, it clears cardValid, so the keypad stays locked until a later card
     * check succeeds.
     */
    @Override
    protected void networkDisconnected() {
        Log.d(TAG, "networkDisconnected");
        if(mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_3G, false)) {
            mStatus.setText("No network available!");
        }
        else {
            mStatus.setText("No WIFI available!");
        }

        mBalance.setText("");
        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
        cardValid = false;
    }

    /**
     * Inserts at the cursor and moves the cursor one place right. For example, "12" with the
     * cursor at 1 plus "5" gives "152" with the cursor at 2. The step of one matches the
     * single-character strings that both callers pass.
     */
    private void appendText(String textToAppend){
        final int selStart = mEtNumber.getSelectionStart();
        StringBuffer sb = new StringBuffer(mEtNumber.getText().toString());
        sb.insert(selStart, textToAppend);
        mEtNumber.setText(sb.toString());
        mEtNumber.setSelection(selStart + 1);
    }

    /**
     * Receives the parsed card status through display. updateBalance may hand off to
     * displayCardActiveState, which always ends with updateStatus, so updateStatus runs only for a
     * CARD_CODE_SUCCESS response.
     */
    private class GetCardStatus extends ReadCardStatusJSONFeedTask {

        @Override
        protected void display(CardStatus cardStatus) {
            Log.d("ScreenTabDialer:display","result " + cardStatus.getDescription());
            updateBalance(cardStatus);

        }

        /**
         * Gives the final say on connection state. No network or short credentials give red and
         * invalid. A CARD_ACTIVE card gives green and valid only while registered. Any other
         * active state changes nothing here, so the values from displayCardActiveState stand.
         */
        protected void updateStatus(CardStatus cardStatus) {
            String serialNumber = mConfigurationService.getString(
                    NgnConfigurationEntry.IDENTITY_IMPI,
                    NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);

            String pin = mConfigurationService.getString(
                    NgnConfigurationEntry.IDENTITY_PASSWORD,
                    NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);

            if (!checkNetworkConnection(TAG)) {
                // ignore check card status
                mStatus.setText("No WIFI available!");
                mBalance.setText("");
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));

                cardValid = false;
            }
            else if (pin.length() < 4 || serialNumber.length() < AppConfig.SERIAL_LENGTH) {
                // ignore check card status
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mStatus.setText("Serial & PIN Required");
                mBalance.setText("");

                cardValid = false;
            }
            else {
                // Check card is active
                if (cardStatus.getActive() == CardStatusActiveTypes.CARD_ACTIVE) {
                    if (mSipService.isRegistered()) {
                        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_GREEN_BACKGROUND));
                        mStatus.setText("Connected");
                        cardValid = true;

                    } else {
                        statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                        mStatus.setText("Not Connected");
                        mBalance.setText("");
                        cardValid = false;
                    }
                }
            }
        }

        /**
         * Credentials are read again, so changes made after the request are taken into account.
         * Short credentials turn the banner red and clear the balance, but leave the status text
         * and cardValid untouched. Without network only the balance is cleared.
         */
        private void updateBalance(CardStatus cardStatus) {
            String serialNumber = mConfigurationService.getString(
                    NgnConfigurationEntry.IDENTITY_IMPI,
                    NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);

            String pin = mConfigurationService.getString(
                    NgnConfigurationEntry.IDENTITY_PASSWORD,
                    NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);

            if (pin.length() < 4 || serialNumber.length() < AppConfig.SERIAL_LENGTH) {
                // ignore check card status
                statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                mBalance.setText("");
            }
            else {
                // Check balance
                if (!checkNetworkConnection(TAG)) {
                    mBalance.setText("");
                } else {
                    switch (cardStatus.getCode()) {
                        case CARD_CODE_SUCCESS: {
                            displayCardActiveState(cardStatus);
                            break;
                        }
                        case CARD_CODE_AUTH_FAILURE: {
                            mStatus.setText("Invalid PIN or Serial Number");
                            mBalance.setText("");
                            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                            cardValid = false;
                            break;
                        }

                        // Any other response code turns the banner red and clears cardValid, but
                        // keeps the current status text and balance.
                        default: {
                            statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                            cardValid = false;
                        }
                    }
                }
            }
        }

        /**
         * CARD_CONSIGNMENT and CARD_ACTIVE show the balance with two decimals, so 3.5 funds show
         * "Balance $3.50". CARD_EXPIRED shows "Card Expired". The blocked, unknown, pending, stock
         * and inactive states show "Invalid Card". The expired and invalid branches clear
         * cardValid.
         */
        protected void displayCardActiveState(CardStatus cardStatus) {
            switch (cardStatus.getActive()) {
                case CARD_CONSIGNMENT:
                case CARD_ACTIVE: {
                    String balanceText = String.format("Balance $%.2f", cardStatus.getFundsLeft());
                    mBalance.setText(balanceText);
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_GREEN_BACKGROUND));
                    break;
                }

                case CARD_EXPIRED: {
                    mStatus.setText("Card Expired");
                    mBalance.setText("");
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                    cardValid = false;
                    break;
                }

                case CARD_BLOCKED_FRAUD:
                case CARD_BLOCKED_STOLEN:
                case CARD_UNKNOWN:
                case CARD_PENDING:
                case CARD_STOCK:
                case CARD_INACTIVE: {
                    mStatus.setText("Invalid Card");
                    mBalance.setText("");
                    statusLayout.setBackgroundColor(Color.parseColor(AppConfig.HEX_RED_BACKGROUND));
                    cardValid = false;
                }
            }

            // Check connection/disconnection
            updateStatus(cardStatus);
        }
    }
}
