/*
 * Base for units of work keyed by a task ID: subclasses implement doTask to return a MSG result,
 * and the Future from submitting the task can be attached afterwards.
 */
package com.briverex.lender.network.task;

import com.briverex.lender.network.entity.MSG;

import java.util.concurrent.Future;

public abstract class ITask {

    protected boolean isLocal = true;
    protected int taskId;
    protected String mIdentification;
    private Future<?> future;

    public ITask(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public abstract MSG doTask();

    public String getmIdentification() {
        return mIdentification;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }


}
