/*
 * Wraps one Sentry transaction for a named process, so that its logs, tags and child spans carry
 * the process id and name. The static start method opens the transaction and logs a start line.
 * After that, info, warn and error send structured logs whose attributes include every tag set so
 * far, and step opens child spans that copy those tags. The tag map is the shared state, feeding
 * log attributes, new spans and the error scope. Finishing is one-shot: only the first finishOk or
 * finishError call ends the transaction.
 */
package com.tormetra.android.log;

import io.sentry.ISentryLifecycleToken;
import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SentryAttribute;
import io.sentry.SentryAttributes;
import io.sentry.SentryLogLevel;
import io.sentry.SpanStatus;
import io.sentry.logger.SentryLogParameters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SentryProcessLogger {
    private final String processId;
    private final String processName;
    private final ITransaction transaction;
    private final long startedAtMillis;
    /**
     * compareAndSet lets exactly one of several finish calls, even concurrent ones, end the
     * transaction.
     */
    private final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * A concurrent map lets tag run while step, logAttributes or the error scope iterate it.
     */
    private final Map<String, String> tags = new ConcurrentHashMap<>();

    private SentryProcessLogger(String processId, String processName, ITransaction transaction) {
        this.processId = processId;
        this.processName = processName;
        this.transaction = transaction;
        this.startedAtMillis = System.currentTimeMillis();

        // The transaction field must be set before these calls, since tag writes through to it.
        // Tagging before logging puts both tags into the start line's attributes.
        tag("process_id", processId);
        tag("process", processName);
        log(SentryLogLevel.INFO, "[%s] %s started", processId, processName);
    }

    public static SentryProcessLogger start(String processId, String processName) {
        ITransaction transaction = Sentry.startTransaction(processName, "process");
        return new SentryProcessLogger(processId, processName, transaction);
    }

    public long getStartedAtMillis() {
        return startedAtMillis;
    }

    public boolean isFinished() {
        return finished.get();
    }

    /**
     * A null key or value is ignored, and a repeated key overwrites both the stored value and the
     * transaction tag.
     */
    public void tag(String key, String value) {
        if(key == null || value == null) {
            return;
        }

        tags.put(key, value);
        transaction.setTag(key, value);
    }

    /**
     * Data goes only to the transaction, never into the tag map, so it does not appear on log
     * attributes, child spans or the error scope.
     */
    public void data(String key, Object value) {
        if(key == null || value == null) {
            return;
        }

        transaction.setData(key, value);
    }

    public void info(String message, Object... arguments) {
        // For example, info("loaded %s rows", 5) sends "[%s] loaded %s rows" with arguments
        // {processId, 5}.
        log(SentryLogLevel.INFO, prefix(message), prependProcessId(arguments));
    }

    public void warn(String message, Object... arguments) {
        log(SentryLogLevel.WARN, prefix(message), prependProcessId(arguments));
    }

    public void error(String message, Object... arguments) {
        log(SentryLogLevel.ERROR, prefix(message), prependProcessId(arguments));
    }

    public SentryStep step(String operation, String description) {
        ISpan span = transaction.startChild(operation, description);
        span.setTag("process_id", processId);
        span.setTag("process", processName);

        // Tags are copied only when the span starts, so tags added to the logger later do not
        // reach a step that is already open.
        for(Map.Entry<String, String> entry : tags.entrySet()) {
            span.setTag(entry.getKey(), entry.getValue());
        }

        return new SentryStep(span);
    }

    public void finishOk() {
        // Once either finish method has run, later calls to both of them do nothing.
        if(finished.compareAndSet(false, true)) {
            log(SentryLogLevel.INFO, "[%s] %s finished", processId, processName);
            transaction.finish(SpanStatus.OK);
        }
    }

    public void finishError(Throwable throwable) {
        if(finished.compareAndSet(false, true)) {
            transaction.setThrowable(throwable);
            // Besides being attached to the transaction, the exception is captured as its own
            // error event, whose scope carries the process id, the name and all current tags.
            Sentry.captureException(throwable, scope -> {
                scope.setTag("process_id", processId);
                scope.setTag("process", processName);

                for(Map.Entry<String, String> entry : tags.entrySet()) {
                    scope.setTag(entry.getKey(), entry.getValue());
                }
            });
            log(SentryLogLevel.ERROR, "[%s] %s failed: %s", processId, processName, throwable.getMessage());
            transaction.finish(SpanStatus.INTERNAL_ERROR);
        }
    }

    private void log(SentryLogLevel level, String message, Object... arguments) {
        Sentry.logger().log(level, SentryLogParameters.create(logAttributes()), message, arguments);
    }

    /**
     * Fresh attributes are built on every call, so each log shows the tags present at that moment.
     */
    private SentryAttributes logAttributes() {
        SentryAttributes attributes = SentryAttributes.of(
            SentryAttribute.stringAttribute("process_id", processId),
            SentryAttribute.stringAttribute("process", processName)
        );

        for(Map.Entry<String, String> entry : tags.entrySet()) {
            attributes.add(SentryAttribute.stringAttribute(entry.getKey(), entry.getValue()));
        }

        return attributes;
    }

    // The process id placeholder is filled by prependProcessId
    private String prefix(String message) {
        return "[%s] " + message;
    }

    private Object[] prependProcessId(Object[] arguments) {
        // An empty arguments array yields just {processId}.
        Object[] result = new Object[arguments.length + 1];
        result[0] = processId;
        System.arraycopy(arguments, 0, result, 1, arguments.length);
        return result;
    }

    /**
     * Because close reports success through finishOk, closing a step that finishError already
     * ended leaves it failed.
     */
    public static final class SentryStep implements AutoCloseable {
        private final ISpan span;
        private final ISentryLifecycleToken token;
        private final AtomicBoolean finished = new AtomicBoolean(false);

        private SentryStep(ISpan span) {
            this.span = span;
            // The span stays current in the Sentry scope from construction until finishOk or
            // finishError closes the token.
            this.token = span.makeCurrent();
        }

        public void data(String key, Object value) {
            if(key == null || value == null) {
                return;
            }

            span.setData(key, value);
        }

        public void tag(String key, String value) {
            if(key == null || value == null) {
                return;
            }

            span.setTag(key, value);
        }

        public void finishOk() {
            if(finished.compareAndSet(false, true)) {
                span.finish(SpanStatus.OK);
                token.close();
            }
        }

        public void finishError(Throwable throwable) {
            if(finished.compareAndSet(false, true)) {
                span.setThrowable(throwable);
                span.finish(SpanStatus.INTERNAL_ERROR);
                token.close();
            }
        }

        @Override
        public void close() {
            finishOk();
        }
    }
}
