/*
 * Plain unit checks, without Robolectric, of CallCenterUtils' comma grouping, timestamp and ETA
 * texts, and of the default gateway address.
 */
package com.galtevik.app.galtevik_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The fare and arrival panels show these texts, and the gateway address. */
public class CallCenterUtilsTest {

    @Test
    public void fareTextGroupsThousands() {
        // Groups digits from the right, so 1234567 splits into 1, 234 and 567; three digits or an
        // empty text get no comma.
        assertEquals("", CallCenterUtils.formatWithCommas(""));
        assertEquals("900", CallCenterUtils.formatWithCommas("900"));
        assertEquals("12,300", CallCenterUtils.formatWithCommas("12300"));
        assertEquals("1,234,567", CallCenterUtils.formatWithCommas("1234567"));
    }

    @Test
    public void etaAddsSecondsToTheBoardingTime() {
        String start = CallCenterUtils.formatTimestamp("20260801094210");
        assertEquals("2026-08-01 09:42:10", start);
        // Worked example: 09:42:10 plus 1,200 s is 10:02:10, shown as hours and minutes without
        // padding; unreadable seconds add nothing, and an empty start gives an empty text.
        assertEquals("10시 2분", CallCenterUtils.getEtaFromDate(start, "1200"));
        assertEquals("9시 42분", CallCenterUtils.getEtaFromDate(start, "bad"));
        assertEquals("", CallCenterUtils.getEtaFromDate("", "60"));
    }

    @Test
    public void withoutASettingTheGatewayIsReachedOverHttps() {
        // The setting is removed for the check and restored afterwards, but only if it had been
        // set.
        String setting = System.getProperty("galtevik.serverUrl");
        System.clearProperty("galtevik.serverUrl");
        try {
            assertTrue(CallCenterUtils.getServerUrl().startsWith("https://"));
        } finally {
            if (null != setting) System.setProperty("galtevik.serverUrl", setting);
        }
    }
}
