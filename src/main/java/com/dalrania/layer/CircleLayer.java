package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The POI layer (MapView's poiLayer). Nothing adds POIs to it, so it draws nothing and a tap finds
 * none.
 */
public class CircleLayer implements MapOverlay {
	private final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private boolean rotateEnabled = true;

	public ArrayList<PoiItem> getPoisAt(PointF point) {
		return new ArrayList<PoiItem>(pois);
	}
	public void setRotateEnabled(boolean enabled) {
		this.rotateEnabled = enabled;
	}
	@Override
	public void attach(MapView view) {
	}
	@Override
	public boolean isUnrotated() {
		return !rotateEnabled;
	}
	@Override
	public void draw(Canvas canvas, RectF projection, boolean isDragging) {
	}
}
