/*
 * Covers cancelling a call while a taxi is still being searched for, and the screen shown when no
 * taxi is found. System properties steer the server before each stage. A one-minute step keeps the
 * first call searching so it can be cancelled. Limiting the taxis' area to latitudes up to 36.5
 * leaves none near the start, so later calls reach status 5 and the recall and home buttons can be
 * tried.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cancelling while searching, and the "no taxi" screen with home and recall. */
@RunWith(RobolectricTestRunner.class)
public class CallCancelTest {

    @Test
    public void aSearchCanBeCancelledAndNoTaxiOffersRecallAndHome() throws Exception {
        System.setProperty("stubs.cycle_takeon_before", "1");
        // The dispatch takes a minute: the call stays searching.
        System.setProperty("stubs.stepMillis", "60000");
        Phone phone = new Phone(false).startOnMainScreen(false);
        phone.startHere(36.99102, 127.92591, "충주시청");
        phone.chooseArrival("충주역");
        phone.runUntil(() -> ((Button) phone.view("btnCall")).isActivated());

        phone.tap("btnCall");
        // While the call is searching, the same call button acts as cancel and opens a confirm
        // dialog.
        phone.runUntil(() -> CallStateManager.getInstance().isStatus12());
        phone.tap("btnCall");
        phone.runUntil(() -> phone.dialog() != null);
        assertTrue(phone.texts().contains("콜을 취소하시겠습니까?"));
        phone.tap("btnLeft");
        phone.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        // Cancelling brings the status back to 0 and shows the map again.
        assertEquals(0, CallStateManager.getInstance().getCallStatus());
        assertTrue(phone.view("llTmapView").isShown());

        // With the taxis' area moved south of the city, no taxi is found.
        System.setProperty("stubs.stepMillis", "200");
        // Set before the new call so its search already sees the moved area.
        System.setProperty("stubs.maxLat", "36.5");
        phone.chooseArrival("충주역");
        phone.runUntil(() -> ((Button) phone.view("btnCall")).isActivated());
        phone.tap("btnCall");
        phone.runUntil(() -> 5 == CallStateManager.getInstance().getCallStatus());
        assertTrue(phone.view("llFailSearchTaxi").isShown());
        assertTrue(phone.texts().startsWith("가까운 곳에  | Golf Cab 택시 | 가 | 없습니다."));

        // Recall places the same call again; home goes back to the map.
        String first = CallStateManager.getInstance().getCallId();
        // The first call's id was kept so the recalled call can be told apart by its new id.
        phone.tap("btnRecall");
        // Recall must produce a new id and reach the searching status before it, too, ends with no
        // taxi.
        phone.runUntil(() -> !CallStateManager.getInstance().getCallId().equals(first) && CallStateManager.getInstance().isStatus4());
        phone.runUntil(() -> 5 == CallStateManager.getInstance().getCallStatus());
        phone.tap("btnHome");
        // Home clears the call at once: status 0 and an empty id, with no waiting.
        assertEquals(0, CallStateManager.getInstance().getCallStatus());
        assertEquals("", CallStateManager.getInstance().getCallId());
        assertTrue(phone.view("llTmapView").isShown());
    }
}
