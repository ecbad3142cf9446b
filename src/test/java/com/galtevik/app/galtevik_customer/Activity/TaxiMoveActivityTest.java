package com.galtevik.app.galtevik_customer.Activity;

import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.call;
import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.gateway;
import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.opensOn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.Phone;
import com.galtevik.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cancelling from the taxi screen: before boarding, and reporting "not boarded" after. */
@RunWith(RobolectricTestRunner.class)
public class TaxiMoveActivityTest {

    @Test
    public void theCallIsCancelledFromTheTaxiScreen() throws Exception {
        Stubs.start();
        System.setProperty("stubs.stepMillis", "50");
        System.setProperty("stubs.legs", "2");
        String approaching = call("127.92590", "36.99100", 0, false);
        Phone phone = opensOn(approaching, TaxiMoveActivity.class, 6);
        phone.tap("btnCallcancel");
        phone.runUntil(() -> phone.dialog() != null);
        assertTrue(phone.texts().contains("콜을 취소하시겠습니까?"));
        phone.tap("btnLeft");
        phone.runUntilOn(MainActivity.class);
        phone.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        assertEquals(0, CallStateManager.getInstance().getCallStatus());
        assertEquals("6", gateway("SearchTaxiCallStatus", "{\"callId\":\"" + approaching + "\"}").getString("state"));
        phone.close();

        String riding = call("127.92590", "36.99100", 2, false);
        Phone again = opensOn(riding, TaxiMoveActivity.class, 7);
        again.tap("btnFailtakeon");
        again.runUntil(() -> again.dialog() != null);
        assertTrue(again.texts().contains("택시에 아직 못타셨다면 신고해주세요"));
        again.tap("btnLeft");
        again.runUntilOn(MainActivity.class);
        again.runUntil(() -> CallStateManager.getInstance().getCallId().isEmpty());
        assertEquals("6", gateway("SearchTaxiCallStatus", "{\"callId\":\"" + riding + "\"}").getString("state"));
    }
}
