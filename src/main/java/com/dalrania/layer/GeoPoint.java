/*
 * Holds a mutable latitude and longitude in degrees; the constructor takes latitude first, while
 * the MapView calls used in these files take longitude first.
 */
package com.dalrania.layer;

/**
 * WGS84 좌표 (위도, 경도). The constructor takes the latitude first.
 */
public class GeoPoint {
	private double latitude;
	private double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
