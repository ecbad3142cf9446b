/*
 * Draws a translucent blue circle of radius 40 pixels at the map view's current location point,
 * and the icon bitmap centred on that point; each appears only when its public flag is set.
 * Nothing is drawn until attach has supplied the view.
 */
package com.dalrania.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The my-location icon, and around it the "sight" circle, at the view's location point.
 */
public class IconOverlay implements MapOverlay {
	public boolean iconVisible = false;
	public boolean sightVisible = false;
	private Bitmap icon;
	private MapView mapView;
	private final Paint sightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IconOverlay() {
		sightPaint.setColor(Color.argb(60, 30, 90, 200));
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	@Override
	public void attach(MapView view) {
		this.mapView = view;
	}
	@Override
	public boolean isUnrotated() {
		return false;
	}
	@Override
	public void draw(Canvas canvas, RectF projection, boolean isDragging) {
		// Returning here before attach, or when both flags are off, skips reading the location
		// point entirely.
		if (mapView == null || (!iconVisible && !sightVisible)) {
			return;
		}
		GeoPoint p = mapView.getLocationPoint();
		int x = mapView.latLonToScreenX(p.getLongitude(), p.getLatitude());
		int y = mapView.latLonToScreenY(p.getLongitude(), p.getLatitude());
		if (sightVisible) {
			canvas.drawCircle(x, y, 40F, sightPaint);
		}
		if (iconVisible && icon != null) {
			// Subtracting half the width and height centres the bitmap: a 40 x 60 icon at (540,
			// 960) is drawn from (520, 930).
			canvas.drawBitmap(icon, x - icon.getWidth() / 2F, y - icon.getHeight() / 2F, null);
		}
	}
}
