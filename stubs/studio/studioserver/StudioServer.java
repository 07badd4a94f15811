// Stand-in for the studio's web server (www.gamestudio.example/load_save6.php), which can't be had
// here: an HTTPS server on 127.0.0.1 that answers Storage's requests from its own settings.
// Settings (system properties, read on every request): studio.version (default 31),
// studio.adsplit (2), studio.publisher, studio.adurl, studio.targeturl, studio.downloadurl,
// studio.levels (file that keeps every stored level, one line each), studio.port (443),
// studio.keystore (PKCS12 with the certificate for www.gamestudio.example, password "studio").
package studioserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StudioServer {

	/** Starts the server once per JVM; later calls, from any class loader, do nothing. */
	public static synchronized void start() throws Exception {
		if (System.getProperty("studio.started") != null) return;
		char[] password = "studio".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("studio.keystore", "target/studio.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		int port = Integer.getInteger("studio.port", 443);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/load_save6.php", StudioServer::answer);
		server.start();
		System.setProperty("studio.started", "true");
		System.out.println("studio: serving version " + setting("version", "31") + " on 127.0.0.1:" + port);
	}

	private static String setting(String name, String fallback) {
		return System.getProperty("studio." + name, fallback);
	}

	private static String line(String marker, String value) throws IOException {
		return marker + value + "ENDOF" + marker + "\n";
	}

	private static String url(String marker, String value) throws IOException {
		return line(marker, URLEncoder.encode(value, "UTF-8"));
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}

		String request = query.getOrDefault("f_request", "");
		String reply;
		if (request.equals("get_version")) {
			reply = line("VERSION", setting("version", "31")) + line("ADSPLIT", setting("adsplit", "2"))
					+ url("PUBLISHER", setting("publisher", "https://www.gamestudio.example/games/"));
		}
		else if (request.equals("get_internal_ad")) {
			reply = url("ADURL", setting("adurl", "https://www.gamestudio.example/ads/skeet.html"))
					+ url("TARGETURL", setting("targeturl", "https://play.google.com/store/apps/details?id=com.gamestudio.example.darts"))
					+ url("DOWNLOADURL", setting("downloadurl", "https://www.gamestudio.example/download/darts.apk"));
		}
		else if (request.equals("store_level")) {
			String level = "game=" + query.get("f_game") + " level=" + query.get("f_level") + " playfield=" + query.get("f_playfield") + " score=" + query.get("f_score");
			synchronized (StudioServer.class) {
				try (FileWriter out = new FileWriter(setting("levels", "target/studio-levels.txt"), true)) {
					out.write(level + "\n");
				}
			}
			System.out.println("studio: stored " + level);
			reply = "success\n";
		}
		else {
			reply = "failure\n";
		}

		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
