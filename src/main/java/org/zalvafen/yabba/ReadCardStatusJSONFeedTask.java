/*
 * Sends serial, PIN and product as a JSON POST on the background thread and turns the reply into a
 * CardStatus on the UI thread. doInBackground unpacks the execute arguments and calls
 * readJSONFeed, whose body string reaches onPostExecute; any parse failure there is logged and
 * display is skipped. Subclasses override display to use the status.
 */
package org.zalvafen.yabba;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Posts a card status request in the background and parses the reply on the UI thread. display
 * receives the resulting CardStatus and here only logs it.
 */
public class ReadCardStatusJSONFeedTask extends AsyncTask<String, Void, String> {
	private static final String TAG = ReadCardStatusJSONFeedTask.class.getCanonicalName();

	/** Result code of a reply for an unknown serial or a wrong PIN. */
	public static final int CODE_AUTH_FAILURE = 10;

	/**
	 * Same contract as the get-a-card request: the joined body lines, or an empty string on a
	 * non-200 status or any exception.
	 */
	public String readJSONFeed(String appProduct, String pinNumber, String serialNumber, String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		JSONObject jsonCard = new JSONObject();
		// A put failure is only logged; the request still goes out with the fields set so far.
		try {
			jsonCard.put("AppProduct", appProduct);
			jsonCard.put("PIN", pinNumber);
			jsonCard.put("SerialNo", serialNumber);
		} catch (Exception e) {
			Log.e(TAG, "readJSONFeed: Failed to create json object");
		}

		try {
			httpPost.setEntity(new StringEntity(jsonCard.toString(), "UTF8"));
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				// Lines are joined with no separator, so line breaks in the body are dropped.
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
			} else {
				Log.d(TAG, "readJSONFeed: Failed to get json response.");
			}
		} catch (Exception e) {
			Log.d(TAG, "readJSONFeed: " + e.getLocalizedMessage());
		}
		return stringBuilder.toString();
	}

	@Override
	protected String doInBackground(String... params) {
		// execute must pass URL, PIN, serial and product in that order; fewer than four arguments
		// throw here.
		String URL = params[0];
		String pinNumber = params[1];
		String serialNumber = params[2];
		String appProduct = params[3];

		return readJSONFeed(appProduct, pinNumber, serialNumber, URL);
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// An empty body from a failed request throws here, so display is not called.
			JSONObject dObject = new JSONObject(result).getJSONObject("d");
			JSONObject jResult = dObject.getJSONObject("Result");
			String description = jResult.getString("Description");
			// -1 stands for a Code that is not a number, which falls through to CARD_CODE_UNKNOWN;
			// a missing Code throws in getString and skips display.
			int codeValue = -1;
			try {
				codeValue = Integer.parseInt(jResult.getString("Code"));
			} catch (NumberFormatException e) {
				Log.e(TAG, "onPostExecute: Error parsing code");
			}

			CardStatusCodeTypes code;
			// Success needs both Code 0 and the exact Description "Success": Code 0 with "Done"
			// gives CARD_CODE_UNKNOWN, while Code 10 is an auth failure whatever its Description.
			if (codeValue == 0 && description.equals("Success")) {
				code = CardStatusCodeTypes.CARD_CODE_SUCCESS;
			} else if (codeValue == CODE_AUTH_FAILURE) {
				code = CardStatusCodeTypes.CARD_CODE_AUTH_FAILURE;
			} else {
				code = CardStatusCodeTypes.CARD_CODE_UNKNOWN;
			}

			// The active state is sent as the ordinal of CardStatusActiveTypes.
			CardStatusActiveTypes[] states = CardStatusActiveTypes.values();
			// A missing Active gives -1; any value outside 0 to length-1, such as 9, maps to
			// CARD_UNKNOWN instead of throwing.
			int activeValue = dObject.optInt("Active", -1);
			CardStatusActiveTypes active = activeValue >= 0 && activeValue < states.length
					? states[activeValue] : CardStatusActiveTypes.CARD_UNKNOWN;

			// A missing CurrencyCode becomes an empty string and a missing FundsLeft becomes 0.
			display(new CardStatus(code, description, dObject.optString("CurrencyCode"),
					(float) dObject.optDouble("FundsLeft", 0), active));
		} catch (Exception e) {
			Log.d(TAG, "onPostExecute: " + e.getLocalizedMessage());
		}
	}

	/**
	 * The default only logs; CardStatusTest overrides it to collect the parsed statuses.
	 */
	protected void display(CardStatus cardStatus) {
		Log.d(TAG, "display: result " + cardStatus.getCode() + " active " + cardStatus.getActive());
	}
}
