/*
 * Checks OAIDUtil.getOAID against the MdidSdkHelper stub, which reports the device's ANDROID_ID as
 * the OAID, so each test sets that setting and then reads the answer. getOAID keeps its first
 * answer in a static field, which is why the field is cleared before each test and why a later
 * change of the setting goes unseen.
 */
package com.torbenix.ejoysdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OAIDUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheKeptAnswer() {
        // Without this reset, a value kept by an earlier test would be returned.
        ReflectionHelpers.setStaticField(OAIDUtil.class, "oaid", null);
    }

    @Test
    public void oaidComesThroughTheMsaSdkAndIsKept() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", OAIDUtil.getOAID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5");
        assertEquals("a1b2c3", OAIDUtil.getOAID(context));
    }

    @Test
    public void noIdOnTheDeviceGivesMinusOne() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // For an empty id the stub reports no support, and getOAID answers "-1" then.
        assertEquals("-1", OAIDUtil.getOAID(context));
    }
}
