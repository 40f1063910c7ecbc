/*
 * Orders threads so the main thread sorts after every other thread, and the rest sort by name in
 * descending order.
 */
package com.lanrovan.android.monitorsdk.anr;

import java.util.Comparator;

/**
 * 线程比较器
 */
final class ThreadComparator implements Comparator<Thread> {

    /**
     * Must be assigned before sorting; while null, no thread is treated as the main thread.
     */
    Thread mainThread;

    @Override
    public int compare(Thread thread1, Thread thread2) {
        return compareThreads(thread1, thread2);
    }

    public int compareThreads(final Thread thread1, final Thread thread2) {

        int result = 0;

        if (thread1 == thread2) {

            result = 0;

        } else if (thread1 == mainThread) {

            result = 1;

        } else if (thread2 == mainThread) {

            result = -1;

        } else {

            // Arguments are swapped, so "b" sorts before "a"; two distinct threads with equal
            // names compare as 0.
            result = thread2.getName().compareTo(thread1.getName());

        }

        return result;
    }

}
