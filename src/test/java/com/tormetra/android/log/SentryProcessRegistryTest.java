/*
 * Checks the process registry's bookkeeping by id. A started process can be tagged, stepped and
 * logged under its id until it is finished and removed. Starting an id again replaces the running
 * process, and processes past their age are expired when another one starts. Calls on an id with
 * no registered process must not throw.
 */
package com.tormetra.android.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The registry's own rules with Sentry not initialised (its calls do nothing). The log package is
 * instrumented so that its clock is Robolectric's and can be moved on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tormetra.android.log")
public class SentryProcessRegistryTest {

    @Test
    public void processRunsThroughStepsUntilFinished() throws Exception {
        SentryProcessLogger process = SentryProcessRegistry.start("sale-1", "Verkauf");
        SentryProcessRegistry.tag("sale-1", "cashdesk", "3");
        try (SentryProcessLogger.SentryStep step = SentryProcessRegistry.step("sale-1", "db", "Bon speichern")) {
            // A step is returned only while the id is registered, and the try block closes it
            // before the process is finished.
            assertNotNull(step);
            step.data("rows", 5);
        }
        SentryProcessRegistry.info("sale-1", "saved %d rows", 5);
        SentryProcessRegistry.finishOk("sale-1");

        assertTrue(process.isFinished());
        // Finishing removes the process, so the same id now finds nothing.
        assertNull(SentryProcessRegistry.get("sale-1"));
        // Without a registered process: plain logs, no step, the failure still reported.
        assertNull(SentryProcessRegistry.step("sale-1", "db", "Bon speichern"));
        SentryProcessRegistry.warn("sale-1", "late %s", "warning");
        // The test passes only if warn and finishError on an unregistered id return without
        // throwing.
        SentryProcessRegistry.finishError("sale-1", new IllegalStateException("late"));
    }

    @Test
    public void startingTheSameIdAgainFinishesTheRunningProcess() {
        SentryProcessLogger first = SentryProcessRegistry.start("sync", "Sync");
        SentryProcessLogger second = SentryProcessRegistry.start("sync", "Sync");

        // The replaced process is finished rather than left running, and the id now maps to the
        // new one.
        assertTrue(first.isFinished());
        assertFalse(second.isFinished());
        assertSame(second, SentryProcessRegistry.get("sync"));
        SentryProcessRegistry.finishOk("sync");
    }

    @Test
    public void processesOlderThanThirtyMinutesExpireWhenTheNextStarts() {
        SentryProcessLogger old = SentryProcessRegistry.start("old", "Export");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        SentryProcessLogger kept = SentryProcessRegistry.start("other", "Export");
        // At exactly 30 minutes the old process is still kept, so expiry needs an age above 30
        // minutes.
        assertSame(old, SentryProcessRegistry.get("old"));

        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        // One millisecond later the old process is 30 minutes and 1 ms old, so this start expires
        // it. The other process is only 1 ms old and is kept.
        SentryProcessRegistry.start("another", "Export");

        assertTrue(old.isFinished());
        assertNull(SentryProcessRegistry.get("old"));
        assertFalse(kept.isFinished());
        assertSame(kept, SentryProcessRegistry.get("other"));
    }
}
