package stubs;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the catalog, ad and statistics servers (an ad service, not rebuilt), on a free port of
 * this machine: it serves the ads that a run gives it and stubs/placeholder.png, and keeps the
 * path and URL-decoded body of each request that it receives.
 */
public class StubServer {
	public final String url;
	/** The catalog's JSON array of ads. */
	public volatile String ads = "[]";
	/** The interstitial ad's click target; while null, the ad server fails. */
	public volatile String adUrl;
	/** How many of the next statistics requests fail with 500. */
	public volatile int statsFailures;
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	private final byte[] image = Files.readAllBytes(Paths.get("stubs/placeholder.png"));

	public StubServer() throws IOException {
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		received.add(path + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), StandardCharsets.UTF_8));
		String reply = "ok";
		int status = adUrl == null && path.equals("/ad") || path.equals("/stats") && statsFailures-- > 0 ? 500 : 200;
		if (path.equals("/more")) {
			reply = ads;
		} else if (path.equals("/ad")) {
			try {
				reply = String.format("{\"image\":\"%splaceholder.png\",\"md5\":\"%032x\",\"url\":\"%s\"}", url,
						new BigInteger(1, MessageDigest.getInstance("MD5").digest(image)), adUrl);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		byte[] body = path.equals("/placeholder.png") ? image : reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
