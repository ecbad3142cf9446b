/*
 * Checks that a first launch of IntroActivity, with the five permissions already granted, goes on
 * to the terms screen, StipulationActivity.
 */
package com.galtevik.app.galtevik_customer.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstRunOpensTheTerms() {
        // The permissions are granted on the Robolectric application before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, and the first one
        // recorded is the one checked.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(StipulationActivity.class.getName(), next.getComponent().getClassName());
    }
}
