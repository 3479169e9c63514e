/*
 * Checks that setCrashListen starts the Bugly CrashReport with the given app id, and with null
 * uses the literal "YOUR_BUGLY_APP_ID".
 */
package com.bokecc.sskt.base.util;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetCrashListenTest {

    @Test
    public void startsTheCrashReporterWithTheGivenIdOrThePlaceholder() {
        // A repeat init keeps any earlier instance, which is enough here because the test only
        // needs its context.
        CCInteractSDK.init(RuntimeEnvironment.getApplication(), false);
        CCInteractSDK sdk = CCInteractSDK.getInstance();

        sdk.setCrashListen(sdk.getContext(), "app-1");
        assertEquals("app-1", CrashReport.getAppID());
        sdk.setCrashListen(sdk.getContext(), null);
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID());
    }
}
