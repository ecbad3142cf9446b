/*
 * A do-nothing overlay: drawing delegates to a private routine that draws nothing, taps are never
 * consumed, and release frees nothing.
 */
package com.dalrania.layer;

import android.graphics.Canvas;
import android.graphics.PointF;

public class EmptyOverlay {

    private boolean drawInternal(Canvas canvas, MapView mapView, boolean shadow, long when) {
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        drawInternal(canvas, mapView, false, -1);
    }

    public boolean onTap(final PointF point, final MapView mapView) {
        return false;
    }

    public void release() {

    }
}
