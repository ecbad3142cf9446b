package com.dalrania.layer;

/**
 * All fields are raw XML text, including lat and lon, and they stay null if the tag is absent.
 */
public class PoiInfo {
	/**
	 * TMAP API 포이 ID
	 */	
	public String poiId;
	/**
	 * 포이 좌표
	 */
	public String lat;
	public String lon;
	/**
	 * 이름
	 */	
	public String poiName;
}
