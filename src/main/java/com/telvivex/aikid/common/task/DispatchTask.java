/*
 * A Runnable whose run only calls the subclass's execute.
 */
package com.telvivex.aikid.common.task;

/**
 * 交给 TaskDispatcher 在工作线程上执行的任务。
 */
public abstract class DispatchTask implements Runnable {

    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
