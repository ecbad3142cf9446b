/*
 * Contract for layers attached to a MapView and drawn onto a canvas within a projected rectangle.
 */
package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 지도 위에 그려지는 오버레이 인터페이스.
 *
 */
public interface MapOverlay {
	public void attach(MapView view);
	public boolean isUnrotated();
	public void draw(Canvas canvas, RectF projection, boolean isDragging);
}
