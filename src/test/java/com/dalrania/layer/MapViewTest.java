package com.dalrania.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galtevik.stubs.Stubs;
import com.galtevik.stubs.TileStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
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
        map.setCenterLatLon(lon, lat);
        map.setZoomLevel(16);
        // The zoom animation steps on its own thread and reports on the main looper.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(16, map.getZoomLevel());
        assertEquals(540, map.latLonToScreenX(lon, lat), 1);
        assertEquals(960, map.latLonToScreenY(lon, lat), 1);

        TileStub.requested.clear();
        map.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));

        // The tiles that cover the screen, with rows counted from the south as the server has them.
        double tileSize = map.getTileSize();
        double cx = map.projection.lonToTileX(16, lon, lat), cy = map.projection.latToTileY(16, lon, lat);
        Set<String> expected = new HashSet<String>();
        for (int x = (int) Math.floor(cx - 540 / tileSize); x <= (int) Math.floor(cx + 540 / tileSize); x++) {
            for (int y = (int) Math.floor(cy - 960 / tileSize); y <= (int) Math.floor(cy + 960 / tileSize); y++) {
                expected.add("/anTileKoHd/16/" + x + "/" + ((1 << 16) - 1 - y) + ".png");
            }
        }
        for (int i = 0; i < 200 && !new HashSet<String>(TileStub.requested).containsAll(expected); i++) {
            Thread.sleep(10);
        }
        Set<String> requested = new HashSet<String>(TileStub.requested);
        assertTrue(expected + " in " + requested, requested.containsAll(expected));
        for (String path : requested) {
            assertTrue(path, path.startsWith("/anTileKoHd/16/"));
        }
    }
}
