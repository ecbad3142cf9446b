/*
 * Places taxi calls through the gateway on the server that Stubs starts and moves each one to a
 * chosen point. It then starts the app with that call's id saved in its preferences and checks
 * which screen opens and which status CallStateManager holds. gateway posts a JSON request and
 * unwraps the reply, call builds a call through gateway, and opensOn restores the app on top of
 * that call. TaxiMoveActivityTest imports all three.
 */
package com.galtevik.app.galtevik_customer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.Phone;
import com.galtevik.stubs.Stubs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A start with a call in progress opens the screen of the call's state on the server. */
@RunWith(RobolectricTestRunner.class)
public class IntroRestoreTest {

    /**
     * Sends the request under a fixed phone number.
     */
    public static JSONObject gateway(String op, String body) throws Exception {
        return gateway("01012345678", op, body);
    }

    /** The gateway's reply body to the request from the phone number. */
    public static JSONObject gateway(String telNo, String op, String body) throws Exception {
        // The body is wrapped under body.req<op> with a fixed header, and the reply is read from
        // body.res<op>, so for NewTaxiCall the request carries reqNewTaxiCall and the answer
        // resNewTaxiCall.
        String json = "{\"header\":{\"reqHeader\":{\"areaCd\":\"00008\",\"telNo\":\"" + telNo + "\"}},\"body\":{\"req" + op + "\":" + body + "}}";
        HttpURLConnection c = (HttpURLConnection) new URL(Stubs.HOST + "/callappgw/" + op).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply and returns only the res<op> object; a reply without it makes
        // getJSONObject throw JSONException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body").getJSONObject("res" + op);
    }

    /** A call placed on an earlier start, with the given number of position queries made since. */
    static String call(String lon, String lat, int positions, boolean cancel) throws Exception {
        // Places a call from the given start to a fixed end and keeps the callId that the server
        // returns.
        String id = gateway("NewTaxiCall", "{\"startPosX\":\"" + lon + "\",\"startPosY\":\"" + lat + "\",\"endPosX\":\"127.94500\",\"endPosY\":\"36.97590\"}").getString("callId");
        Thread.sleep(150);
        gateway("SearchTaxiCallStatus", "{\"callId\":\"" + id + "\"}");
        // The number of position queries decides how far the call has got; the test uses 0, 2 and
        // 4.
        for (int i = 0; i < positions; i++) {
            gateway("SearchTaxiCallPos", "{\"callId\":\"" + id + "\"}");
        }
        if (cancel) {
            gateway("CancelTaxiCall", "{\"callId\":\"" + id + "\"}");
        }
        return id;
    }

    /**
     * Builds a phone that has agreed to the terms, saves a call in progress under the call
     * preferences, starts the app and waits for the expected screen; the assert message names the
     * call and screen if the status differs.
     */
    static Phone opensOn(String callId, Class<? extends Activity> screen, int status) throws Exception {
        Phone phone = new Phone(false).agreedTerms();
        // commit writes the preferences before returning, so they are in place when the app starts
        // and reads them.
        phone.app.getSharedPreferences("call", Context.MODE_PRIVATE).edit().putString("callId", callId)
                .putString("startNm", "충주시청").putString("startPosX", "127.92590").putString("startPosY", "36.99100")
                .putString("endNm", "충주역").putString("endPosX", "127.94500").putString("endPosY", "36.97590").commit();
        phone.start();
        phone.runUntilOn(screen);
        assertEquals(callId + " on " + screen.getSimpleName(), status, CallStateManager.getInstance().getCallStatus());
        return phone;
    }

    @Test
    public void eachServerStateOpensItsScreen() throws Exception {
        Stubs.start();
        // The server reads its timing from system properties, so each setting here must come
        // before the calls that depend on it.
        System.setProperty("stubs.stepMillis", "50");
        System.setProperty("stubs.legs", "2");
        // With no position queries the app opens the taxi screen with status 6; two queries give
        // status 7 on the same screen, and four give the rating screen with status 0.
        opensOn(call("127.92590", "36.99100", 0, false), TaxiMoveActivity.class, 6).close();
        opensOn(call("127.92590", "36.99100", 2, false), TaxiMoveActivity.class, 7).close();
        opensOn(call("127.92590", "36.99100", 4, false), RatingActivity.class, 0).close();
        // A start far from the other calls' start finds no taxi, so the main screen opens with
        // status 5 and the no-taxi message.
        Phone noTaxi = opensOn(call("126.97790", "37.56630", 0, false), MainActivity.class, 5);
        assertTrue(noTaxi.texts().startsWith("가까운 곳에"));
        noTaxi.close();
        // A call cancelled on the server also ends on the main screen with status 5, but shows the
        // cancelled message.
        Phone cancelled = opensOn(call("127.92590", "36.99100", 0, true), MainActivity.class, 5);
        assertTrue(cancelled.texts().startsWith("진행중인 콜이 | 취소되었습니다."));
        cancelled.close();
        // With one-minute steps the call has not moved on yet, and the main screen opens with
        // status 4.
        System.setProperty("stubs.stepMillis", "60000");
        opensOn(call("127.92590", "36.99100", 0, false), MainActivity.class, 4).close();
    }
}
