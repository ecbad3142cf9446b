package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the taxi-call gateway (POST /callappgw/{Op}, JSON). The dispatch centre that commands
 * the taxis is not rebuilt: each customer's call (keyed by telNo) moves through the states the app
 * knows as time passes: 1 accepted, 2 dispatching, 3 a taxi from data/fleet.csv assigned a short way
 * off, which comes one leg closer at each position query, 5 boarded at the pick-up point, 10 finished
 * at the arrival. A start outside the service area ends in 4 (no taxi); CancelTaxiCall gives 6.
 */
public class GatewayStub implements HttpHandler {

	static final String OK = "성공";

	static class Call {
		String callId, telNo, state = "1", takeon = "", takeoff = "";
		double startLat, startLon, endLat, endLon, lat, lon;
		boolean inArea, hasEnd, rated;
		long created;
		int legsDone, taxiIndex;
		String[] taxi;
		final List<double[]> trace = new ArrayList<double[]>();
	}

	private final Properties settings = Stubs.loadProperties("gateway.properties");
	private final List<String[]> fleet = Stubs.loadCsv("fleet.csv");
	private final List<String[]> notices = Stubs.loadCsv("notices.csv");
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<String, Call> callsByTel = new HashMap<String, Call>();
	private final Map<String, JSONArray> safeLists = new HashMap<String, JSONArray>();
	private int sequence = 0;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String op = exchange.getRequestURI().getPath().replaceFirst("^/callappgw/", "");
		JSONObject reply;
		try {
			JSONObject request = new JSONObject(Stubs.readBody(exchange));
			String telNo = request.getJSONObject("header").getJSONObject("reqHeader").optString("telNo", "");
			JSONObject body = request.getJSONObject("body").optJSONObject("req" + op);
			synchronized (this) {
				reply = answer(op, telNo, body == null ? new JSONObject() : body);
			}
		} catch (Exception e) {
			reply = envelope(op, "요청 데이터 오류입니다.", new JSONObject());
		}
		Stubs.send(exchange, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(String op, String telNo, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		if ("NewTaxiCall".equals(op)) {
			return newCall(telNo, req);
		} else if ("ConfigInfo".equals(op)) {
			res.put("cycle_takeon_before", Long.parseLong(Stubs.setting(settings, "cycle_takeon_before")));
			res.put("cycle_takeon_after", Long.parseLong(Stubs.setting(settings, "cycle_takeon_after")));
			JSONArray list = new JSONArray();
			String newest = "";
			for (String[] n : notices) {
				list.put(new JSONObject().put("noticeId", Integer.parseInt(n[0])).put("dateTime", n[1]).put("title", n[2]));
				if (newest.length() == 0 || n[1].compareTo(newest.split(";")[0]) > 0) {
					newest = n[1] + ";" + n[2];
				}
			}
			res.put("notymsg", newest);
			res.put("notyInfoList", list);
			res.put("safeTnoList", safeLists.containsKey(telNo) ? safeLists.get(telNo) : new JSONArray());
			return envelope(op, OK, res);
		} else if ("SafeTnoInfo".equals(op)) {
			JSONArray in = req.optJSONArray("safeTnoList");
			JSONArray kept = new JSONArray();
			for (int i = 0; in != null && i < in.length() && kept.length() < 3; i++) {
				JSONObject c = in.getJSONObject(i);
				String tno = c.optString("tno").replaceAll("[^0-9]", "");
				if (tno.length() > 0 && c.optString("name").length() > 0) {
					kept.put(new JSONObject().put("tno", tno).put("name", c.getString("name")));
				}
			}
			safeLists.put(telNo, kept);
			return envelope(op, OK, res);
		}
		Call call = calls.get(req.optString("callId"));
		if (call == null || !call.telNo.equals(telNo)) {
			return envelope(op, "콜 정보가 없습니다.", res);
		}
		advance(call);
		if ("SearchTaxiCallStatus".equals(op)) {
			res.put("callId", call.callId).put("state", call.state).put("stateMsg", stateMessage(call.state));
			boolean assigned = call.taxi != null;
			res.put("carType", assigned ? call.taxi[6] : "").put("carModel", assigned ? call.taxi[1] : "")
					.put("carNo", assigned ? call.taxi[0] : "").put("drvNm", assigned ? call.taxi[2] : "")
					.put("drvTNo", assigned ? call.taxi[3] : "").put("drvSex", assigned ? call.taxi[4] : "")
					.put("drvSmoke", assigned ? call.taxi[5] : "").put("posX", assigned ? call.lon : 0).put("posY", assigned ? call.lat : 0);
			res.put("takeon_time", call.takeon).put("takeoff_time", call.takeoff);
			return envelope(op, OK, res);
		} else if ("SearchTaxiCallPos".equals(op)) {
			move(call);
			JSONArray trace = new JSONArray();
			for (int i = Math.max(0, call.trace.size() - 5); i < call.trace.size(); i++) {
				trace.put(new JSONObject().put("posX", call.trace.get(i)[1]).put("posY", call.trace.get(i)[0]));
			}
			res.put("callId", call.callId).put("state", call.state).put("carNo", call.taxi == null ? "" : call.taxi[0])
					.put("posX", call.taxi == null ? 0 : call.lon).put("posY", call.taxi == null ? 0 : call.lat)
					.put("takeon_time", call.takeon).put("takeoff_time", call.takeoff).put("traceInfoList", trace);
			return envelope(op, OK, res);
		} else if ("CancelTaxiCall".equals(op)) {
			if (!"1 2 3 5".contains(call.state)) {
				return envelope(op, "취소할 수 없는 콜입니다.", res);
			}
			call.state = "6";
			return envelope(op, OK, res);
		} else if ("KindnessDriver".equals(op)) {
			String level = req.optString("level");
			if (!"10".equals(call.state) || call.rated || !("1".equals(level) || "3".equals(level))) {
				return envelope(op, "평가할 수 없는 콜입니다.", res);
			}
			call.rated = true;
			return envelope(op, OK, res);
		}
		return envelope(op, "지원하지 않는 요청입니다.", res);
	}

	private JSONObject newCall(String telNo, JSONObject req) throws Exception {
		JSONObject res = new JSONObject();
		double lon, lat;
		try {
			lon = Double.parseDouble(req.getString("startPosX"));
			lat = Double.parseDouble(req.getString("startPosY"));
		} catch (Exception e) {
			return envelope("NewTaxiCall", "요청 데이터 오류입니다.", res.put("popupmsg", "출발지 좌표가 올바르지 않습니다."));
		}
		Call old = callsByTel.get(telNo);
		if (old != null && "1 2 3 5".contains(old.state)) {
			old.state = "6";
		}
		Call call = new Call();
		call.callId = now() + String.format("%03d", ++sequence);
		call.telNo = telNo;
		call.taxiIndex = sequence - 1;
		call.startLat = lat;
		call.startLon = lon;
		call.hasEnd = req.optString("endPosX").length() > 0 && req.optString("endPosY").length() > 0;
		if (call.hasEnd) {
			call.endLon = Double.parseDouble(req.getString("endPosX"));
			call.endLat = Double.parseDouble(req.getString("endPosY"));
		}
		call.inArea = lat > num("minLat") && lat < num("maxLat") && lon > num("minLon") && lon < num("maxLon");
		call.created = System.currentTimeMillis();
		calls.put(call.callId, call);
		callsByTel.put(telNo, call);
		res.put("callId", call.callId).put("state", call.state).put("popupmsg", "");
		return envelope("NewTaxiCall", OK, res);
	}

	/** The dispatch steps that time brings: 1, then 2, then 3 (or 4 outside the service area). */
	private void advance(Call call) {
		long steps = (System.currentTimeMillis() - call.created) / Long.parseLong(Stubs.setting(settings, "stepMillis"));
		if ("1".equals(call.state) && steps >= 1) {
			call.state = call.inArea ? "2" : "4";
		}
		if ("2".equals(call.state) && steps >= 2) {
			call.state = "3";
			call.taxi = fleet.get(call.taxiIndex % fleet.size());
			// The taxi starts about a kilometre north-east of the pick-up point.
			call.lat = call.startLat + 0.0065;
			call.lon = call.startLon + 0.0070;
			call.trace.add(new double[] { call.lat, call.lon });
		}
	}

	/** One leg towards the pick-up point (state 3) or the arrival (state 5). */
	private void move(Call call) {
		int legs = Integer.parseInt(Stubs.setting(settings, "legs"));
		if ("3".equals(call.state)) {
			step(call, call.startLat, call.startLon, legs);
			if (++call.legsDone >= legs) {
				call.state = "5";
				call.takeon = now();
				call.legsDone = 0;
			}
		} else if ("5".equals(call.state)) {
			// Without an arrival the ride ends the same way a short way south.
			step(call, call.hasEnd ? call.endLat : call.startLat - 0.01, call.hasEnd ? call.endLon : call.startLon, legs);
			if (++call.legsDone >= legs) {
				call.state = "10";
				call.takeoff = now();
			}
		}
	}

	private static void step(Call call, double lat, double lon, int legs) {
		int left = Math.max(1, legs - call.legsDone);
		call.lat += (lat - call.lat) / left;
		call.lon += (lon - call.lon) / left;
		call.trace.add(new double[] { call.lat, call.lon });
	}

	private double num(String key) {
		return Double.parseDouble(Stubs.setting(settings, key));
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String stateMessage(String state) {
		switch (state) {
		case "1": return "접수";
		case "2": return "배차중";
		case "3": return "배차완료";
		case "4": return "배차실패";
		case "5": return "탑승";
		case "6": return "취소";
		default: return "하차";
		}
	}

	static JSONObject envelope(String op, String message, JSONObject body) {
		try {
			JSONObject resHeader = new JSONObject().put("resultCd", OK.equals(message) ? "0000" : "9999").put("resultMsg", message);
			return new JSONObject().put("header", new JSONObject().put("resHeader", resHeader))
					.put("body", new JSONObject().put("res" + op, body));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
