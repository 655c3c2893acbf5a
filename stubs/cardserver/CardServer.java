/*
 * Stand-in for the provider's card server (its VoIP.asmx JSON API), which can't be had here. It
 * holds the cards of a data file (stubs/cards.csv) and answers doGetACard, doCardStatus and
 * doGetAppToCreditCardGUID as the app's tasks read them. Run it on its own with
 *   java -cp target/classes cardserver.CardServer PORT stubs/cards.csv
 */
package cardserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardServer {
	static final String API = "/API_VoIP/VoIP.asmx/";
	static final int CODE_SUCCESS = 0;
	static final int CODE_AUTH_FAILURE = 10;
	static final int CODE_NO_CARDS_LEFT = 30;
	static final int CODE_DAILY_LIMIT = 80;
	/** Cards that one PhoneID may get in a day. */
	static final int DAILY_LIMIT = 3;

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	private static class Card {
		String serial, pin, balance, currency;
		int state;
		boolean stock;
	}

	private final List<Card> cards = new ArrayList<Card>();
	private final Map<String, Integer> issuedToday = new HashMap<String, Integer>();
	private final HttpServer server;

	private CardServer(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#") || line.startsWith("serial,")) {
				continue;
			}
			String[] f = line.split(",");
			Card card = new Card();
			card.serial = f[0];
			card.pin = f[1];
			card.balance = f[2];
			card.currency = f[3];
			card.state = Integer.parseInt(f[4]);
			card.stock = f[5].equals("yes");
			cards.add(card);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, this::handle);
		server.start();
	}

	public static CardServer start(int port, Path data) throws IOException {
		return new CardServer(port, data);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Card server on http://127.0.0.1:" + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		try (InputStream in = exchange.getRequestBody()) {
			Map<String, String> request = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			String method = exchange.getRequestURI().getPath().substring(API.length());
			if (!exchange.getRequestMethod().equals("POST")) {
				reply = null;
			} else if (method.equals("doGetACard")) {
				reply = getACard(request.getOrDefault("PhoneID", ""));
			} else if (method.equals("doCardStatus")) {
				reply = cardStatus(request.get("SerialNo"), request.get("PIN"));
			} else if (method.equals("doGetAppToCreditCardGUID")) {
				reply = creditCardGuid(request.get("SerialNo"), request.get("PIN"));
			} else {
				reply = null;
			}
		}
		byte[] body = reply == null ? new byte[0] : ("{\"d\":" + reply + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String getACard(String phoneId) {
		String key = LocalDate.now() + " " + phoneId;
		int issued = issuedToday.getOrDefault(key, 0);
		if (issued >= DAILY_LIMIT) {
			return "{\"PIN\":\"\",\"SerialNo\":\"\"," + result(CODE_DAILY_LIMIT, "Daily limit exceeded") + "}";
		}
		for (Card card : cards) {
			if (card.stock) {
				card.stock = false;
				issuedToday.put(key, issued + 1);
				return "{\"PIN\":" + quote(card.pin) + ",\"SerialNo\":" + quote(card.serial) + ","
						+ result(CODE_SUCCESS, "Success") + "}";
			}
		}
		return "{\"PIN\":\"\",\"SerialNo\":\"\"," + result(CODE_NO_CARDS_LEFT, "No cards left") + "}";
	}

	private synchronized String cardStatus(String serial, String pin) {
		Card card = find(serial, pin);
		if (card == null) {
			return "{" + result(CODE_AUTH_FAILURE, "Invalid PIN or serial") + "}";
		}
		return "{\"CurrencyCode\":" + quote(card.currency) + ",\"FundsLeft\":" + card.balance + ",\"Active\":"
				+ card.state + "," + result(CODE_SUCCESS, "Success") + "}";
	}

	private synchronized String creditCardGuid(String serial, String pin) {
		if (find(serial, pin) == null) {
			return "{\"GUID\":\"\"," + result(CODE_AUTH_FAILURE, "Invalid PIN or serial") + "}";
		}
		return "{\"GUID\":" + quote(UUID.randomUUID().toString()) + "," + result(CODE_SUCCESS, "Success") + "}";
	}

	/** The issued card with that serial and PIN, or null. */
	private Card find(String serial, String pin) {
		for (Card card : cards) {
			if (!card.stock && card.serial.equals(serial)) {
				return card.pin.equals(pin) ? card : null;
			}
		}
		return null;
	}

	private static String result(int code, String description) {
		return "\"Result\":{\"Code\":" + quote(Integer.toString(code)) + ",\"Description\":" + quote(description) + "}";
	}

	private static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The fields of a flat JSON object; null values are left out. */
	static Map<String, String> parse(String json) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher m = FIELD.matcher(json);
		while (m.find()) {
			if (m.group(2) != null) {
				fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			} else if (!m.group(3).equals("null")) {
				fields.put(m.group(1), m.group(3));
			}
		}
		return fields;
	}
}
