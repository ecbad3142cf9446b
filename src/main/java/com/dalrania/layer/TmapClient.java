/*
 * Client for a map web API rooted at baseUrl, which setHost has to set first because every request
 * URL is built by appending to it. Two static methods, checkApiKey and requestReverseLabel, run on
 * a new thread and report through a callback, while the instance methods block the caller and
 * declare I/O and parse exceptions. XML calls go through requestDocument (GET) or requestXml
 * (POST): both tell the static requestListener the response code and URL, parse the body, and log
 * a message when no document came back and the status was not 200. Element text is then copied
 * field by field into PoiInfo, AddressInfo or PoiItem objects.
 */
package com.dalrania.layer;

import android.util.Log;

import com.net.http.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TmapClient {

	/**
	 * 요청내역 알림용 리스너
	 */
	public static RequestCallback requestListener;
	/**
	 * 요청내역을 리턴하는 용도의 인터페이스입니다.
	 */
	public interface RequestCallback {
		/**
		 * @param method API 이름
		 * @param responseCode 리턴 코드
		 * @param url 요청 URL (파라미터 포함)
		 */
		void onRequest(String method, int responseCode, String url);
	}
	private static boolean enabled;
	/**
	 * API 서버 호스트명
	 */
	private static String host;
	/**
	 * baseUrl = host + "/tmap/" 으로 정의된 기본 API URL
	 */
	private static String baseUrl;
	/**
	 * API 서버의 호스트명을 설정합니다.
	 * @param hostName 호스트명
	 */
	public static void setHost(String hostName){
		// baseUrl is host plus "/tmap/", so a host of "h" gives "h/tmap/" and the scheme has to be
		// part of hostName; before this runs, baseUrl is null and string concatenation makes every
		// URL start with "null".
		host = hostName;
		baseUrl = host+"/tmap/";
	}
	private static Map<String, SuggestionList> cache = new LinkedHashMap<String, SuggestionList>();
	/**
	 * 서비스 범위 체크용 경위도
	 */
	private double minLon = 124.0, maxLon = 133.0,
			minLat = 32.0, maxLat = 39.0;
	/**
	 * 좌표가 서비스 범위 안에 있는지 체크
	 * @param lat 위도
	 * @param lon 경도
	 * @return 범위 안이면 true
	 */
	private boolean isWithinServiceArea(double lat, double lon){
		// The bounds are exclusive, so a point exactly on an edge such as latitude 32.0 fails,
		// while 37.5, 127.0 passes; the limits are instance fields, so only instance methods such
		// as reverseGeocode can use this check.
		return (lat > minLat && lat < maxLat
				&& lon > minLon && lon < maxLon
				);
	}
	/**
	 * API Key 인증 결과를 받는 콜백입니다.
	 */
	/**
	 * 레이블 조회 결과를 받는 콜백입니다.
	 */
	public interface PoiCallback {
		void onPoiInfo(PoiInfo poiInfo);
	}
	protected static interface AuthCallback {
		public void onResult(String result);
	}
	/**
	 * 발급받은 API Key 로 인증을 진행합니다.
	 * @param callback 인증을 마친 후 인증 성공여부를 AuthCallback#onResult 로 리턴 (성공시 OK)
	 * @see AuthCallback
	 */
	protected static void checkApiKey(final AuthCallback callback) {
		// The request runs on a fresh thread, so the callback is invoked on that thread; when
		// neither AppConfig flag is true the body does nothing and the callback is never called.
		new Thread() {
			public void run() {
				if ((AppConfig.isDebug == true || AppConfig.isRelease == true)) {
					StringBuilder url = new StringBuilder();
					url.append(baseUrl).append("auth/android?format=json&appKey=")
							.append(AppConfig.appKey);
				
				HttpURLConnection connection = null;
				try {
					URL uri = new URL(url.toString());

					connection = (HttpURLConnection) uri
							.openConnection();
					connection.setRequestMethod("GET");

					// A 200 sets the shared AppConfig.authorized flag before the callback receives
					// "OK".
					if (connection.getResponseCode() == 200) {
						AppConfig.authorized = true;
						callback.onResult("OK");
					} else {
						// Any other status reads the error stream as text so that error.message
						// can be pulled out of a JSON body.
						BufferedReader br = new BufferedReader(
								new InputStreamReader(
										connection.getErrorStream()));
						StringBuffer sb = new StringBuffer();
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
					
						String msg = null;
						// A body that is not JSON or has no error.message leaves msg null, and the
						// check below then replaces it with a fixed Korean message.
						try{
							JSONObject obj = new JSONObject(sb.toString()).getJSONObject("error");
							msg = obj.getString("message");
						} catch(Exception e){
							
						}
						if(msg == null || msg.equals("")){
							msg = "ApiKey 인증에 실패 했습니다.";
						}
						callback.onResult(msg);
					}
				} catch (Exception e) {
					// Connection and read failures hand the exception's message to the callback,
					// and that message may be null.
					callback.onResult(e.getMessage());
				} finally {
					// Disconnecting in finally releases the connection on the success,
					// error-status and exception paths alike.
					if (connection != null) {
						connection.disconnect();
					}
				}
				}
			}
				
		}.start();
	}

	/**
	 * 지오포인트에 대한 레이블 정보를 조회합니다.
	 * @param point 기준 지오포인트
	 * @param level 줌 레벨 (15 ~ 19)
	 * @param callback 조회 후 콜백 호출용
	 * @see com.dalrania.layer.TmapClient.PoiCallback
	 * @see com.dalrania.layer.PoiInfo
	 */
	public static void requestReverseLabel(final GeoPoint point, final int level, final PoiCallback callback) {

		// The request runs on its own thread; result starts with every field null and is still
		// passed to the callback when no document or no poiInfo element comes back.
		new Thread() {
			public void run() {
				PoiInfo result = new PoiInfo();

				StringBuilder url = new StringBuilder();
				int reqLevel = level;
				// The level is clamped to 15..19, so 12 becomes 15 and 21 becomes 19.
				if(reqLevel < 15){
					reqLevel = 15;
				} else if(reqLevel > 19){
					reqLevel = 19;
				}
				url.append(baseUrl).append(
						"geo/reverseLabel?version=1&format=xml&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&bizAppId=1")
						.append("&centerLat=").append(point.getLatitude())
						.append("&centerLon=").append(point.getLongitude())
						.append("&reqLevel=").append(reqLevel)
						;

				Document doc;
				try {
					doc = requestDocument(url.toString(), "findReverseLabel");
					if(doc != null) {
						NodeList nodes = doc.getElementsByTagName("poiInfo");
						// Every poiInfo element writes into the same result object, so with
						// several matches the last one's values are the ones reported.
						for (int i = 0; i < nodes.getLength(); i++) {
							Element poi = (Element)nodes.item(i);
							result.poiId = NetworkUtils.getElementText(poi, "id");
							result.lat = NetworkUtils.getElementText(poi, "poiLat");
							result.lon = NetworkUtils.getElementText(poi, "poiLon");
							result.poiName = NetworkUtils.getElementText(poi, "name");
						}
					}
					// An exception thrown before or inside the callback is caught and dropped just
					// below, so in that case the caller gets no notice at all.
					callback.onPoiInfo(result);
				} catch (Exception e) {
					
				}
			}
		}.start();
	}
	/**
	 * Reverse Geocode 요청을 수행합니다.
	 * @param lat 위도
	 * @param lon 경도
	 * @param addressType 주소 타입
	 * @return 주소 정보, 범위를 벗어나거나 응답이 없으면 null
	 */
	public AddressInfo reverseGeocode(double lat, double lon, String addressType) throws MalformedURLException, IOException, ParserConfigurationException, SAXException {
		// Coordinates outside the service box return null with a warning and never reach the
		// server.
		if(!isWithinServiceArea(lat, lon)){
			Log.w("SKT", "reverseGeocoding 의 요청 좌표가 허용범위를 벗어났습니다.");
			return null;
		}
		AddressInfo result = new AddressInfo();

		// Each parameter is URL-encoded as UTF-8; a null addressType makes URLEncoder.encode throw
		// before any request is sent.
		String paramLat = URLEncoder.encode(Double.toString(lat), "UTF-8");
		String paramLon = URLEncoder.encode(Double.toString(lon), "UTF-8");
		String paramType = URLEncoder.encode(addressType, "UTF-8");

		String url = baseUrl
				+ "geo/reversegeocoding?version=1&coordType=WGS84GEO&format=xml&lat="
				+ paramLat + "&lon=" + paramLon + "&addressType="
				+ paramType;

		// requestDocument catches IOException itself and returns null, so a failed request ends in
		// the null return below rather than an exception.
		Document doc = requestDocument(url, "reverseGeocoding");

		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("addressInfo");

			// As in requestReverseLabel, the last addressInfo element wins; a document with no
			// addressInfo still returns an AddressInfo whose fields were never set.
			for (int i = 0; i < nodes.getLength(); i++) {
				Element poi = (Element) nodes.item(i);
				result.fullAddress = NetworkUtils.getElementText(poi, "fullAddress");
				result.addressType = NetworkUtils.getElementText(poi, "addressType");
				result.cityDo = NetworkUtils.getElementText(poi, "city_do");
				result.guGun = NetworkUtils.getElementText(poi, "gu_gun");
				result.legalDong = NetworkUtils.getElementText(poi, "legalDong");
				result.legalDongCode = NetworkUtils.getElementText(poi, "legalDongCode");
				result.ri = NetworkUtils.getElementText(poi, "ri");
				result.roadName = NetworkUtils.getElementText(poi, "roadName");
				result.buildingIndex = NetworkUtils.getElementText(poi, "buildingIndex");
				result.buildingName = NetworkUtils.getElementText(poi, "buildingName");
				result.mappingDistance = NetworkUtils.getElementText(poi, "mappingDistance");
				result.roadCode = NetworkUtils.getElementText(poi, "roadCode");
				result.bunji = NetworkUtils.getElementText(poi, "bunji");
			}

			return result;
		}
		return null;
	}
	/**
	 * 특정 위치를 기준으로 키워드로 장소를 검색합니다.
	 * @param point 기준 위치 
	 * @param keyword 검색 키워드 (categories 로 전달)
	 * @param radius 반경 (1~33)
	 * @param count 출력 포이 수 (최대 200)  
	 * @return 검색 결과, 결과가 0건이면 null
	 * @see com.dalrania.layer.PoiItem
	 */
	public ArrayList<PoiItem> searchPoisByName(GeoPoint point, String keyword, int radius, int count) throws MalformedURLException, IOException, ParserConfigurationException, SAXException {
		ArrayList<PoiItem> result = new ArrayList<PoiItem>();
		StringBuilder url = new StringBuilder();
		url.append(baseUrl).append(
						"pois/search/around?version=1&reqCoordType=WGS84GEO&resCoordType=WGS84GEO&searchType=name&format=xml");
		
		// The keyword travels as the categories parameter, URL-encoded as UTF-8.
		String categories = URLEncoder.encode(keyword, "UTF-8");
		url.append("&categories=").append(categories);

		url.append("&centerLat=").append(point.getLatitude())
				.append("&centerLon=").append(point.getLongitude())
				.append("&radius=");
		// The radius is clamped to 1..33: 0 becomes 1, 10 stays 10, and 50 becomes 33.
		int r = 33;
		if (radius < 1) {
			r = 1;
		} else if (radius <= 33) {
			r = radius;
		}
		url.append(r);
		// The count defaults to 20 when zero or negative and is capped at 200, so -5 gives 20 and
		// 500 gives 200.
		if(count <= 0)
			count = 20;
		else if(count > 200)
			count = 200;
		url.append("&count=").append(count);

		Document doc = requestDocument(url.toString(), "findAroundNamePOI");
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("poi");
			// A document with no poi elements returns null, but a missing document falls through
			// to return an empty list, so callers have to handle both outcomes.
			if(nodes.getLength() == 0){
				return null;
			}
			for (int i = 0; i < nodes.getLength(); i++) {
				PoiItem poi = new PoiItem();
				Element node = (Element) nodes.item(i);

				// This around-search reads road name and building numbers, but no business
				// category names, description or distance.
				poi.id = NetworkUtils.getElementText(node, "id");
				poi.name = NetworkUtils.getElementText(node, "name");
				poi.telNo = NetworkUtils.getElementText(node, "telNo");
				poi.frontLat = NetworkUtils.getElementText(node, "frontLat");
				poi.frontLon = NetworkUtils.getElementText(node, "frontLon");
				poi.noorLat = NetworkUtils.getElementText(node, "noorLat");
				poi.noorLon = NetworkUtils.getElementText(node, "noorLon");
				poi.upperAddrName = NetworkUtils.getElementText(node, "upperAddrName");
				poi.middleAddrName = NetworkUtils.getElementText(node, "middleAddrName");
				poi.lowerAddrName = NetworkUtils.getElementText(node, "lowerAddrName");
				poi.detailAddrName = NetworkUtils.getElementText(node, "detailAddrName");
				poi.firstNo = NetworkUtils.getElementText(node, "firstNo");
				poi.secondNo = NetworkUtils.getElementText(node, "secondNo");
				poi.roadName = NetworkUtils.getElementText(node, "roadName");
				poi.buildingNo1 = NetworkUtils.getElementText(node, "buildingNo1");
				poi.buildingNo2 = NetworkUtils.getElementText(node, "buildingNo2");
				poi.rpFlag = NetworkUtils.getElementText(node, "rpFlag");
				poi.parkFlag = NetworkUtils.getElementText(node, "parkFlag");
				poi.merchanFlag = NetworkUtils.getElementText(node, "merchanFlag");
				poi.radius = NetworkUtils.getElementText(node, "radius");
				
				result.add(poi);
			}
			return result;
		}
		return result;
	}
	/**
	 * 장소명으로 장소를 검색합니다.
	 * @param keyword 검색어
	 * @param count 출력 포이 수 (최대 200)
	 * @return 검색 결과
	 * @see com.dalrania.layer.PoiItem
	 */
	public ArrayList<PoiItem> searchPois(String keyword, int count) throws MalformedURLException, IOException, ParserConfigurationException, SAXException {

		ArrayList<PoiItem> result = new ArrayList<PoiItem>();

		// A null keyword makes URLEncoder.encode throw before any request is sent.
		String queryBody = URLEncoder.encode(keyword, "UTF-8");

		StringBuilder url = new StringBuilder(); 
		url.append(
				baseUrl).append(
				"pois?version=1&searchType=all&resCoordType=WGS84GEO&format=xml")
				.append("&searchKeyword=").append(queryBody);
		
		if(count <= 0)
			count = 20;
		else if(count > 200)
			count = 200;
		url.append("&count=").append(count);

		// Unlike searchPoisByName, zero poi elements here yield an empty list, not null.
		Document doc = requestDocument(url.toString(), "findAllPOI");
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("poi");

			for (int i = 0; i < nodes.getLength(); i++) {
				PoiItem poi = new PoiItem();
				Element node = (Element) nodes.item(i);

				poi.id = NetworkUtils.getElementText(node, "id");
				poi.name = NetworkUtils.getElementText(node, "name");
				poi.telNo = NetworkUtils.getElementText(node, "telNo");
				poi.frontLat = NetworkUtils.getElementText(node, "frontLat");
				poi.frontLon = NetworkUtils.getElementText(node, "frontLon");
				poi.noorLat = NetworkUtils.getElementText(node, "noorLat");
				poi.noorLon = NetworkUtils.getElementText(node, "noorLon");
				poi.upperAddrName = NetworkUtils.getElementText(node, "upperAddrName");
				poi.middleAddrName = NetworkUtils.getElementText(node, "middleAddrName");
				poi.lowerAddrName = NetworkUtils.getElementText(node, "lowerAddrName");
				poi.detailAddrName = NetworkUtils.getElementText(node, "detailAddrName");
				poi.firstNo = NetworkUtils.getElementText(node, "firstNo");
				poi.secondNo = NetworkUtils.getElementText(node, "secondNo");
				// This search also copies business category names, the detail-info flag, the
				// description and the distance, which the around-search does not read.
				poi.upperBizName = NetworkUtils.getElementText(node, "upperBizName");
				poi.middleBizName = NetworkUtils.getElementText(node, "middleBizName");
				poi.lowerBizName = NetworkUtils.getElementText(node, "lowerBizName");
				poi.rpFlag = NetworkUtils.getElementText(node, "rpFlag");
				poi.parkFlag = NetworkUtils.getElementText(node, "parkFlag");
				poi.detailInfoFlag = NetworkUtils.getElementText(node, "detailInfoFlag");
				poi.desc = NetworkUtils.getElementText(node, "desc");
				poi.distance = NetworkUtils.getElementText(node, "distance");
				poi.radius = NetworkUtils.getElementText(node, "radius");

				result.add(poi);
			}

			return result;
		}
		return result;
	}
	/**
	 * 경로 검색 API 를 통하여 경로 검색을 수행합니다.
	 * @param start 출발지 지오포인트
	 * @param end 도착지 지오포인트
	 * @return 경로 XML doc
	 */
	public Document findRoute(GeoPoint start, GeoPoint end) throws MalformedURLException, IOException, ParserConfigurationException, SAXException {

		// Only the version goes in the URL; the other parameters are sent as the POST body built
		// below.
		String url = baseUrl + "routes?version=1";

		StringBuilder params = new StringBuilder();

		// Latitude is sent as startY and endY, and longitude as startX and endX.
		params.append(
				"reqCoordType=WGS84GEO&resCoordType=WGS84GEO&format=xml")
				.append("&startY=").append(start.getLatitude())
				.append("&startX=").append(start.getLongitude())
				.append("&endY=").append(end.getLatitude())
				.append("&endX=").append(end.getLongitude())
				;

		// The parsed Document is returned as is, or null when the POST failed or nothing was
		// parsed; connection logging is off for this call.
		return requestXml("findPathDataAll", url, params.toString(), false);
	}
	/**
	 * 장소명 자동 완성 요청을 수행합니다.
	 * @param keyword 검색어
	 * @return 자동 완성 키워드 목록
	 */
	public ArrayList<String> autoComplete(String keyword) throws MalformedURLException, IOException, ParserConfigurationException, SAXException {
		// Names are added to a SuggestionList, and the method returns that list's getItems result.
		SuggestionList result = new SuggestionList();
		Document doc = null;
		try {
			doc = requestDocument(baseUrl
				+ "poi/autoComplete?version=1&format=xml&searchKeyword=" + URLEncoder.encode(keyword, "UTF-8"), "autoComplete");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			doc = null;
		}
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName("suggestions");

			for (int i = 0; i < nodes.getLength(); i++) {
				Element suggestion = (Element) nodes.item(i);
				String name = NetworkUtils.getElementText(suggestion, "keyword");
				result.add(name);
			}
		}
		return result.getItems();		
	}
	/**
	 * GET 요청 후 응답 XML doc을 리턴합니다.
	 * @param url 요청 URL
	 * @param method API 이름
	 * @return 응답 XML doc
	 */
	private static Document requestDocument(String url, String method) {
		// openGetConnection may return null; casting null is legal in Java, and the null check
		// below guards every use of the connection.
		URLConnection connection =  NetworkUtils.openGetConnection(url);
		Document doc = null;
		try {
			HttpURLConnection hconn = (HttpURLConnection)connection;
			if(connection != null) {
				if(requestListener != null){
					// getResponseCode sends the request if it has not yet been sent, so the
					// listener hears the status before the body is parsed.
					requestListener.onRequest(method, hconn.getResponseCode(), url);
				}
				doc = NetworkUtils.parseXml(connection);
				// The status is checked only when parsing gave no document: a non-200 reply logs a
				// Korean message for "Unauthorized" or "Bad Request", or else the server's own
				// reason phrase.
				if(doc == null) {
					if(hconn.getResponseCode() != 200) {
						String msg = null;
						if(hconn.getResponseMessage().equals("Unauthorized")){
							msg = "유효하지 않은 API Key 입니다.";
						} else if(hconn.getResponseMessage().equals("Bad Request")){
							msg = "요청 데이터 오류입니다.";
						} else {
							msg = hconn.getResponseMessage();
						}
						Log.w("SKT", msg);
					}
				}
			}
		} catch (IOException e1) {
		}
		return doc;
	}
	/**
	 * POST 요청 후 응답 XML doc을 리턴합니다.
	 * @param method API 이름
	 * @param url 요청 URL
	 * @param params 요청 파라미터
	 * @param enableLog 로그 사용 여부
	 * @return 응답 XML doc
	 */
	private static Document requestXml(String method, String url,String params, boolean enableLog) {
		URLConnection conn = NetworkUtils.openPostConnection(url, params, enableLog);
		Document doc = null;
		try {
			HttpURLConnection hconn = (HttpURLConnection)conn;
			if(conn != null) {
				if(requestListener != null){
					// The reported URL joins url and params with a slash, so the listener gets one
					// string even though the params travel in the POST body.
					requestListener.onRequest(method, hconn.getResponseCode(), url+"/"+params);
				}
				// From here on the handling mirrors requestDocument: parse first, then consult the
				// status only if no document came back.
				doc = NetworkUtils.parseXml(conn);
				if(doc == null) {
					if(hconn.getResponseCode() != 200) {
						String msg = null;
						if(hconn.getResponseMessage().equals("Unauthorized")){
							msg = "유효하지 않은 API Key 입니다.";
						} else if(hconn.getResponseMessage().equals("Bad Request")){
							msg = "요청 데이터 오류입니다.";
						} else {
							msg = hconn.getResponseMessage();
						}
						Log.w("SKT", msg);
					}
				}
			}
		} catch (IOException e1) {
		}
		return doc;
	}
	


}
