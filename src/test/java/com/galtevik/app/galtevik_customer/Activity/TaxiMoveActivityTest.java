/*
 * Cancels a taxi call from the taxi screen in two states and checks both the app and the server's
 * record of the call. The first part places a call through the app and cancels it while it is on
 * the taxi screen. It then opens the notice screen and runs on to show that nothing from the ended
 * call is pushed over it. The second part uses IntroRestoreTest's helpers to restore a call after
 * two position queries and reports not boarding.
 */
package com.galtevik.app.galtevik_customer.Activity;

import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.call;
import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.gateway;
import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.opensOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

/** Cancelling from the taxi screen: before boarding (then the finished screens stay quiet), and reporting "not boarded" after. */
@RunWith(RobolectricTestRunner.class)
public class TaxiMoveActivityTest {

    @Test
    public void theCallIsCancelledFromTheTaxiScreen() throws Exception {
        // Short server steps and two legs, set before the call is placed, as in IntroRestoreTest.
        System.setProperty("stubs.stepMillis", "50");
        System.setProperty("stubs.legs", "2");
        Phone phone = new Phone(false).startOnMainScreen(false);
        phone.startHere(36.97060, 127.92950, "충주 중앙약국");
        phone.chooseArrival("충주제일교회");
        phone.runUntil(() -> ((Button) phone.view("btnCall")).isActivated());
        phone.tap("btnCall");
        phone.runUntilOn(TaxiMoveActivity.class);
        // The id is read before cancelling, since the app empties it afterwards.
        String approaching = CallStateManager.getInstance().getCallId();
        phone.tap("btnCallcancel");
        phone.runUntil(() -> phone.dialog() != null);
        assertTrue(phone.texts().contains("콜을 취소하시겠습니까?"));
        phone.tap("btnLeft");
        phone.runUntilOn(MainActivity.class);
        phone.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        assertEquals(0, CallStateManager.getInstance().getCallStatus());
        // Asks the server directly, so the cancel is known to have reached it and not only the
        // app.
        assertEquals("6", gateway("SearchTaxiCallStatus", "{\"callId\":\"" + approaching + "\"}").getString("state"));
        // After three seconds of running, only the main and notice screens may be on the stack.
        phone.menu(2, NoticeActivity.class);
        phone.runUntilIdle(3000);
        assertEquals("[MainActivity, NoticeActivity]", phone.stack.stream().map(a -> a.getClass().getSimpleName()).collect(Collectors.toList()).toString());
        phone.close();

        // Two position queries restore this call on the taxi screen with status 7.
        String riding = call("127.92590", "36.99100", 2, false);
        Phone again = opensOn(riding, TaxiMoveActivity.class, 7);
        again.tap("btnFailtakeon");
        again.runUntil(() -> again.dialog() != null);
        assertTrue(again.texts().contains("택시에 아직 못타셨다면 신고해주세요"));
        again.tap("btnLeft");
        again.runUntilOn(MainActivity.class);
        again.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        // Reporting not boarded leaves the call in the same server state as the cancel above.
        assertEquals("6", gateway("SearchTaxiCallStatus", "{\"callId\":\"" + riding + "\"}").getString("state"));
    }
}
