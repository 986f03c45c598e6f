/*
 * Keeps three request slots, one per RequestType, behind a single lock. request claims a slot,
 * reports RUNNING and runs the work on the caller's thread. The work's RequestCallback later frees
 * the slot through finish, which records SUCCESS or FAILED and keeps a failed request.
 * retryAllFailed empties the failed slots and resubmits each one through request on the executor.
 * Every change takes a snapshot inside the lock and dispatches it to the listeners outside it.
 */
package com.zenvavia.aiwriter.api;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Runs at most one request per RequestType at a time for a paging boundary callback, keeps the
 * failed ones for retryAllFailed(), and reports every status change to its listeners.
 */
public class PagingRequestHelper {
    public enum RequestType { INITIAL, BEFORE, AFTER }

    public enum Status { RUNNING, SUCCESS, FAILED }

    public interface Request {
        void run(Callback callback);

        /** Given to a running request; exactly one of its methods must be called once. */
        interface Callback {
            void recordSuccess();

            void recordFailure(Throwable throwable);
        }
    }

    public interface Listener {
        void onStatusChange(StatusReport report);
    }

    /** Status of every request type at one moment. */
    public static final class StatusReport {
        public final Status initial;
        public final Status before;
        public final Status after;
        private final Throwable[] errors;

        StatusReport(Status initial, Status before, Status after, Throwable[] errors) {
            this.initial = initial;
            this.before = before;
            this.after = after;
            this.errors = errors;
        }

        public boolean hasRunning() {
            return initial == Status.RUNNING || before == Status.RUNNING || after == Status.RUNNING;
        }

        public boolean hasError() {
            return initial == Status.FAILED || before == Status.FAILED || after == Status.FAILED;
        }

        public Throwable getErrorFor(RequestType type) {
            return errors[type.ordinal()];
        }
    }

    private final Object lock = new Object();
    private final Executor retryService;
    /**
     * Each array is indexed by RequestType.ordinal(), so the length 3 must match the enum's three
     * values.
     */
    private final Request[] running = new Request[3];
    private final Request[] failed = new Request[3];
    /**
     * Every type starts as SUCCESS, so a report before any request shows nothing running and
     * nothing failed.
     */
    private final Status[] status = {Status.SUCCESS, Status.SUCCESS, Status.SUCCESS};
    private final Throwable[] errors = new Throwable[3];
    /**
     * Copy-on-write lets listeners be added while dispatch iterates, without holding the lock.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public PagingRequestHelper(Executor retryService) {
        this.retryService = retryService;
    }

    public boolean addListener(Listener listener) {
        return listeners.add(listener);
    }

    /**
     * Runs the request now unless one of the same type is running; returns whether it ran.
     */
    public boolean request(RequestType type, Request request) {
        StatusReport report;
        synchronized (lock) {
            int i = type.ordinal();
            // A second request of a type that is already running is refused, not queued. The
            // caller gets false, and that request never runs.
            if (running[i] != null) {
                return false;
            }
            running[i] = request;
            // Starting a type clears its old failure and error, so retryAllFailed will not replay
            // it.
            failed[i] = null;
            status[i] = Status.RUNNING;
            errors[i] = null;
            report = report();
        }
        // Dispatch and run happen after the lock is released, so listeners and request code never
        // run while holding it. A request that completes at once dispatches its result before run
        // returns.
        dispatch(report);
        request.run(new RequestCallback(type, request));
        return true;
    }

    /** Runs every failed request again on the executor; returns whether there was any. */
    public boolean retryAllFailed() {
        Request[] toRetry = new Request[3];
        synchronized (lock) {
            for (int i = 0; i < 3; i++) {
                // The failed slots are emptied under the lock, so a concurrent retryAllFailed
                // finds nothing and each failed request is resubmitted once.
                toRetry[i] = failed[i];
                failed[i] = null;
            }
        }
        boolean any = false;
        for (int i = 0; i < 3; i++) {
            final Request r = toRetry[i];
            final RequestType type = RequestType.values()[i];
            if (r != null) {
                any = true;
                // The retry goes through request. If that type has started again in the meantime,
                // request returns false and the retried request does not run.
                retryService.execute(() -> request(type, r));
            }
        }
        // true means resubmissions were handed to the executor, not that they succeeded.
        return any;
    }

    private StatusReport report() {
        // errors is cloned so a report stays fixed after later changes. The three Status values
        // are copied when the report is built.
        return new StatusReport(status[0], status[1], status[2], errors.clone());
    }

    private void dispatch(StatusReport report) {
        for (Listener l : listeners) {
            l.onStatusChange(report);
        }
    }

    private void finish(RequestType type, Request request, Throwable error) {
        StatusReport report;
        synchronized (lock) {
            int i = type.ordinal();
            running[i] = null;
            // A null error means success. record lets each callback reach finish only once.
            status[i] = error == null ? Status.SUCCESS : Status.FAILED;
            errors[i] = error;
            failed[i] = error == null ? null : request;
            report = report();
        }
        dispatch(report);
    }

    private final class RequestCallback implements Request.Callback {
        private final RequestType type;
        private final Request request;
        /**
         * called is read and set only inside the synchronized record, so two racing calls cannot
         * both reach finish; the second one throws.
         */
        private boolean called;

        RequestCallback(RequestType type, Request request) {
            this.type = type;
            this.request = request;
        }

        @Override
        public void recordSuccess() {
            record(null);
        }

        @Override
        public void recordFailure(Throwable throwable) {
            if (throwable == null) {
                // A null throwable is rejected before record, so called stays false and the
                // callback can still be used.
                throw new IllegalArgumentException("a failure needs its throwable");
            }
            record(throwable);
        }

        private synchronized void record(Throwable error) {
            if (called) {
                throw new IllegalStateException("already called recordSuccess or recordFailure");
            }
            called = true;
            finish(type, request, error);
        }
    }
}
