package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The line layer (MapView's lineLayer). Nothing puts lines on it, so it draws nothing.
 */
public class PoiLayer implements MapOverlay {
	@Override
	public void attach(MapView view) {
	}
	@Override
	public boolean isUnrotated() {
		return false;
	}
	@Override
	public void draw(Canvas canvas, RectF projection, boolean isDragging) {
	}
}
