/*
 * Immutable result of a card request: the PIN and serial as strings plus the outcome code, built
 * by GetACardJSONFeedTask.onPostExecute.
 */
package org.zalvafen.yabba;

public class Card {
	private String pin;
	private String serialNumber;
	private GetACardResultCode getACardResultCode;
	public String getPin() {
		return this.pin;
	}
	public String getSerialNumber() {
		return this.serialNumber;
	}
	public GetACardResultCode getGetACardResultCode() {
		return this.getACardResultCode;
	}
	
	public Card(String pin, String serialNumber, GetACardResultCode getACardResultCode){
		this.pin = pin;
		this.serialNumber = serialNumber;
		this.getACardResultCode = getACardResultCode;
	}

}
