/*
 * Lifecycle states a card can be in, with CARD_UNKNOWN as fallback.
 */
package org.zalvafen.yabba;

public enum CardStatusActiveTypes {
	CARD_CONSIGNMENT, 
	CARD_ACTIVE, 
	CARD_INACTIVE, 
	CARD_BLOCKED_FRAUD, 
	CARD_BLOCKED_STOLEN, 
	CARD_PENDING, 
	CARD_STOCK, 
	CARD_EXPIRED,
	CARD_UNKNOWN
}
