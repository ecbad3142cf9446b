/*
 * Steps through the first-run terms screen. One term's link opens its web page, and back returns
 * to the terms. Ticking three single boxes and pressing agree saves nothing, while the all-agree
 * box followed by agree saves the consent and opens the main screen.
 */
package com.galtevik.app.galtevik_customer.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.MainActivity;
import com.galtevik.app.galtevik_customer.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run terms consent. */
@RunWith(RobolectricTestRunner.class)
public class StipulationActivityTest {

    @Test
    public void eachTermOpensItsPageAndAgreeingAllStartsTheApp() throws Exception {
        Phone phone = new Phone(false).start();
        phone.runUntilOn(StipulationActivity.class);

        phone.tap("tvAgree2");
        // The WebView on that page must have loaded the document for the term that was tapped.
        WebviewActivity page = phone.runUntilOn(WebviewActivity.class);
        assertEquals("https://www.taxi-terms.example/app/terms/위치기반서비스이용동의.html",
                shadowOf((WebView) page.findViewById(R.id.wvW)).getLastLoadedUrl());
        assertTrue(phone.texts().contains("위치기반 서비스 이용 동의"));
        phone.tap("btnWListback");
        phone.runUntilOn(StipulationActivity.class);

        // Three of the four terms leave the button inactive.
        phone.tap("cbAgree1");
        phone.tap("cbAgree2");
        phone.tap("cbAgree3");
        phone.tap("btnAgree");
        // There is no screen change to wait for, so the test just runs the looper for a while
        // before checking that nothing was saved.
        phone.runUntilIdle(300);
        assertFalse(CallStateManager.getInstance().isStipulationSaved());

        // The all box completes the set, so agree now takes effect.
        phone.tap("cbAllAgree");
        phone.tap("btnAgree");
        phone.runUntilOn(MainActivity.class);
        assertTrue(CallStateManager.getInstance().isStipulationSaved());
    }
}
