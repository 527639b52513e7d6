/*
 * A plain stand-in for the game's score server, which is not part of this project. It keeps the
 * submitted name/score pairs in memory, for as long as it runs.
 *
 *   java stubs/ScoreServer.java [port]      (port 8765 unless given)
 *
 * GET /scores                         the list, one "NAME SCORE" line a score, highest first
 * GET /scores?name=NAME&score=SCORE   adds a score and answers with its rank
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

	static final List<String> names = new ArrayList<>();
	static final List<Integer> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/scores", ScoreServer::handle);
		server.start();
		System.out.println("score server on http://localhost:" + port + "/scores");
	}

	static synchronized void handle(HttpExchange exchange) throws IOException {
		String name = null, score = null;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				String value = parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "";
				if (parts[0].equals("name")) name = value;
				else if (parts[0].equals("score")) score = value;
			}
		}
		int status = 200;
		StringBuilder answer = new StringBuilder();
		if (name == null && score == null) {
			for (int i = 0; i < names.size(); i++) {
				answer.append(names.get(i)).append(' ').append(scores.get(i)).append('\n');
			}
		} else if (name == null || name.trim().isEmpty() || score == null || !score.matches("\\d{1,9}")) {
			status = 400;
			answer.append("A SCORE NEEDS A NAME AND A NUMBER.");
		} else {
			int value = Integer.parseInt(score);
			int rank = 0;
			while (rank < scores.size() && scores.get(rank) >= value) rank++;
			names.add(rank, name.trim());
			scores.add(rank, value);
			answer.append("SCORE SUBMITTED. RANK ").append(rank + 1).append(" OF ").append(scores.size()).append('.');
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
