/*
 * Requests a new card from the server and turns the reply into a Card. execute takes six strings,
 * which doInBackground passes on a worker thread to readJSONFeed. That method posts them as a JSON
 * object and returns the body of a 200 reply, or an empty string on any other status or failure.
 * On the UI thread, onPostExecute parses that body, maps the result code to a GetACardResultCode,
 * checks that the PIN and serial are numeric and hands the Card to display.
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

public class GetACardJSONFeedTask extends AsyncTask<String, Void, String> {

	public String readJSONFeed(String appProduct, String promoCode, String emailAddress, String advertising, String URL, String phoneID) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		Log.d("GetACardJSONFeedTask", "phoneID " + phoneID);
		HttpPost httpPost = new HttpPost(URL);
		JSONObject jsonNewCard = new JSONObject();
		// A failed put is only logged; the request still goes out with whatever fields were added.
		try {
			jsonNewCard.put("AppProduct", appProduct);
			jsonNewCard.put("PromoCode", promoCode);
			jsonNewCard.put("EmailAddress", emailAddress);
			jsonNewCard.put("Advertising", advertising);
			jsonNewCard.put("PhoneID", phoneID);
		} catch (Exception e) {
			Log.e("GetACardJSONFeedTask: readJSONFeed", "Failed to create json object");
		}

		try {
			httpPost.setEntity(new StringEntity(jsonNewCard.toString(), "UTF8"));
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();

			// Any status but 200 leaves the builder empty, so the caller receives "".
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
			} else {
				Log.d("GetACardJSONFeedTask: readJSONFeed", "Failed to get json response.");
			}
		} catch (Exception e) {
			Log.d("GetACardJSONFeedTask: readJSONFeed", e.getLocalizedMessage());
		}
		return stringBuilder.toString();
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold at least six entries in this order, or indexing throws
		// ArrayIndexOutOfBoundsException on the worker thread.
		String appProduct = params[0];
		String promoCode = params[1];
		String emailAddress = params[2];
		String advertising = params[3];
		String URL = params[4];
		String phoneID = params[5];

		return readJSONFeed(appProduct, promoCode, emailAddress, advertising, URL, phoneID);
	}

	@Override
	protected void onPostExecute(String result) {
		// The response carries the card PIN, so only its size is logged
		Log.d("GetACardJSONFeedTask: onPostExecute", "result length = " + (result == null ? 0 : result.length()));

		// A reply that can't be read, such as the empty body of a failed request, is shown as
		// GETACARD_UNKNOWN.
		Card card = new Card("", "", GetACardResultCode.GETACARD_UNKNOWN);
		try {
			// A missing key (d, PIN, SerialNo, Result, Code or Description) also throws, which
			// leaves the preset card.
			JSONObject jsonObject = new JSONObject(result);

			JSONObject dObject = jsonObject.getJSONObject("d");
			String pinString = dObject.getString("PIN");
			String serialNoString = dObject.getString("SerialNo");

			JSONObject jResult = dObject.getJSONObject("Result");

			String code = jResult.getString("Code");
			String description = jResult.getString("Description");
			int codeValue = 0;

			// A Code that isn't an integer leaves codeValue at 0, so the mapping below then rests
			// on Description alone.
			try {
				codeValue = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				Log.e("GetACardJSONFeedTask: onPostExecute", "Error parsing code");
			}

			GetACardResultCode cardCode;

			// Example: Code "30" maps to GETACARD_NO_CARDS_LEFT whatever the description, while
			// Code "0" with any description other than "Success" falls to GETACARD_UNKNOWN.
			if (codeValue == 0 && description.equals("Success")) {
				cardCode = GetACardResultCode.GETACARD_SUCCESS;
			} else if (codeValue == 30) {
				cardCode = GetACardResultCode.GETACARD_NO_CARDS_LEFT;
			} else if (codeValue == 80) {
				cardCode = GetACardResultCode.GETACARD_EXCEEDED_CARDS_LIMIT;
			} else {
				cardCode = GetACardResultCode.GETACARD_UNKNOWN;
			}

			// A successful result is only trusted if both PIN and serial are numeric
			if (cardCode == GetACardResultCode.GETACARD_SUCCESS) {
				try {
					// Long rather than Integer because a ten-digit value such as 9999999999
					// exceeds Integer.MAX_VALUE (2147483647).
					Long.parseLong(pinString);
				} catch (NumberFormatException nfe) {
					cardCode = GetACardResultCode.GETACARD_CANT_GET_SERIAL_OR_PIN;
					nfe.printStackTrace();
				}
				// Runs even if the PIN check failed; either failure alone gives
				// GETACARD_CANT_GET_SERIAL_OR_PIN.
				try {
					Integer.parseInt(serialNoString);
				} catch (NumberFormatException nfe) {
					cardCode = GetACardResultCode.GETACARD_CANT_GET_SERIAL_OR_PIN;
					nfe.printStackTrace();
				}
			}

			// The card keeps the received strings even when the code marks them as unusable.
			card = new Card(pinString, serialNoString, cardCode);
		} catch (Exception e) {
			Log.d("onPostExecute", e.getLocalizedMessage());
		}
		display(card);
	}

	/**
	 * Subclasses override display to act on the card; this version only logs the code and serial.
	 */
	protected void display(Card card) {
		Log.d("GetACardJSONFeedTask: display", "result " + card.getGetACardResultCode() + " serial " + card.getSerialNumber());

	}
}
