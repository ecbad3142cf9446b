package com.dalrania.layer;

import android.os.Handler;
import android.os.Looper;

/**
 * Steps zoom, pan and rotation animations on its own thread; each step is reported to the
 * listener on the main thread. A new animation, or cancel, stops the running one.
 */
public class MapAnimator {

	public interface AnimatorListener {
		void setCenterAnimated(double lat, double lon, boolean isAnimation);
		/** The final zoom of an animation. */
		void setZoomValue(float zoom);
		/** An intermediate zoom. */
		void setZoomSmooth(float zoom, boolean center);
		void setZoomTarget(int fromZoom, int toZoom);
		void applyRotation(float degrees);
		float getRotateData();
	}

	private interface Step {
		/** @param f the part of the animation done, from above 0 to 1 */
		void apply(float f);
	}

	private static final int STEPS = 8;
	private static final long STEP_MILLIS = 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AnimatorListener listener;
	private volatile int generation = 0;

	public MapAnimator(MapView mapView) {
	}

	public void setListener(AnimatorListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		generation++;
	}

	public void rotateTo(final float degrees) {
		final float from = listener.getRotateData();
		start(new Step() {
			public void apply(float f) {
				listener.applyRotation(from + (degrees - from) * f);
			}
		});
	}

	public void animateZoom(final float fromZoom, final int toZoom) {
		listener.setZoomTarget((int) fromZoom, toZoom);
		start(new Step() {
			public void apply(float f) {
				zoomStep(fromZoom, toZoom, f);
			}
		});
	}

	public void animateTo(final double fromLat, final double fromLon, final double toLat, final double toLon, final int fromZoom,
			final int toZoom, int tileSizePx, float rotation, boolean center) {
		listener.setZoomTarget(fromZoom, toZoom);
		start(new Step() {
			public void apply(float f) {
				listener.setCenterAnimated(fromLat + (toLat - fromLat) * f, fromLon + (toLon - fromLon) * f, f < 1F);
				zoomStep(fromZoom, toZoom, f);
			}
		});
	}

	/** An intermediate zoom, or the final one at the end. */
	private void zoomStep(float fromZoom, int toZoom, float f) {
		if (f < 1F) {
			listener.setZoomSmooth(fromZoom + (toZoom - fromZoom) * f, false);
		} else {
			listener.setZoomValue(toZoom);
		}
	}

	private void start(final Step step) {
		final int id = ++generation;
		new Thread("MapAnimator") {
			public void run() {
				for (int i = 1; i <= STEPS; i++) {
					try {
						Thread.sleep(STEP_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
					if (id != generation) {
						return;
					}
					final float f = (float) i / STEPS;
					handler.post(new Runnable() {
						public void run() {
							if (id == generation) {
								step.apply(f);
							}
						}
					});
				}
			}
		}.start();
	}
}
