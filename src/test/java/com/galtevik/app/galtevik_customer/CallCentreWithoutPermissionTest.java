/*
 * With the call permission denied, the call-centre menu row (index 5) asks the user to turn the
 * permission on, and its left button hands the user on to the app settings.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calling the call centre when the user refused the call permission at the start. */
@RunWith(RobolectricTestRunner.class)
public class CallCentreWithoutPermissionTest {

    @Test
    public void theCallCentreLeadsToTheSettings() throws Exception {
        Phone phone = new Phone(false).deny(Manifest.permission.CALL_PHONE).startOnMainScreen(false);
        phone.tapRow("lvMenu", 5);
        phone.runUntil(() -> phone.dialog() != null);
        assertTrue(phone.texts().contains("전화 서비스 사용권한을 켜주세요"));
        phone.tap("btnLeft");
        // handedOn collects intents passed out of the app; exactly one must appear, and it must
        // open the settings screen.
        phone.runUntil(() -> phone.handedOn.size() == 1);
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, phone.handedOn.get(0).getAction());
    }
}
