package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The polygon layer (MapView's polygonLayer). Nothing puts polygons on it, so it draws nothing.
 */
public class BubbleLayer implements MapOverlay {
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
