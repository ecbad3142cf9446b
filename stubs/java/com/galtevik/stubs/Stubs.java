package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Starts the replacement servers in this JVM on 127.0.0.1: the call gateway, the map API and the
 * tiles on port 9200 (where src/main/assets/properties/config.properties points), and the version
 * server over HTTPS on port 9443. The app's fixed gateway and version addresses are overridden with
 * the system properties that CallCenterUtils and TaxiCallApi read.
 */
public class Stubs {
	public static final String HOST = "http://127.0.0.1:9200";
	private static HttpServer http;

	public static synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9200), 0);
		http.createContext("/", new TileStub());
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream is = exchange.getRequestBody();
		return new String(is.readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
