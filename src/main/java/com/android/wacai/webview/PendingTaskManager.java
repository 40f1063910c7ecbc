/*
 * Queues tasks per WebViewLifecycle stage and runs them when that stage is reached, keyed in a
 * SparseArray by the enum ordinal. A task added for a stage waits until runTasks is next called
 * for that stage, so tasks added after a run wait for the following run.
 */
package com.android.wacai.webview;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PendingTaskManager {

    private SparseArray<List<Task>> tasks;

    public static PendingTaskManager create() {
        return new PendingTaskManager();
    }

    private PendingTaskManager() {
        tasks = new SparseArray<>();
    }

    public void addTask(WebViewLifecycle webViewHostLifeCycle, Task task) {
        List<Task> tks = tasks.get(webViewHostLifeCycle.ordinal());
        if (tks == null) {
            tks = new ArrayList<>(2);
            tasks.put(webViewHostLifeCycle.ordinal(), tks);
        }
        tks = tasks.get(webViewHostLifeCycle.ordinal());
        tks.add(task);
    }

    public void runTasks(WebViewLifecycle webViewHostLifeCycle) {
        List<Task> tks = tasks.get(webViewHostLifeCycle.ordinal());
        if (tks == null) return;
        // Tasks run in insertion order; a throwing task is logged and the rest still run.
        for (Task t : tks) {
            try {
                t.run();
            } catch (Throwable t2) {
                Log.e("PendingTaskManager", "execute task " + t + " failed", t2);
            }
        }
        // Clearing after the run means each task runs at most once, and the emptied list is kept
        // for later additions.
        tks.clear();
    }

    public interface Task {
        void run();
    }
}
