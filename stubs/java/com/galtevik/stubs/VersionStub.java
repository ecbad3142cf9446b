package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the version server (HTTPS): GET or POST /update/app/customer/version/{package}.html
 * answers {"version":{"versionCode":N,"versionName":"x"}} from data/versions.properties, and 404 for
 * a package it does not know.
 */
public class VersionStub implements HttpHandler {
	private static final Pattern PATH = Pattern.compile("/update/app/customer/version/(.+)\\.html");
	private final Properties versions = Stubs.loadProperties("versions.properties");

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Stubs.readBody(exchange);
		Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
		String release = m.matches() ? Stubs.setting(versions, m.group(1)) : null;
		if (release == null) {
			Stubs.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		String[] parts = release.split(",");
		String json = "{\"version\":{\"versionCode\":" + Integer.parseInt(parts[0].trim()) + ",\"versionName\":\"" + parts[1].trim() + "\"}}";
		Stubs.send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
