/*
 * Outcomes of a card request as mapped by GetACardJSONFeedTask.onPostExecute.
 */
package org.zalvafen.yabba;

public enum GetACardResultCode {
	GETACARD_SUCCESS, 
	GETACARD_NO_CARDS_LEFT, 
	GETACARD_EXCEEDED_CARDS_LIMIT, 
	GETACARD_CANT_GET_SERIAL_OR_PIN, 
	GETACARD_UNKNOWN
}
