package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The circle layer (MapView's circleLayer). Nothing puts circles on it, so it draws nothing.
 */
public class MarkerEventHandler implements MapOverlay {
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
