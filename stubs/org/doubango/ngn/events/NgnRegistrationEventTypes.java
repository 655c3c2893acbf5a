/* Stand-in for the doubango NGN SIP stack (not served by any registry): the members that Yabba calls. */
package org.doubango.ngn.events;

public enum NgnRegistrationEventTypes {
	REGISTRATION_OK,
	REGISTRATION_NOK,
	REGISTRATION_INPROGRESS,
	UNREGISTRATION_OK,
	UNREGISTRATION_NOK,
	UNREGISTRATION_INPROGRESS
}
