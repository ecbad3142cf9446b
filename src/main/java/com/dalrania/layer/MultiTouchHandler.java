package com.dalrania.layer;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Two-finger gestures: pinch zoom and pan with the fingers' focus point.
 */
public class MultiTouchHandler implements ScaleGestureDetector.OnScaleGestureListener {

	public interface MultiTouchListener {
		void zoomByScale(float scale, float totalScale);
		/** Pans the map by (curX - oldX, curY - oldY), as MapView.onScroll passes it. */
		void panByDelta(float curX, float curY, float oldX, float oldY, boolean tiled);
		void onZoomGestureStart(float scale, PointF focus);
		void onGestureEnd(float focusX, float focusY);
	}

	private final ScaleGestureDetector detector;
	private final MultiTouchListener listener;
	private boolean scaling = false;
	private float totalScale = 1F;
	private float lastFocusX, lastFocusY;

	public MultiTouchHandler(Context context, MultiTouchListener listener) {
		this.listener = listener;
		this.detector = new ScaleGestureDetector(context, this);
	}

	public boolean isScaling() {
		return scaling;
	}

	/** @return true while a two-finger gesture takes the event */
	public boolean handleTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return scaling || event.getPointerCount() > 1;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		scaling = true;
		totalScale = 1F;
		lastFocusX = d.getFocusX();
		lastFocusY = d.getFocusY();
		listener.onZoomGestureStart(d.getScaleFactor(), new PointF(lastFocusX, lastFocusY));
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector d) {
		totalScale *= d.getScaleFactor();
		listener.zoomByScale(d.getScaleFactor(), totalScale);
		// The map follows the fingers: the pan distance is the old focus less the new one.
		listener.panByDelta(lastFocusX, lastFocusY, d.getFocusX(), d.getFocusY(), false);
		lastFocusX = d.getFocusX();
		lastFocusY = d.getFocusY();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
		scaling = false;
		listener.onGestureEnd(d.getFocusX(), d.getFocusY());
	}
}
