/*
 * Checks that CCInteractSDK.init keeps its first instance, context and log flag when it is called
 * again with different arguments.
 */
package com.bokecc.sskt.base.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCInteractSDKTest {

    @Test
    public void firstInitIsKeptAndRepeatNeitherThrowsNorReplacesIt() throws Exception {
        // start as a fresh process would: other tests in this JVM may have started the SDK already
        Field instance = CCInteractSDK.class.getDeclaredField("instance");
        // The field is private, so setAccessible is needed before it can be set to null through
        // reflection.
        instance.setAccessible(true);
        instance.set(null, null);

        Context first = RuntimeEnvironment.getApplication();
        CCInteractSDK.init(first, true);
        CCInteractSDK sdk = CCInteractSDK.getInstance();
        // A ContextWrapper is a different object from first, and false differs from true, so the
        // asserts below can tell which call's values were kept.
        CCInteractSDK.init(new ContextWrapper(first), false);

        assertSame(sdk, CCInteractSDK.getInstance());
        assertSame(first, sdk.getContext());
        assertTrue(sdk.isLogOut());
    }
}
