/*
 * Robolectric tests of MapView: centring a point and the tile requests that follow; capture buffer
 * size when laid out below its parent's top; one fling cancelling another; detaching stopping the
 * fling and removing the compass sensor listener; and a marker bitmap drawn at its tap bounds.
 * Most tests build the view through map(), which fixes size, centre and scroll animation; fling
 * calls onFling directly with synthetic events.
 */
package com.dalrania.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.galtevik.stubs.Stubs;
import com.galtevik.stubs.TileStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Test
    public void centresThePointAndRequestsTheVisibleTilesFromTheTileServer() throws Exception {
        Stubs.start();
        // The map key check is a licence check that the replacement server refuses: the test
        // itself passes it.
        AppConfig.authorized = true;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = new MapView(activity);
        map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 1080, 1920);
        double lat = 36.9910, lon = 127.9259;
        // setCenterLatLon takes longitude first, unlike the GeoPoint constructor.
        map.setCenterLatLon(lon, lat);
        map.setZoomLevel(16);
        // The zoom animation steps on its own thread and reports on the main looper.
        for (int i = 0; i < 40; i++) {
            // About 400 ms of sleeping, draining the main looper each time, covers the animator's
            // eight 20 ms steps with room for thread scheduling.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, map.getZoomLevel());
        // A centred point sits at half the 1080 x 1920 size, (540, 960), within one pixel.
        assertEquals(540, map.latLonToScreenX(lon, lat), 1);
        assertEquals(960, map.latLonToScreenY(lon, lat), 1);

        // Cleared before drawing, so the check below covers only requests made from here on.
        TileStub.requested.clear();
        map.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        // The tiles that cover the screen, with rows counted from the south as the server has them.
        double tileSize = map.getTileSize();
        // Fractional tile coordinates of the centre at zoom 16, with rows counted from the north.
        double cx = map.projection.lonToTileX(16, lon, lat), cy = map.projection.latToTileY(16, lon, lat);
        Set<String> expected = new HashSet<String>();
        // The range spans half the screen in tiles each way: with 512-pixel tiles that is 540 /
        // 512 ≈ 1.05 tiles sideways and 960 / 512 = 1.875 vertically, so a centre at column c +
        // 0.5 needs columns c - 1 to c + 1.
        for (int x = (int) Math.floor(cx - 540 / tileSize); x <= (int) Math.floor(cx + 540 / tileSize); x++) {
            for (int y = (int) Math.floor(cy - 960 / tileSize); y <= (int) Math.floor(cy + 960 / tileSize); y++) {
                // The server counts rows from the south, so north-counted row y becomes 2^16 - 1 -
                // y; row 0 becomes 65535.
                expected.add("/anTileKoHd/16/" + x + "/" + ((1 << 16) - 1 - y) + ".png");
            }
        }
        // Downloads run on the loader's threads, so this polls for up to about 2 seconds until
        // every expected path has been seen.
        for (int i = 0; i < 200 && !new HashSet<String>(TileStub.requested).containsAll(expected); i++) {
            Thread.sleep(10);
        }
        Set<String> requested = new HashSet<String>(TileStub.requested);
        assertTrue(expected + " in " + requested, requested.containsAll(expected));
        // Every request must be for the anTileKoHd set at zoom 16, so no other set or zoom was
        // fetched.
        for (String path : requested) {
            assertTrue(path, path.startsWith("/anTileKoHd/16/"));
        }
    }

    /** A map in a 1080 x 1920 frame, laid out that far below the top of its parent. */
    private MapView map(Activity activity, int top) {
        MapView map = new MapView(activity);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(map);
        activity.setContentView(parent);
        map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laying out at top offsets the view inside its parent while keeping it 1920 pixels tall.
        map.layout(0, top, 1080, top + 1920);
        map.setCenterLatLon(127.9259, 36.9910);
        map.setScrollAnimation(true);
        return map;
    }

    private static void fling(MapView map, float dx) {
        long now = SystemClock.uptimeMillis();
        // The up event lies dx pixels left of the down event at the screen centre, with velocity
        // 5000 horizontally and 0 vertically.
        map.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0),
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 540 - dx, 960, 0), 5000, 0);
    }

    @Test
    public void aMapBelowABarGetsBuffersOfItsOwnSize() {
        MapView map = map(Robolectric.buildActivity(Activity.class).setup().get(), 200);
        // The capture image must match the view's own 1080 x 1920 size, whatever its 200-pixel
        // offset in the parent.
        assertEquals(1080, map.getCaptureImage().getWidth());
        assertEquals(1920, map.getCaptureImage().getHeight());
    }

    @Test
    public void aSecondFlingStopsTheFirst() throws Exception {
        MapView map = map(Robolectric.buildActivity(Activity.class).setup().get(), 0);
        // Each fling moves 13 steps of an eighth of the 80-pixel drag, 130 pixels in all; the first
        // takes a step or two before the second stops it.
        fling(map, 80);
        fling(map, 80);
        // 1.5 seconds leaves time for all remaining fling steps to run.
        Thread.sleep(1500);
        int moved = 540 - map.latLonToScreenX(127.9259, 36.9910);
        // The second fling alone gives 130 pixels, and two whole flings would give 260; 130 to 200
        // allows only a few steps of the first before it was stopped.
        assertTrue("moved " + moved, moved >= 130 && moved <= 200);
    }

    @Test
    public void detachingStopsTheFlingAndTheCompass() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        MapView map = map(activity, 0);
        map.setCompassMode(true);
        // With accelerometer and magnetic sensors registered above, compass mode must add the view
        // itself as a sensor listener.
        assertTrue(sensors.hasListener(map));
        final List<Throwable> failures = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread after detaching are collected rather than lost, so the
        // assertion below can see them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failures.add(e));
        try {
            fling(map, 80);
            ((FrameLayout) map.getParent()).removeView(map);
            // 600 ms lets any fling steps already scheduled reach the detached view.
            Thread.sleep(600);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means no thread threw while the view was detached.
        assertEquals(new ArrayList<Throwable>(), failures);
        // Removing the view from its parent must also unregister it from the sensor manager.
        assertFalse(sensors.hasListener(map));
    }

    @Test
    public void aMarkerIsDrawnWhereItsTapAreaIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView map = map(activity, 0);
        MarkerInfoLayer layer = new MarkerInfoLayer(activity);
        layer.attach(map);
        layer.setUseSimpleDraw(false);
        Marker marker = new Marker();
        marker.setPriority(2);
        marker.setTitle("taxi");
        marker.setIcon(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        marker.setPosition(new GeoPoint(36.9910, 127.9259));
        layer.markers.put("taxi", marker);
        final Point drawn = new Point();
        // This canvas records the left and top of the last bitmap drawn instead of drawing it, so
        // the icon's position can be checked.
        layer.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.set((int) left, (int) top);
            }
        }, null, true);
        // The icon's top-left must equal the top-left of the marker's icon bounds, so the drawn
        // icon and its tap area coincide.
        assertEquals(marker.getIconBounds().left, drawn.x);
        assertEquals(marker.getIconBounds().top, drawn.y);
    }
}
