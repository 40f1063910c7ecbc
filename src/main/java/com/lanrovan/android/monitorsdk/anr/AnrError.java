/*
 * Builds an Error whose cause carries the main thread's current stack instead of the caller's.
 * create snapshots the main looper's thread name, state and frames into a ThreadSnapshot, and its
 * inner SnapshotThrowable reports those frames as its own trace. AnrError clears its own trace, so
 * a report shows only the main thread's frames under the cause.
 */
package com.lanrovan.android.monitorsdk.anr;

import android.os.Looper;

import java.io.Serializable;

/**
 *  具有明确的堆栈跟踪, 可跟踪错误。
 *
 */
public class AnrError extends Error {

    private AnrError(final ThreadSnapshot.SnapshotThrowable snapshotThrowable) {

        super("Application Not Responding", snapshotThrowable);

    }

    @Override
    public Throwable fillInStackTrace() {

        // Clears the caller's frames, which would otherwise hide the main thread's trace in the
        // cause.
        setStackTrace(new StackTraceElement[0]);
        return this;

    }

    public static AnrError create() {

        // Can be called from any thread; it reads the main thread's frames as they are at that
        // moment.
        final Looper mainLooper = Looper.getMainLooper();
        final Thread mainThread = mainLooper.getThread();

        final StackTraceElement[] stackTrace = mainThread.getStackTrace();
        final String title = describeThread(mainThread);
        final ThreadSnapshot threadSnapshot = new ThreadSnapshot(title, stackTrace);
        return new AnrError(threadSnapshot.new SnapshotThrowable(null));
    }

    private static String describeThread(final Thread thread) {
        // For example, "main (state = RUNNABLE)".
        return thread.getName() + " (state = " + thread.getState() + ")";
    }

    private static class ThreadSnapshot implements Serializable {

        private final String threadName;

        private final StackTraceElement[] stackTrace;

        private ThreadSnapshot(final String threadName, final StackTraceElement[] stackTrace) {
            this.threadName = threadName;
            this.stackTrace = stackTrace;
        }

        private class SnapshotThrowable extends Throwable {

            private SnapshotThrowable(final SnapshotThrowable parent) {
                // The thread title becomes the message; a null parent ends the cause chain here.
                super(threadName, parent);
            }

            @Override
            public Throwable fillInStackTrace() {
                // Throwable's constructor calls this, and the outer snapshot's frames are already
                // assigned by then, so they replace the frames of the creating thread.
                setStackTrace(stackTrace);
                return this;
            }
        }
    }
}
