import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The global scorecard's link to the score server named by the MIDlet setting Score-Server.
 */
final class ScoreSubmission {

	/** A new top score waits to be offered to the global scorecard. */
	static boolean pending;

	/**
	 * One GET to the score server: an empty query fetches the list, "?name=..&score=.." submits a
	 * score. Returns the answer's text.
	 */
	static String request(DemolitionMan_M2 game, String query) throws IOException {
		HttpConnection connection = (HttpConnection) Connector.open(game.getAppProperty("Score-Server") + query);
		try {
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			connection.close();
		}
	}

	/** Percent-encodes text for a query value. */
	static String encode(String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')) {
				out.append((char) b);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return out.toString();
	}
}
