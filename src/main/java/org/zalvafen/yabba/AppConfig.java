/*
 * Holds app-wide constants: the product code, colours, field lengths and the server endpoints that
 * the JSON feed tasks post to.
 */
package org.zalvafen.yabba;

public class AppConfig {

	public static final String APP_PRODUCT = "YBA";

	public static final String HEX_GREEN_BACKGROUND = "#42FF42";
	public static final String HEX_RED_BACKGROUND = "#FF4242";

	public static final int PIN_LENGTH = 10;
	public static final int SERIAL_LENGTH = 4;

	/**
	 * Base of the server's addresses: the system property yabba.server, else the provider's server.
	 */
	public static final String SERVER_URL = System.getProperty("yabba.server", "https://www.provider.example");

	/**
	 * Endpoints are built from SERVER_URL when the class loads, so yabba.server must be set before
	 * AppConfig is first used.
	 */
	public static final String GETCARD_URL = SERVER_URL + "/API_VoIP/VoIP.asmx/doGetACard";
	public static final String CARDSTATUS_URL = SERVER_URL + "/API_VoIP/VoIP.asmx/doCardStatus";
	public static final String EMAIL_SUPPORT = "info@service.example";

	public static final String CREDIT_CARD_GET_GUID_URL = SERVER_URL + "/API_VoIP/VoIP.asmx/doGetAppToCreditCardGUID";
	public static final String CREDIT_CARD_PAYMENT_URL = SERVER_URL + "/m/card/app_payment_init.aspx";
	public static final String CREDIT_CARD_DOMAIN = "www.provider.example";
	/**
	 * A String, not a boolean, so GetAppToCreditCardJSONFeedTask sends IsDevelopment as the JSON
	 * string "false".
	 */
	public static final String CREDIT_CARD_PAYMENT_IS_DEVELOPMENT = "false";

	public static final String SIP_PROXY_ADDRESS = "sip.service.example";

}
