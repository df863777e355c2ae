/*
 * Polling helper that lets tests wait for asynchronous app work under Robolectric.
 */
package com.fenveno.farmerinstadp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper (and lets background threads work) until a condition holds. */
final class Looping {
    private Looping() { }

    /**
     * Each pass runs all due main-looper tasks, then tests the condition. Between passes it sleeps
     * 20 ms so background threads can progress. After the timeout it tests the condition once
     * more. On interrupt it restores the flag and returns false.
     */
    static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
