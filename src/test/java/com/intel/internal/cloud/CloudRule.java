package com.intel.internal.cloud;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.intel.context.action.ExecutorRegistry;
import com.intel.context.auth.AuthInternal;
import com.intel.context.auth.Provider;
import com.intel.context.auth.Token;
import com.intel.context.auth.storage.AuthKeyStore;
import com.intel.context.auth.storage.SharedPreferencesTokenStore;
import com.intel.context.auth.storage.TokenCipher;
import com.intel.context.statemanager.StateManager;
import com.intel.context.strategy.CloudSyncManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the cloud stand-in for one test, points the SDK at it and clears the SDK's singletons
 * around the test, so each test starts with an empty device and an empty cloud.
 */
public class CloudRule extends ExternalResource {
    public static final String REFRESH_TOKEN = "refresh-1";
    public CloudServer server;

    @Override
    protected void before() throws Throwable {
        reset();
        server = CloudServer.start(0);
        System.setProperty(com.intel.common.Settings.SERVER_PROPERTY, server.getUrl());
        server.addRefreshToken(REFRESH_TOKEN, "alice");
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "3f5e7a9b1c2d4e6f");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(com.intel.common.Settings.SERVER_PROPERTY);
        try {
            reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a token the cloud does not know, with a refresh token it accepts. */
    public void storeStaleToken() {
        SharedPreferencesTokenStore.getInstance(context())
                .saveToken(new Token("stale", "Bearer", REFRESH_TOKEN, Provider.INTEL));
    }

    /** Stores a token the cloud accepts. */
    public void signIn() {
        storeStaleToken();
        assertTrue(AuthInternal.getInstance(context()).refreshAccessToken());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void reset() throws Exception {
        Class<?>[] singletons = { CloudSyncManager.class, AuthInternal.class, SharedPreferencesTokenStore.class,
                TokenCipher.class, AuthKeyStore.class, ExecutorRegistry.class, StateManager.class };
        for (Class<?> type : singletons) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
