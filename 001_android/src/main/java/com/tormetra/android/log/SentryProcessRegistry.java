/*
 * Keeps a process-wide map from process id to SentryProcessLogger, so code that holds only the id
 * can log, tag, open steps and finish a process. start sweeps out loggers older than thirty
 * minutes, registers the new logger and fails any unfinished logger it replaces. The finish
 * methods remove the entry before finishing it. Logging for an unknown id falls back to plain
 * Sentry logs with the same id prefix.
 */
package com.tormetra.android.log;

import io.sentry.Sentry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SentryProcessRegistry {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. A logger expires on the first sweep where now minus its start
     * time exceeds this value.
     */
    private static final long MAX_PROCESS_AGE_MILLIS = 30 * 60 * 1000L;
    private static final Map<String, SentryProcessLogger> PROCESSES = new ConcurrentHashMap<>();

    private SentryProcessRegistry() {
    }

    public static SentryProcessLogger start(String processId, String processName) {
        cleanupExpired();

        SentryProcessLogger logger = SentryProcessLogger.start(processId, processName);
        // The new logger has already opened its transaction and logged its start line before any
        // previous logger is failed.
        SentryProcessLogger previous = PROCESSES.put(processId, logger);

        if(previous != null && !previous.isFinished()) {
            previous.finishError(new IllegalStateException("Sentry process replaced: " + processId));
        }

        return logger;
    }

    /**
     * get does not sweep, so a logger that has expired but not yet been swept is still returned.
     */
    public static SentryProcessLogger get(String processId) {
        return PROCESSES.get(processId);
    }

    public static void tag(String processId, String key, String value) {
        SentryProcessLogger process = get(processId);
        if(process != null) {
            process.tag(key, value);
        }
    }

    public static void info(String processId, String message, Object... arguments) {
        SentryProcessLogger process = get(processId);
        if(process != null) {
            process.info(message, arguments);
            return;
        }

        // For an unknown id, info("7", "sync %s", "done") sends "[%s] sync %s" with {"7", "done"},
        // without tags or a transaction.
        Sentry.logger().info("[%s] " + message, prepend(processId, arguments));
    }

    public static void warn(String processId, String message, Object... arguments) {
        SentryProcessLogger process = get(processId);
        if(process != null) {
            process.warn(message, arguments);
            return;
        }

        Sentry.logger().warn("[%s] " + message, prepend(processId, arguments));
    }

    public static void error(String processId, String message, Object... arguments) {
        SentryProcessLogger process = get(processId);
        if(process != null) {
            process.error(message, arguments);
            return;
        }

        Sentry.logger().error("[%s] " + message, prepend(processId, arguments));
    }

    public static SentryProcessLogger.SentryStep step(String processId, String operation, String description) {
        SentryProcessLogger process = get(processId);
        if(process == null) {
            // try-with-resources accepts this null and skips close, but callers that use the step
            // directly need a null check.
            return null;
        }

        return process.step(operation, description);
    }

    public static void finishOk(String processId) {
        SentryProcessLogger process = PROCESSES.remove(processId);
        if(process != null) {
            process.finishOk();
        }
    }

    public static void finishError(String processId, Throwable throwable) {
        SentryProcessLogger process = PROCESSES.remove(processId);
        if(process != null) {
            process.finishError(throwable);
            return;
        }

        // Without a registered process, the failure is still reported, but as a bare exception
        // with no process tags.
        Sentry.captureException(throwable);
    }

    public static void cleanupExpired() {
        long now = System.currentTimeMillis();

        for(Map.Entry<String, SentryProcessLogger> entry : PROCESSES.entrySet()) {
            SentryProcessLogger process = entry.getValue();
            if(now - process.getStartedAtMillis() <= MAX_PROCESS_AGE_MILLIS) {
                continue;
            }

            // The two-argument remove succeeds only if the id still maps to this logger. So a
            // logger replaced in the meantime is not failed here, and concurrent sweeps fail each
            // expired logger once.
            if(PROCESSES.remove(entry.getKey(), process)) {
                process.finishError(new IllegalStateException("Sentry process expired: " + entry.getKey()));
            }
        }
    }

    private static Object[] prepend(String value, Object[] rest) {
        Object[] result = new Object[rest.length + 1];
        result[0] = value;
        System.arraycopy(rest, 0, result, 1, rest.length);
        return result;
    }
}
