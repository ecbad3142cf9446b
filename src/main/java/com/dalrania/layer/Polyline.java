/*
 * Holds a route's points and pass points as lists handed out directly, not copied, plus the stroke
 * colour and width PathLayer uses, blue and 10 by default.
 */
package com.dalrania.layer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 지도에 그려지는 선 (경로).
 */
public class Polyline {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();
	private final List<GeoPoint> passPoints = new ArrayList<GeoPoint>();
	private int lineColor = Color.BLUE;
	private float lineWidth = 10.0F;

	public List<GeoPoint> getPoints() {
		return points;
	}
	public List<GeoPoint> getPassPoints() {
		return passPoints;
	}
	public void addPoint(GeoPoint point) {
		points.add(point);
	}
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int color) {
		this.lineColor = color;
	}
	public float getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(float width) {
		this.lineWidth = width;
	}
}
