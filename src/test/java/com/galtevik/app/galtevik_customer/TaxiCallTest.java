package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtevik.app.galtevik_customer.Activity.RatingActivity;
import com.galtevik.app.galtevik_customer.Activity.TaxiMoveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calling a taxi, waiting for it, riding, and rating the driver at the end. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCallTest {

    @Test
    public void theTaxiComesTheRideEndsAndTheDriverIsRated() throws Exception {
        System.setProperty("stubs.stepMillis", "300");
        System.setProperty("stubs.cycle_takeon_before", "1");
        System.setProperty("stubs.legs", "2");
        Phone phone = new Phone(false).startOnMainScreen(false);
        phone.startHere(36.99102, 127.92591, "충주시청");
        // With the arrival set, the fare panel shows and the call button is active.
        phone.chooseArrival("충주역");
        phone.runUntil(() -> ((Button) phone.view("btnCall")).isActivated());

        // Calling shows the search screen until a taxi is assigned.
        phone.tap("btnCall");
        phone.runUntil(() -> phone.view("llSearchTaxi").isShown());
        assertEquals("콜 취소", ((Button) phone.view("btnCall")).getText().toString());

        // The taxi screen: car, driver, and the taxi marker where the server puts the taxi.
        phone.runUntilOn(TaxiMoveActivity.class);
        assertEquals(6, CallStateManager.getInstance().getCallStatus());
        assertEquals("충북32바1234", ((TextView) phone.view("tvTaxiMoveCarNo")).getText().toString());
        assertEquals("쏘나타", ((TextView) phone.view("tvTaxiMoveCarModel")).getText().toString());
        assertEquals("김민수", ((TextView) phone.view("tvTaxiMoveDrvNm")).getText().toString());
        final double firstLat = com.galtevik.app.galtevik_customer.tmap.TmapHelper.getInstance().getCurrentPoint().getLatitude();
        assertEquals(36.99102 + 0.0065, firstLat, 0.0002);

        phone.tap("btnSendcall");
        phone.runUntil(() -> phone.handedOn.size() == 1);
        Intent dial = phone.handedOn.get(phone.handedOn.size() - 1);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:01098765432", dial.getData().toString());

        // Half way the taxi is under 80 s off: the one-minute notification comes once.
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        phone.runUntil(() -> shadowOf(notifications).size() == 1);
        assertEquals("택시 도착 1분전입니다.", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        assertTrue(com.galtevik.app.galtevik_customer.tmap.TmapHelper.getInstance().getCurrentPoint().getLatitude() < firstLat);

        // Boarded: the ride panel with the fare and the arrival time.
        phone.runUntil(() -> 7 == CallStateManager.getInstance().getCallStatus());
        phone.runUntil(() -> ((TextView) phone.view("tvTakeonTaxiFare")).getText().toString().endsWith("원"));
        assertTrue(phone.view("flTakeon").isShown());
        assertTrue(((TextView) phone.view("tvTakeonArrivalTime")).getText().toString().matches("\\d+시 \\d+분"));

        // The map and the panel switch places; the map follows my position.
        phone.tap("btnChangeActTmap");
        assertEquals(8, CallStateManager.getInstance().getCallStatus());
        assertFalse(phone.view("flTakeon").isShown());
        assertTrue(((CheckBox) phone.view("cbTakeonCurPos")).isChecked());
        phone.tap("btnChangeActTakeon");
        assertEquals(7, CallStateManager.getInstance().getCallStatus());

        // The boarding message goes to the SMS composer.
        phone.runUntil(() -> CallStateManager.getInstance().getTakeonMessage().length() > 0);
        assertTrue(CallStateManager.getInstance().getTakeonMessage().startsWith("[Golf Cab택시 승차알림]\n충북32바1234\n"));
        phone.tap("btnSendMsg");
        phone.runUntil(() -> phone.handedOn.size() == 2);
        Intent sms = phone.handedOn.get(phone.handedOn.size() - 1);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(CallStateManager.getInstance().getTakeonMessage(), sms.getStringExtra("sms_body"));

        // At the arrival: rating the driver ends the call.
        phone.runUntilOn(RatingActivity.class);
        assertEquals("김민수 기사님은 어떠셨나요?", ((TextView) phone.view("tvRatingDriver")).getText().toString());
        phone.tap("btnKindnessGood");
        phone.runUntilOn(MainActivity.class);
        phone.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        assertEquals(0, CallStateManager.getInstance().getCallStatus());
    }
}
