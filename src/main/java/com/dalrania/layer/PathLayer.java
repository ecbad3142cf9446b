/*
 * Converts the polyline's geographic points into one screen Path through the attached view's
 * latLonToScreenX and latLonToScreenY, strokes it in the polyline's colour and width, then places
 * the start and end bitmaps. The point list is copied under the polyline's lock, so the drawing
 * works on a snapshot. isUnrotated reports the opposite of setRotateEnabled.
 */
package com.dalrania.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the route polyline in its colour and width, with the start and end bitmaps at its first
 * and last points.
 */
public class PathLayer implements MapOverlay {
	public Polyline polyline = new Polyline();
	private Bitmap startBitmap;
	private Bitmap endBitmap;
	private boolean rotateEnabled = true;
	private MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PathLayer(Context context) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	public void setBitmaps(Bitmap start, Bitmap end) {
		this.startBitmap = start;
		this.endBitmap = end;
	}
	/** Whether the path turns with the map. */
	public void setRotateEnabled(boolean enabled) {
		this.rotateEnabled = enabled;
	}
	@Override
	public void attach(MapView view) {
		this.mapView = view;
	}
	@Override
	public boolean isUnrotated() {
		return !rotateEnabled;
	}
	@Override
	public void draw(Canvas canvas, RectF projection, boolean isDragging) {
		List<GeoPoint> points;
		// The public field is read once, so a single frame uses one polyline even if the field is
		// reassigned meanwhile.
		Polyline line = polyline;
		// Copying while synchronized on the polyline keeps any writer that locks the same object
		// from changing the list during the copy.
		synchronized (line) {
			points = new ArrayList<GeoPoint>(line.getPoints());
		}
		// A path needs at least two points; with fewer, neither the line nor the end bitmaps are
		// drawn.
		if (mapView == null || points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			GeoPoint p = points.get(i);
			int x = mapView.latLonToScreenX(p.getLongitude(), p.getLatitude());
			int y = mapView.latLonToScreenY(p.getLongitude(), p.getLatitude());
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		paint.setColor(line.getLineColor());
		paint.setStrokeWidth(line.getLineWidth());
		canvas.drawPath(path, paint);
		drawEnd(canvas, startBitmap, points.get(0));
		drawEnd(canvas, endBitmap, points.get(points.size() - 1));
	}
	private void drawEnd(Canvas canvas, Bitmap bitmap, GeoPoint p) {
		if (bitmap != null) {
			int x = mapView.latLonToScreenX(p.getLongitude(), p.getLatitude());
			int y = mapView.latLonToScreenY(p.getLongitude(), p.getLatitude());
			// The bitmap is centred horizontally with its bottom edge on the point: a 40 x 60
			// bitmap at (100, 200) is drawn from (80, 140).
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2F, y - bitmap.getHeight(), null);
		}
	}
}
