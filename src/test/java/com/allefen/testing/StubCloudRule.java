/*
 * A JUnit rule that starts StubCloudServer before each test on the port parsed from the app's
 * cloud_base_url, so the app's own clients reach it, and stops it afterwards. waitUntil lets tests
 * await results from network threads.
 */
package com.allefen.testing;

import android.net.Uri;
import android.os.Looper;

import com.allefen.sdk.R;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubcloud.StubCloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Serves the stub cloud (stubs/cloud) on the port of the app's cloud_base_url setting for a test.
 */
public class StubCloudRule extends ExternalResource {

    /**
     * Public and mutable so a test can stop it and start another server on the same port with
     * other data. after() stops whichever server is held at the end.
     */
    public StubCloudServer server;

    @Override
    protected void before() throws Throwable {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.cloud_base_url)).getPort();
        server = StubCloudServer.start(port, new File("stubs/cloud/data"));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper, with real time passing for network threads, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The limit is 10 s of real time, since network threads run on the wall clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advancing the looper clock by 100 ms runs delayed main-thread tasks too. The 20 ms
            // real sleep lets network threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Checks once more after the loop, so a condition that became true on the last pass still
        // passes.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
