/*
 * Mutable record of a card's status reply: a request outcome code, a description, the currency and
 * remaining funds, and the card's lifecycle state. Every field is set by the constructor and can
 * be replaced by its setter.
 */
package org.zalvafen.yabba;

public class CardStatus {
	private CardStatusCodeTypes code;
	private String description;
	private String currencyCode;
	/**
	 * Stored as float, which keeps about seven significant digits.
	 */
	private float fundsLeft;
	/**
	 * Lifecycle state of the card, kept apart from code, which reports the outcome of the request
	 * itself.
	 */
	private CardStatusActiveTypes active;
	public CardStatusCodeTypes getCode() {
		return code;
	}
	public void setCode(CardStatusCodeTypes code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	public float getFundsLeft() {
		return fundsLeft;
	}
	public void setFundsLeft(float fundsLeft) {
		this.fundsLeft = fundsLeft;
	}
	public CardStatusActiveTypes getActive() {
		return active;
	}
	public void setActive(CardStatusActiveTypes active) {
		this.active = active;
	}
	
	public CardStatus(CardStatusCodeTypes code, String description,  String currencyCode, float fundsLeft, CardStatusActiveTypes active) {
		this.code = code;
		this.description = description;
		this.currencyCode = currencyCode;
		this.fundsLeft = fundsLeft;
		this.active = active;
	}
}
