package com.dalrania.layer;

/**
 * 장소 정보입니다. TmapClient fills it from a search; the app uses the same record for its start,
 * arrival and recent places. All fields are raw text and stay null when absent.
 */
public class PoiItem {
	public String id;
	public String name;
	public String telNo;
	public String frontLat;
	public String frontLon;
	/** 좌표 (위도, 경도) */
	public String noorLat;
	public String noorLon;
	public String upperAddrName;
	public String middleAddrName;
	public String lowerAddrName;
	public String detailAddrName;
	public String firstNo;
	public String secondNo;
	public String roadName;
	public String buildingNo1;
	public String buildingNo2;
	public String rpFlag;
	public String parkFlag;
	public String merchanFlag;
	public String upperBizName;
	public String middleBizName;
	public String lowerBizName;
	public String detailInfoFlag;
	public String desc;
	public String distance;
	/** 검색 중심으로부터의 거리 (km) */
	public String radius;
	/** 앱에서 쓰는 주소 텍스트 */
	public String address;
	/** 앱의 선택 표시 ("0" / "1") */
	public String checked;

	public String getName() {
		return name;
	}
	/**
	 * The address parts joined by spaces; a missing part reads "null".
	 */
	public String getAddress() {
		return upperAddrName + " " + middleAddrName + " " + lowerAddrName + " " + detailAddrName;
	}
	public GeoPoint getPoint() {
		return new GeoPoint(parse(noorLat), parse(noorLon));
	}
	/**
	 * @return the distance to the point in metres
	 */
	public double distanceTo(GeoPoint point) {
		GeoPoint p = getPoint();
		double dLat = Math.toRadians(point.getLatitude() - p.getLatitude());
		double dLon = Math.toRadians(point.getLongitude() - p.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p.getLatitude()))
				* Math.cos(Math.toRadians(point.getLatitude())) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
	private static double parse(String text) {
		try {
			return Double.parseDouble(text);
		} catch (Exception e) {
			return 0.0;
		}
	}
}
