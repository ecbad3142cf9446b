/*
 * These Robolectric tests drive TaxiCallApi against the local gateway that Stubs.start runs, and
 * check what CallStateManager holds once the replies are handled. Each reply reaches the test
 * through a main-looper Handler and is recorded in replies as "what:arg1". await pumps the main
 * looper until a condition holds. call places a call, and poll repeats status or position queries
 * until a condition holds. Setting stubs.stepMillis to 50 makes the gateway move a call from state
 * 1 to 2 after 50 ms, and from 2 to 3 after 100 ms.
 */
package com.galtevik.app.galtevik_customer.network;

import static com.galtevik.app.galtevik_customer.Activity.IntroRestoreTest.gateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.stubs.Stubs;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The gateway client, against the gateway stand-in, as CallStateManager receives the replies. */
@RunWith(RobolectricTestRunner.class)
public class TaxiCallApiTest {
    /**
     * This is a singleton shared by every test, so setUp must init it and set its handler again
     * before each test.
     */
    private final CallStateManager csm = CallStateManager.getInstance();
    /** The replies' flag and success, as the screens' handlers get them. */
    private final List<String> replies = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // Stubs.setting reads this property on every gateway request, so setting it after
        // Stubs.start still takes effect.
        System.setProperty("stubs.stepMillis", "50");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each test gets a random line number from 1000 to 9998; for example, Math.random() = 0.5
        // gives 5499.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82-10-1234-" + (int) (1000 + Math.random() * 8999));
        csm.init(app);
        // Messages posted here are only handled when the main looper is idled, which await does.
        csm.setUiHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // As the tests use them, what 0 is a new call, 1 status, 2 cancel, 3 position, 4
                // rating and 5 config; arg1 is 1 on success and 0 on failure.
                replies.add(msg.what + ":" + msg.arg1);
            }
        });
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Idling first lets any handled reply land in replies before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // At most 500 rounds of 20 ms give about ten seconds before the test fails.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out " + condition);
    }

    private void call(String lon, String lat) throws Exception {
        TaxiCallApi.requestTaxiCall("충주시청", "충북 충주시 금릉동 1", lon, lat, "충주역", "충북 충주시 봉방동 1-1", "127.94500", "36.97590");
        // A failed reply ("0:0") never matches, so a refused call ends in a timeout.
        await(() -> replies.contains("0:1"));
        // Clearing stops later waits from matching this call's reply.
        replies.clear();
    }

    private void poll(boolean position, Callable<Boolean> until) throws Exception {
        replies.clear();
        await(() -> {
            if (replies.isEmpty()) {
                // Only one request is in flight at a time; the "sent" marker keeps later rounds
                // from sending again until a reply arrives.
                if (position) TaxiCallApi.requestCallPos(); else TaxiCallApi.requestCallStatus();
                replies.add("sent");
            } else if (replies.get(replies.size() - 1).matches("[13]:1")) {
                if (until.call()) return true;
                // Clearing makes the next round send a new query.
                replies.clear();
            }
            return false;
        });
        replies.clear();
    }

    @Test
    public void aCallIsDispatchedTheTaxiComesTheRideEndsAndIsRated() throws Exception {
        call("127.92590", "36.99100");
        assertTrue(csm.isStatus12());
        // Status queries do not move the taxi; dispatch only needs time, two 50 ms steps.
        poll(false, csm::isStatus3);
        // A taxi of the stand-in's fleet: car number, driver and the driver's phone.
        assertTrue(csm.getCarNo().matches("충북\\d\\d\\S\\d{4}"));
        assertTrue(csm.getDriverName().length() > 0);
        assertTrue(csm.getDriverPhone().matches("010\\d{8}"));
        double before = csm.getTaxiLatitude();
        // Each position query moves the taxi one leg, so the first query already changes its
        // latitude from the start value (pick-up + 0.0065).
        poll(true, () -> csm.getTaxiLatitude() != before);
        // The taxi comes from the north-east, so its latitude (posY) falls towards the pick-up.
        assertTrue(csm.getTaxiLatitude() < before && csm.getTaxiLatitude() > 36.99100);
        poll(true, csm::isStatus5);
        // Fourteen characters match the gateway's yyyyMMddHHmmss timestamps.
        assertEquals(14, csm.getTakeonTime().length());
        poll(true, csm::isStatus10);

        // The gateway accepts a rating of 1 or 3 only once, and only in state 10.
        TaxiCallApi.requestKindness("1");
        await(() -> replies.contains("4:1"));
        assertEquals("", csm.getCallId());
    }

    @Test
    public void aCallCanBeCancelledAndOutsideTheAreaFindsNoTaxi() throws Exception {
        call("127.92590", "36.99100");
        String callId = csm.getCallId();
        TaxiCallApi.requestCallCancel();
        await(() -> replies.contains("2:1"));
        assertEquals("", csm.getCallId());
        // The cancelled call is gone for the app; the gateway reports it cancelled.
        csm.updateCallStatus(callId, "1");
        poll(false, csm::isStatus67);

        // The gateway counts this start as outside its service area, so after one step the call
        // goes to state 4 and never gets a taxi.
        call("126.97800", "37.56600");
        poll(false, csm::isStatus4);
    }

    @Test
    public void aCancelWithoutAnswerIsSentOnceMoreAndTheCallEndsEitherWay() throws Exception {
        // A gateway that drops the first `drops` requests it gets, and hands the rest to the stand-in.
        final int[] drops = { 1 };
        // This proxy stands between the app and the gateway, so the test can drop requests on
        // purpose.
        HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 9201), 0);
        flaky.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The decrement happens after the check, so drops = 1 drops the first request and
            // forwards the second, while drops = 2 drops the first two.
            if (drops[0]-- > 0) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // The request is forwarded with its path and body to the HTTPS gateway, and the reply
            // is passed back as is.
            HttpURLConnection c = (HttpURLConnection) new URL(Stubs.HOST + exchange.getRequestURI()).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body);
            byte[] reply = c.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        flaky.start();
        try {
            call("127.92590", "36.99100");
            // The switch comes after the call is placed, so only the cancel goes through the
            // proxy.
            System.setProperty("galtevik.serverUrl", "http://127.0.0.1:9201");
            TaxiCallApi.requestCallCancel();
            await(() -> replies.contains("2:1"));
            assertEquals("", csm.getCallId());

            System.setProperty("galtevik.serverUrl", Stubs.HOST);
            call("127.92590", "36.99100");
            System.setProperty("galtevik.serverUrl", "http://127.0.0.1:9201");
            // Both the cancel and its single resend fail here, so the reply is "2:0", yet the call
            // id is still cleared.
            drops[0] = 2;
            TaxiCallApi.requestCallCancel();
            await(() -> replies.contains("2:0"));
            assertEquals("", csm.getCallId());
        } finally {
            System.setProperty("galtevik.serverUrl", Stubs.HOST);
            flaky.stop(0);
        }
    }

    @Test
    public void anUnknownCallIsRefused() throws Exception {
        // This id was never issued by the gateway, so it refuses the status query and the state
        // stays as it was.
        csm.updateCallStatus("19990101000000999", "1");
        TaxiCallApi.requestCallStatus();
        await(() -> replies.contains("1:0"));
        assertTrue(csm.isStatus12());
    }

    @Test
    public void configBringsIntervalsNoticesAndTheStoredSafetyContacts() throws Exception {
        // The third contact is empty, and the gateway keeps only entries that have both digits and
        // a name, so two contacts are stored.
        csm.saveFriends("엄마", "01011112222", "아빠", "01033334444", "", "", true);
        csm.loadFriends();
        // Both requests are sent before waiting, and only the config reply ("5:1") is awaited.
        TaxiCallApi.requestSafeTnoInfo();
        TaxiCallApi.requestConfigInfo("");
        await(() -> replies.contains("5:1"));
        assertEquals(3, csm.getGpsInterval());
        assertEquals(5, csm.getQueryInterval());
        assertEquals("20261201090000", csm.getNotificationDate());
        assertEquals("연말 심야 배차 안내", csm.getPendingNotice());
        assertEquals(2, csm.getNotices().size());

        // Asking the gateway directly checks the stored list, with digits only and in the order
        // given.
        assertEquals("[{\"tno\":\"01011112222\",\"name\":\"엄마\"},{\"tno\":\"01033334444\",\"name\":\"아빠\"}]",
                gateway(csm.getPhoneNumber(), "ConfigInfo", "{\"callType\":\"1\",\"noty_dt\":\"\"}").getJSONArray("safeTnoList").toString());
    }
}
