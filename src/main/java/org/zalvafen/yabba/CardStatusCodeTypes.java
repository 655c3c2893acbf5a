/*
 * Outcomes of a card status request, with CARD_CODE_UNKNOWN as fallback.
 */
package org.zalvafen.yabba;

public enum CardStatusCodeTypes {
	CARD_CODE_SUCCESS, CARD_CODE_AUTH_FAILURE,
	CARD_CODE_UNKNOWN

}
