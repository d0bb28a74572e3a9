/*
 * Queues DispatchTask objects on one shared daemon thread, so they run one at a time in submission
 * order and the thread does not hold up JVM exit.
 */
package com.telvivex.aikid.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有任务在同一个工作线程上依次执行。
 */
public class TaskDispatcher {

    private static final TaskDispatcher sInstance = new TaskDispatcher();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TaskDispatcher");
        t.setDaemon(true);
        return t;
    });

    public static TaskDispatcher getInstance() {
        return sInstance;
    }

    public void dispatch(DispatchTask task) {
        mExecutor.execute(task);
    }
}
