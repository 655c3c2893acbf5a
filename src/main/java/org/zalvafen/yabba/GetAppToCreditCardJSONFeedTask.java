/*
 * Asks the server for a GUID tied to a card's PIN and serial. execute takes four strings, which
 * doInBackground passes to readJSONFeed. That method posts them with the IsDevelopment flag as
 * JSON and returns the body of a 200 reply, or an empty string otherwise. On the UI thread,
 * onPostExecute reads the GUID and result code and passes both to display.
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

public class GetAppToCreditCardJSONFeedTask extends AsyncTask<String, Void, String> {
	private static String TAG = GetAppToCreditCardJSONFeedTask.class.getCanonicalName();

	public String readJSONFeed(String appProduct, String pinNumber, String serialNumber, String URL) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();

		HttpPost httpPost = new HttpPost(URL);
		JSONObject jsonCard = new JSONObject();
		try {
			jsonCard.put("AppProduct", appProduct);
			jsonCard.put("PIN", pinNumber);
			jsonCard.put("SerialNo", serialNumber);
			// Always taken from AppConfig rather than from params.
			jsonCard.put("IsDevelopment", AppConfig.CREDIT_CARD_PAYMENT_IS_DEVELOPMENT);
		} catch (Exception e) {
			Log.e(TAG, "readJSONFeed: Failed to create json object");
		}

		try {
			httpPost.setEntity(new StringEntity(jsonCard.toString(), "UTF8"));
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any other status, or an exception, returns an empty string.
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
				Log.d(TAG, "readJSONFeed: Failed to get json response.");
			}
		} catch (Exception e) {
			Log.d(TAG + " readJSONFeed:", e.getLocalizedMessage());
		}
		return stringBuilder.toString();
	}

	@Override
	protected String doInBackground(String... params) {
		// params needs at least four entries in this order: product, PIN, serial, URL.
		String appProduct = params[0];
		String pinNumber = params[1];
		String serialNumber = params[2];
		String URL = params[3];

		return readJSONFeed(appProduct, pinNumber, serialNumber, URL);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "onPostExecute: result = " + result);
		try {
			// An empty or malformed body, or a missing GUID, Result, Code or Description, throws
			// here or below, so display is never called for that reply.
			JSONObject jsonObject = new JSONObject(result);
			Log.d(TAG, "onPostExecute: jsonResultString: " + jsonObject.toString());

			JSONObject dObject = jsonObject.getJSONObject("d");
			String guid = dObject.getString("GUID");

			JSONObject jResult = dObject.getJSONObject("Result");

			String code = jResult.getString("Code");
			String description = jResult.getString("Description");
			int codeValue = 0;

			// An unparseable Code leaves codeValue at 0, the same value a successful reply
			// carries.
			try {
				codeValue = Integer.parseInt(code);
			} catch (NumberFormatException e) {
				Log.e(TAG, "onPostExecute: Error parsing code");
			}

			if (codeValue == 0 && description.equals("Success")) {
				Log.d(TAG, "onPostExecute: Success");
			} else {
				Log.d(TAG, "onPostExecute: Result: " + codeValue);
			}
			// display gets the GUID and raw code whether or not the result was a success, so it
			// must check the code itself.
			display(guid, codeValue);
		} catch (Exception e) {
			Log.d(TAG, "onPostExecute: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Subclasses override this to use the GUID; this version only logs.
	 */
	protected void display(String guid, int result) {
		Log.d(TAG, "display: result " + result + " guid " + guid);

	}
}
