package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * A small working replacement for the map API (/tmap/..., XML, UTF-8) over data/places.csv, a few
 * dozen places in Chungju: name search, search around a point, reverse geocoding, autocomplete,
 * reverse label and a straight-line route priced with data/tariff.properties. The API key check
 * (auth/android) is a licence check and always refuses.
 */
public class MapApiStub implements HttpHandler {

	static class Place {
		String id, name, upper, middle, lower, firstNo, secondNo, telNo;
		double lat, lon;

		String address() {
			return upper + " " + middle + " " + lower + " " + lot();
		}

		/** The lot number, with its sub-number when it has one. */
		String lot() {
			return firstNo + (secondNo.length() > 0 ? "-" + secondNo : "");
		}
	}

	private final List<Place> places = new ArrayList<Place>();
	private final Properties tariff = Stubs.loadProperties("tariff.properties");

	public MapApiStub() {
		for (String[] r : Stubs.loadCsv("places.csv")) {
			Place p = new Place();
			p.id = r[0];
			p.name = r[1];
			p.lat = Double.parseDouble(r[2]);
			p.lon = Double.parseDouble(r[3]);
			p.upper = r[4];
			p.middle = r[5];
			p.lower = r[6];
			p.firstNo = r[7];
			p.secondNo = r[8];
			p.telNo = r[9];
			places.add(p);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceFirst("^/tmap/", "");
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			q.putAll(query(Stubs.readBody(exchange)));
		}
		String xml;
		try {
			// This stub refuses every key with 401, whereas the real map API accepts a registered
			// key at this check.
			if ("auth/android".equals(path)) {
				Stubs.send(exchange, 401, "application/json; charset=UTF-8",
						"{\"error\":{\"message\":\"등록되지 않은 API Key 입니다.\"}}".getBytes(StandardCharsets.UTF_8));
				return;
			} else if ("pois".equals(path)) {
				xml = pois(nameSearch(q.get("searchKeyword"), count(q, 20)), null);
			} else if ("pois/search/around".equals(path)) {
				xml = around(q);
			} else if ("geo/reversegeocoding".equals(path)) {
				xml = reverseGeocoding(num(q, "lat"), num(q, "lon"));
			} else if ("poi/autoComplete".equals(path)) {
				xml = autoComplete(q.get("searchKeyword"));
			} else if ("geo/reverseLabel".equals(path)) {
				xml = reverseLabel(num(q, "centerLat"), num(q, "centerLon"), (int) num(q, "reqLevel"));
			} else if ("routes".equals(path)) {
				xml = route(num(q, "startY"), num(q, "startX"), num(q, "endY"), num(q, "endX"));
			} else {
				Stubs.send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
		} catch (RuntimeException e) {
			Stubs.send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		Stubs.send(exchange, 200, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Exact names first, then names starting with the keyword, then names and addresses holding it. */
	List<Place> nameSearch(String keyword, int count) {
		String k = normalise(keyword);
		List<Place> exact = new ArrayList<Place>(), prefix = new ArrayList<Place>(), name = new ArrayList<Place>(), address = new ArrayList<Place>();
		for (Place p : places) {
			String n = normalise(p.name);
			if (k.length() == 0) {
				continue;
			} else if (n.equals(k)) {
				exact.add(p);
			} else if (n.startsWith(k)) {
				prefix.add(p);
			} else if (n.contains(k)) {
				name.add(p);
			} else if (normalise(p.address()).contains(k)) {
				address.add(p);
			}
		}
		exact.addAll(prefix);
		exact.addAll(name);
		exact.addAll(address);
		return exact.subList(0, Math.min(count, exact.size()));
	}

	private String around(Map<String, String> q) {
		final double lat = num(q, "centerLat"), lon = num(q, "centerLon");
		double radiusKm = num(q, "radius");
		String category = normalise(q.get("categories"));
		List<Place> hits = new ArrayList<Place>();
		final Map<Place, Double> km = new HashMap<Place, Double>();
		for (Place p : places) {
			double d = distance(lat, lon, p.lat, p.lon) / 1000.0;
			if (d <= radiusKm && (category.length() == 0 || normalise(p.name).contains(category))) {
				hits.add(p);
				km.put(p, d);
			}
		}
		Collections.sort(hits, new Comparator<Place>() {
			public int compare(Place a, Place b) {
				return Double.compare(km.get(a), km.get(b));
			}
		});
		return pois(hits.subList(0, Math.min(count(q, 20), hits.size())), km);
	}

	private String pois(List<Place> list, Map<Place, Double> km) {
		StringBuilder sb = new StringBuilder("<searchPoiInfo><totalCount>" + list.size() + "</totalCount><pois>");
		for (Place p : list) {
			sb.append("<poi>").append(tag("id", p.id)).append(tag("name", p.name)).append(tag("telNo", p.telNo))
					.append(tag("frontLat", fmt(p.lat))).append(tag("frontLon", fmt(p.lon)))
					.append(tag("noorLat", fmt(p.lat))).append(tag("noorLon", fmt(p.lon)))
					.append(tag("upperAddrName", p.upper)).append(tag("middleAddrName", p.middle))
					.append(tag("lowerAddrName", p.lower)).append(tag("detailAddrName", ""))
					.append(tag("firstNo", p.firstNo)).append(tag("secondNo", p.secondNo))
					.append(tag("radius", km == null ? "" : String.format(Locale.US, "%.3f", km.get(p))))
					.append("</poi>");
		}
		return sb.append("</pois></searchPoiInfo>").toString();
	}

	/** The nearest place gives the address; its name is the building when it lies within 30 m. */
	private String reverseGeocoding(double lat, double lon) {
		Place p = nearest(lat, lon);
		double d = distance(lat, lon, p.lat, p.lon);
		return "<addressInfo>" + tag("fullAddress", "충청북도 " + p.middle + " " + p.lower + " " + p.lot())
				+ tag("addressType", "A04") + tag("city_do", "충청북도") + tag("gu_gun", p.middle) + tag("legalDong", p.lower)
				+ tag("buildingName", d <= 30 ? p.name : "") + tag("mappingDistance", String.valueOf(Math.round(d)))
				+ tag("bunji", p.firstNo) + "</addressInfo>";
	}

	private String autoComplete(String keyword) {
		String k = normalise(keyword);
		List<String> starts = new ArrayList<String>(), holds = new ArrayList<String>();
		for (Place p : places) {
			String n = normalise(p.name);
			if (k.length() > 0 && n.startsWith(k)) {
				starts.add(p.name);
			} else if (k.length() > 0 && n.contains(k)) {
				holds.add(p.name);
			}
		}
		starts.addAll(holds);
		StringBuilder sb = new StringBuilder("<autoComplete>");
		for (int i = 0; i < Math.min(20, starts.size()); i++) {
			sb.append("<suggestions>").append(tag("keyword", starts.get(i))).append("</suggestions>");
		}
		return sb.append("</autoComplete>").toString();
	}

	/** The nearest place within a radius that narrows as the level grows (19: 50 m ... 15: 800 m). */
	private String reverseLabel(double lat, double lon, int level) {
		Place p = nearest(lat, lon);
		double radius = 50 * Math.pow(2, 19 - Math.max(15, Math.min(19, level)));
		if (distance(lat, lon, p.lat, p.lon) > radius) {
			return "<result/>";
		}
		return "<poiInfo>" + tag("id", p.id) + tag("poiLat", fmt(p.lat)) + tag("poiLon", fmt(p.lon)) + tag("name", p.name) + "</poiInfo>";
	}

	/** A straight line in ten legs; time from the length at the set speed, fare from the tariff. */
	private String route(double startLat, double startLon, double endLat, double endLon) {
		double metres = distance(startLat, startLon, endLat, endLon);
		long seconds = Math.round(metres / (Double.parseDouble(Stubs.setting(tariff, "speedKmh")) / 3.6));
		StringBuilder coords = new StringBuilder();
		for (int i = 0; i <= 10; i++) {
			coords.append(i == 0 ? "" : " ").append(fmt(startLon + (endLon - startLon) * i / 10)).append(",").append(fmt(startLat + (endLat - startLat) * i / 10));
		}
		return "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:tmap=\"urn:local-tmap\"><Document>"
				+ tag("tmap:totalDistance", String.valueOf(Math.round(metres))) + tag("tmap:totalTime", String.valueOf(seconds))
				+ tag("tmap:totalFare", "0") + tag("tmap:taxiFare", String.valueOf(fare(metres)))
				+ "<Placemark><LineString>" + tag("coordinates", coords.toString()) + "</LineString></Placemark></Document></kml>";
	}

	/** The base fare covers the base distance; each started unit distance beyond it adds the unit fare. */
	long fare(double metres) {
		double base = Double.parseDouble(tariff.getProperty("baseDistance"));
		double unit = Double.parseDouble(tariff.getProperty("unitDistance"));
		long units = metres <= base ? 0 : (long) Math.ceil((metres - base) / unit);
		return Long.parseLong(tariff.getProperty("baseFare")) + units * Long.parseLong(tariff.getProperty("unitFare"));
	}

	private Place nearest(double lat, double lon) {
		Place best = places.get(0);
		for (Place p : places) {
			if (distance(lat, lon, p.lat, p.lon) < distance(lat, lon, best.lat, best.lon)) {
				best = p;
			}
		}
		return best;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String normalise(String s) {
		return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
	}

	private static int count(Map<String, String> q, int fallback) {
		return q.containsKey("count") ? Math.max(1, (int) num(q, "count")) : fallback;
	}

	private static double num(Map<String, String> q, String key) {
		return Double.parseDouble(q.get(key));
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.6f", d);
	}

	private static String tag(String name, String text) {
		String t = text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
		return t.length() == 0 ? "<" + name + "/>" : "<" + name + ">" + t + "</" + name + ">";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
