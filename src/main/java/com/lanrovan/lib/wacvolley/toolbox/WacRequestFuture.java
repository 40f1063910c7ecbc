/*
 * Lets a caller block on a Volley request by passing the future as both listeners and then calling
 * get. Either callback sets done, stores its value and wakes waiters under the object's monitor.
 * get waits on the same monitor, then returns the result or throws the error wrapped in
 * ExecutionException.
 */
package com.lanrovan.lib.wacvolley.toolbox;

import com.android.volley.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Response and error listener that a caller blocks on with get().
 */
public class WacRequestFuture<T> extends WacErrorListener implements Future<T>, Response.Listener<T> {

    /**
     * Guarded by this object's lock; once set, done never goes back to false.
     */
    private boolean done;
    private T result;
    private WacError error;

    public static <E> WacRequestFuture<E> newFuture() {
        return new WacRequestFuture<E>();
    }

    private WacRequestFuture() {
    }

    @Override
    public synchronized void onResponse(T response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(WacError error) {
        done = true;
        this.error = error;
        notifyAll();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is not supported, and the request itself is left untouched.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // A timeout of 0 means wait without limit, so TimeoutException cannot occur here and
            // is rethrown as AssertionError.
            return get(0, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Example: get(2, SECONDS) sets end to now plus 2000 ms, and each wakeup recomputes what
        // is left, so spurious or early wakeups loop instead of returning.
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!done) {
            // Zero in any unit waits without limit; it does not mean "don't wait".
            if (timeout == 0) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                wait(left);
            }
        }
        if (error != null) {
            // The WacError becomes the cause and carries the normalised code and message.
            throw new ExecutionException(error);
        }
        return result;
    }
}
