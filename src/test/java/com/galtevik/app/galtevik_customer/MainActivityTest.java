package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main map: it follows the location and names the place under its centre as the start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void theStartIsThePlaceUnderTheCentreAndTheRouteGivesTimeAndFare() throws Exception {
        Phone phone = new Phone(false).startOnMainScreen(false);
        final Button start = phone.view("btnStart");

        // The first fix moves the map there and names the place.
        phone.locate(36.99102, 127.92591);
        phone.runUntil(() -> "충주시청".equals(start.getText().toString()));
        assertEquals(36.991, Double.parseDouble(TmapHelper.getInstance().getStartLatitude()), 0.0001);

        // Dragging the map names the place that comes under the centre.
        View map = ((LinearLayout) phone.view("llTmapView")).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 900, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 500 - 40 * i, 900 + 40 * i, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 1300, 0));
        phone.runUntil(() -> !"충주시청".equals(start.getText().toString()) && start.getText().length() > 0);
        assertNotEquals(36.991, Double.parseDouble(TmapHelper.getInstance().getStartLatitude()), 0.0001);

        // The current-location button brings the map back to the fix.
        phone.tap("btnCurPoint");
        phone.runUntil(() -> "충주시청".equals(start.getText().toString()));

        // Choosing the arrival draws the route and shows its time and fare.
        phone.chooseArrival("충주역");
        final TextView fare = phone.view("tvTaxiFare");
        phone.runUntil(() -> fare.getText().toString().endsWith("원 예상"));
        assertEquals("충주역", ((Button) phone.view("btnArrive")).getText().toString());
        assertEquals(3, CallStateManager.getInstance().getCallStatus());
        // About 2.39 km: 287 s at 30 km/h, and 3,300 won plus three steps of 132 m.
        assertEquals("약4분 3,600원 예상", fare.getText().toString());
        assertTrue(phone.view("llTaxiFare").isShown());
    }
}
