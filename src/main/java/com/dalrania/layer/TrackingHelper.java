package com.dalrania.layer;

/**
 * Follow-my-location mode of a map view: on or off.
 */
public class TrackingHelper {
	private final MapView mapView;
	private boolean tracking = false;

	public TrackingHelper(MapView mapView) {
		this.mapView = mapView;
	}
	public boolean isTracking() {
		return tracking;
	}
	public void startTracking() {
		tracking = true;
		mapView.postInvalidate();
	}
	public void stopTracking() {
		tracking = false;
	}
}
