/*
 * Lets the user recharge the configured card by credit card, and keeps the recharge button enabled
 * only when a card status response reports an active card, the network is up and SIP is
 * registered. A status request is sent from onCreate, from every onResume, after every
 * registration event, and after each connectivity change that leaves the device connected. The
 * receiver for those events is registered in onResume and removed in onPause, guarded by
 * isReceiverRegistered. A tap on the button fetches a guid and opens ScreenCreditcardRecharge on a
 * payment URL that carries it.
 */
package org.zalvafen.yabba.Screens;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnNetworkService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.zalvafen.yabba.AppConfig;
import org.zalvafen.yabba.CardStatus;
import org.zalvafen.yabba.CardStatusActiveTypes;
import org.zalvafen.yabba.CustomDialog2;
import org.zalvafen.yabba.GetAppToCreditCardJSONFeedTask;
import org.zalvafen.yabba.R;
import org.zalvafen.yabba.ReadCardStatusJSONFeedTask;
import org.zalvafen.yabba.WifiDialog;

public class ScreenRecharge extends BaseScreen {
	private static final String TAG = ScreenRecharge.class.getCanonicalName();
	private BroadcastReceiver mSipBroadCastRecv;

	private final INgnConfigurationService mConfigurationService;
	private final INgnNetworkService mNetworkService;
	private final INgnSipService mSipService;

	private Button mRechargeButton;

	/**
	 * True only between registerReceiver in onResume and the unregister in onPause, so a second
	 * onResume cannot register a second receiver.
	 */
	private boolean isReceiverRegistered;

	public ScreenRecharge() {
		super(SCREEN_TYPE.RECHARGE_T, TAG);
		// The services are fetched once at construction, and every later credential, network and
		// registration check uses these references.
		mConfigurationService = getEngine().getConfigurationService();
		mNetworkService = getEngine().getNetworkService();
		mSipService = getEngine().getSipService();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_recharge);
		mRechargeButton = ((Button) findViewById(R.id.screen_recharge_button_recharge));
		// Starts disabled. Only a card status response enables it.
		mRechargeButton.setEnabled(false);
		// Shows WifiDialog when there is no connection and 3G use is off. The returned flag is
		// ignored here.
		checkAndDisplayWifiConnection();
		if (!checkNetworkConnection(TAG)) {
			mRechargeButton.setEnabled(false);
		}
		// On a fresh launch onResume also calls getCardStatus, so two status requests can be sent.
		getCardStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		if (!isReceiverRegistered) {
			// A new receiver is built on each registration because onPause sets the field to null.
			mSipBroadCastRecv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final String action = intent.getAction();

					if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT
							.equals(action)) {
						handleRegistrationEvent(intent);
					} else if (ConnectivityManager.CONNECTIVITY_ACTION
							.equals(action)) {
						handleNetworkEvent(context, intent, TAG);

						// Only connectivity is checked here. Card state and SIP registration are
						// rechecked when the status response to this request arrives.
						if (checkNetworkConnection(TAG)) {
							getCardStatus();
						} else {
							mRechargeButton.setEnabled(false);
						}

					} else {
						Log.d(TAG, "action = " + action);
					}

				}
			};

			final IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			registerReceiver(mSipBroadCastRecv, intentFilter);
			isReceiverRegistered = true;
			Log.d(TAG, "onResume: registered receiver.");
		}
		// Runs on every resume, including when the receiver is already registered, so the button
		// is rechecked when this screen comes back into view.
		getCardStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isReceiverRegistered && mSipBroadCastRecv != null) {
			try {
				Log.d(TAG, "onPause: unregisterReceiver.");
				unregisterReceiver(mSipBroadCastRecv);
			} catch (IllegalArgumentException ile) {
				String msg = ile.getMessage();
				if (msg.contains("Receiver not registered")) {
					Log.d(TAG, "onDestroy: Receiver not registered");
				} else {
					ile.printStackTrace();
					throw ile;
				}
			}
			// Reset on both paths so the next onResume registers a fresh receiver.
			isReceiverRegistered = false;
			mSipBroadCastRecv = null;
		}
	}

	protected void handleRegistrationEvent(final Intent intent) {
		final NgnRegistrationEventArgs args = intent
				.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
		if (args == null) {
			Log.e(TAG, "Invalid event args");
			return;
		}
		// Each case only logs. The button state is not set from the event type but from the status
		// request issued below.
		switch (args.getEventType()) {
		case REGISTRATION_OK:
			Log.d(TAG, "Connected");
			break;
		case UNREGISTRATION_OK:
			Log.d(TAG, "Not Connected");
			break;
		case REGISTRATION_INPROGRESS:
			Log.d(TAG, "Trying to connect...");
			break;
		case UNREGISTRATION_INPROGRESS:
			Log.d(TAG, "Trying to disconnect...");
			break;
		case UNREGISTRATION_NOK:
			Log.d(TAG, "Failed to disconnect");
			break;
		case REGISTRATION_NOK:
			Log.d(TAG, "Not Connected");
			break;
		default:
			break;
		}
		getCardStatus();
	}

	/**
	 * Reads the serial (IMPI) and PIN from configuration. If either is null or shorter than the
	 * AppConfig length, the button is disabled and no request is sent. Without a connection
	 * nothing is sent and the button keeps its current state.
	 */
	protected void getCardStatus() {
		final String serial = mConfigurationService.getString(
				NgnConfigurationEntry.IDENTITY_IMPI,
				NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
		final String pin = mConfigurationService.getString(
				NgnConfigurationEntry.IDENTITY_PASSWORD,
				NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
		if (serial == null || serial.length() < AppConfig.SERIAL_LENGTH || pin == null
				|| pin.length() < AppConfig.PIN_LENGTH) {
			mRechargeButton.setEnabled(false);
			return;
		}
		if (checkNetworkConnection(TAG)) {
			// The URL comes first here, while GetAppToRecharge takes it last.
			new GetCardStatus().execute(
					AppConfig.CARDSTATUS_URL,
					pin, serial, AppConfig.APP_PRODUCT);
		}
	}

	/**
	 * Checks run in order: no network shows one dialog, and short or missing credentials show
	 * another. Only when both checks pass is GetAppToRecharge started, and its display opens the
	 * payment screen.
	 */
	public void rechargeButtonClicked(View viewIn) {
		final String serial = mConfigurationService.getString(
				NgnConfigurationEntry.IDENTITY_IMPI,
				NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
		final String pin = mConfigurationService.getString(
				NgnConfigurationEntry.IDENTITY_PASSWORD,
				NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
		Log.d(TAG, "rechargeButtonClicked clicked");
		if (!checkNetworkConnection(TAG)) {
			final String title = "Unable to Recharge";
			final String message = "No network connection.";
			final AlertDialog ad = CustomDialog2.create(ScreenRecharge.this,
					title, message, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			ad.show();
			return;
		}
		if (!checkNetworkConnection(TAG) || serial == null || serial.length() < AppConfig.SERIAL_LENGTH
				|| pin == null || pin.length() < AppConfig.PIN_LENGTH) {
			Log.d(TAG, "rechargeButtonClicked no serial or pin");
			final String title = "Unable to Recharge";
			final String message = "Serial or PIN not set.";
			final AlertDialog ad = CustomDialog2.create(ScreenRecharge.this,
					title, message, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			ad.show();
			return;
		}
		// Disabled before the request so repeated taps cannot start more requests. It is enabled
		// again only by a later status response.
		mRechargeButton.setEnabled(false);
		// Argument order is product, PIN, serial, then URL.
		new GetAppToRecharge().execute(AppConfig.APP_PRODUCT, pin, serial,
				AppConfig.CREDIT_CARD_GET_GUID_URL);
	}

	/**
	 * Returns true only when a connection exists. Otherwise it returns false and shows WifiDialog
	 * unless NETWORK_USE_3G is set, which defaults to false.
	 */
	protected boolean checkAndDisplayWifiConnection() {
		boolean rc = false;
		if (checkNetworkConnection(TAG)) {
			rc = true;
		} else {
			final boolean use3G = mConfigurationService.getBoolean(
					NgnConfigurationEntry.NETWORK_USE_3G, false);
			if (!use3G) {
				DialogFragment newFragment = new WifiDialog();
				newFragment.show(getSupportFragmentManager(), "wifi");
			}
		}
		return rc;
	}

	/**
	 * Handles the card status response. display and displayCardActiveState both end in
	 * updateStatus, which alone sets the button state.
	 */
	private class GetCardStatus extends ReadCardStatusJSONFeedTask {

		@Override
		protected void display(CardStatus cardStatus) {
			Log.d(TAG, "display: result " + cardStatus.getDescription());
			updateStatus(cardStatus);
		}

		/**
		 * Credentials and network are read again when the response arrives, because they may have
		 * changed since the request was sent. The checks run in order: no network, then short
		 * credentials, then card state, and the first that fails disables the button.
		 */
		protected void updateStatus(final CardStatus cardStatus) {
			final String serial = mConfigurationService.getString(
					NgnConfigurationEntry.IDENTITY_IMPI,
					NgnConfigurationEntry.DEFAULT_IDENTITY_IMPI);
			final String pin = mConfigurationService.getString(
					NgnConfigurationEntry.IDENTITY_PASSWORD,
					NgnConfigurationEntry.DEFAULT_IDENTITY_PASSWORD);
			if (!checkNetworkConnection(TAG)) {
				mRechargeButton.setEnabled(false);
				return;
			}
			if (pin.length() < AppConfig.PIN_LENGTH || serial.length() < AppConfig.SERIAL_LENGTH) {
				mRechargeButton.setEnabled(false);
				return;
			}
			// Any state other than CARD_ACTIVE disables the button.
			if (cardStatus.getActive() == CardStatusActiveTypes.CARD_ACTIVE) {
				// Registration is read at response time, so an active card still leaves the button
				// disabled until SIP registers. The next registration event triggers another
				// status request.
				if (mSipService.isRegistered()) {
					mRechargeButton.setEnabled(true);
					mRechargeButton.setClickable(true);
				} else {
					mRechargeButton.setEnabled(false);
					mRechargeButton.setClickable(false);
				}

			} else {
				mRechargeButton.setEnabled(false);
				mRechargeButton.setClickable(false);
			}
		}

		protected void displayCardActiveState(CardStatus cardStatus) {
			updateStatus(cardStatus);
		}
	}

	/**
	 * Turns the guid response into a payment page URL and opens it.
	 */
	private class GetAppToRecharge extends GetAppToCreditCardJSONFeedTask {

		@Override
		protected void display(String guid, int result) {
			// For a guid of "abc" the URL is CREDIT_CARD_PAYMENT_URL + "?guid=abc". The guid is
			// appended as is, and result is only logged.
			final String website = AppConfig.CREDIT_CARD_PAYMENT_URL + "?guid="
					+ guid;
			Log.d(TAG, "display: result " + result + " guid " + guid
					+ " website " + website);
			Intent i = new Intent(getApplicationContext(),
					ScreenCreditcardRecharge.class);
			// ScreenCreditcardRecharge reads the page address under the "website" key.
			i.putExtra("website", website);
			startActivity(i);
		}

	}
}
