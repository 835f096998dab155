/*
 * Waits on a background thread until a socket client reports it is connected, or until a timeout
 * passes, and then reports the outcome through a callback. A single shared executor with one
 * worker thread runs each submitted ResponseWaiter in turn. Each waiter observes the client's
 * connection observable, so a change can wake it early. It also polls every 50 ms. When the wait
 * ends, it unsubscribes and posts onCompleted or onTimeout through a Handler bound to the thread
 * that built it.
 */
package com.zalretro.network.h;

import android.os.Handler;

import com.zalretro.network.WebSocketClient;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RequestExecutor {

    /**
     * Waiters are processed one at a time in a single thread.
     */
    private static final int SINGLE_THREADED_EXECUTOR_POOL = 1;

    /**
     * Eagerly created singleton, so every caller shares the same single worker thread.
     */
    private static final RequestExecutor instance = new RequestExecutor();

    private final ExecutorService executor;

    private RequestExecutor() {
        executor = Executors.newFixedThreadPool(SINGLE_THREADED_EXECUTOR_POOL);
    }

    public static RequestExecutor getInstance() {
        return instance;
    }

    /**
     * Because the pool has one thread, a waiter only starts after every earlier waiter has
     * finished, and its timeout counts from that start, not from submit. If the returned Future is
     * cancelled with interruption, the wait ends and no callback runs.
     */
    public final Future submit(final int timeoutMillis, final WebSocketClient request, final ResultCallback callback) {
        return executor.submit(new ResponseWaiter(timeoutMillis, request, callback));
    }

    protected void registerObserver(final ResponseWaiter responseWaiter, final WebSocketClient request) {
        // Subscribes the waiter, so connection changes call its update() and cut the 50 ms wait
        // short.
        request.getConnectionObservable().addObserver(responseWaiter);
    }

    protected boolean isDone(final WebSocketClient request) {
        // Completion means the client reports itself connected; no other condition counts.
        return request.isConnected();
    }

    protected void unregisterObserver(final ResponseWaiter responseWaiter, final WebSocketClient request) {
        request.getConnectionObservable().deleteObserver(responseWaiter);
    }

    /**
     * Callback for {@link com.zalretro.network.WebSocketClient}.
     */
    public abstract static class ResultCallback {

        /**
         * The given request completed nominally. Means the socket opened successfully.
         */
        public void onCompleted() {
        }

        /**
         * The given request times out.
         */
        public void onTimeout() {
        }
    }

    /**
     * Waits until the given client is done or the timeout elapses and reports the outcome.
     *
     */
    public final class ResponseWaiter implements Runnable, Observer {

        private final Handler handler;

        private final WebSocketClient request;
        private final ResultCallback callback;

        /**
         * Measured from startTime, which run() sets when the worker actually begins.
         */
        private int timeoutMillis;
        private long startTime;

        /**
         * Constructs a new response waiter.
         *
         * @param timeoutMillis timeout in milliseconds.
         * @param request       the request to wait for
         * @param callback      {@link ResultCallback} if the request times out or completes
         */
        public ResponseWaiter(final int timeoutMillis, final WebSocketClient request, final ResultCallback callback) {
            this.request = request;
            this.timeoutMillis = timeoutMillis;
            this.callback = callback;
            // Handler() binds to the Looper of the thread that builds the waiter, which is the
            // thread calling submit; that thread needs a Looper, and both callbacks later run on
            // it.
            this.handler = new Handler();
        }

        @Override
        public void run() {
            // Only the connected check clears this, so the timeout exit and the interrupt exit
            // both leave it true.
            boolean timedout = true;
            boolean interrupted = false;

            // Registered before the first check. A notify that arrives while the loop is not
            // waiting is lost, but the bounded wait still re-polls soon after.
            registerObserver(this, request);
            startTime = System.currentTimeMillis();

            while (true) {
                // check for completion
                if (isDone(request)) {
                    timedout = false;
                    break;
                }

                // wait for a change, then make sure we haven't timed out yet
                final int SLEEP_WINDOW = 50;
                try {
                    synchronized (this) {
                        wait(SLEEP_WINDOW);
                    }
                } catch (InterruptedException e) {
                    interrupted = true;
                    break;
                }

                final long now = System.currentTimeMillis();
                // Strictly greater: with timeoutMillis 1000, an elapsed time of 1000 ms loops once
                // more and 1003 ms ends the loop as a timeout.
                if (now - startTime > timeoutMillis) {
                    break;
                }
            }

            // Runs on every exit path, including an interrupt, so the observable keeps no finished
            // waiters.
            unregisterObserver(this, request);

            // An interrupt reports neither outcome; the caller that interrupted is expected to
            // know.
            if (!interrupted) {
                if (timedout) {
                    dispatchTimeout();
                } else {
                    dispatchCompleted();
                }
            }
        }

        public final synchronized void wakeUp() {
            notify();
        }

        @Override
        public synchronized void update(final Observable observable, final Object data) {
            // Invoked by the observable on a connection change; notify wakes run(), which then
            // re-checks isConnected.
            wakeUp();
        }

        private void dispatchCompleted() {
            // Posting moves the callback off the worker thread onto the Handler's Looper thread; a
            // null callback is tolerated and skipped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCompleted();
                    }
                }
            });
        }

        private void dispatchTimeout() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTimeout();
                    }
                }
            });
        }
    }
}
