package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the replacement servers in this JVM on 127.0.0.1: the map API (/tmap/) and the tiles on
 * port 9200, where src/main/assets/properties/config.properties points the map library, and the call
 * gateway (/callappgw/) and the version server over HTTPS on port 9443 with the certificate the
 * build makes (target/stub-keystore.p12). The app's fixed gateway and version addresses are pointed at
 * them through the system properties galtevik.serverUrl and galtevik.versionUrl. Data files are in
 * stubs/data; a system property stubs.KEY overrides the setting KEY of a data properties file.
 */
public class Stubs {
	public static final String HOST = "https://127.0.0.1:9443";
	private static final String DATA = "stubs/data/";
	private static boolean started = false;

	public static synchronized void start() throws Exception {
		System.setProperty("galtevik.serverUrl", HOST);
		System.setProperty("galtevik.versionUrl", HOST + "/update/app/customer/version/");
		if (started) {
			return;
		}
		started = true;
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9200), 0);
			http.createContext("/tmap/", new MapApiStub());
			http.createContext("/", new TileStub());
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();

			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9443), 0);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			char[] password = "changeit".toCharArray();
			try (InputStream is = new FileInputStream("target/stub-keystore.p12")) {
				keyStore.load(is, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/callappgw/", new GatewayStub());
			https.createContext("/update/", new VersionStub());
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		} catch (BindException e) {
			// Already serving in this JVM, started from another class loader.
		}
	}

	/** The data file's setting, unless the system property stubs.KEY overrides it. */
	static String setting(Properties properties, String key) {
		return System.getProperty("stubs." + key, properties.getProperty(key));
	}

	static Properties loadProperties(String name) {
		Properties properties = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(DATA + name), StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}

	/** The rows of a CSV data file; lines starting with # are comments, and empty cells stay "". */
	static List<String[]> loadCsv(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			for (String line : Files.readAllLines(Paths.get(DATA + name), StandardCharsets.UTF_8)) {
				if (line.length() > 0 && !line.startsWith("#")) {
					rows.add(line.split(",", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	static String readBody(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
