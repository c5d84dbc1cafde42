/*
 * Runs background tasks on a pool of daemon threads and delivers each result to a registered UI
 * controller on the main thread. Controllers register and unregister under their identification.
 * addTask submits doTask to the pool and gives the task its Future. It then posts a non-null
 * result to whichever controller holds the task's identification when the post runs. The single
 * instance comes from an enum holder.
 */
package com.briverex.lender.network.task;

import com.briverex.lender.network.entity.MSG;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps the registered UI controllers by identification and runs tasks off the main thread; a
 * task's result goes to the controller named by the task's identification, on the main thread.
 */
public class TaskManager {
    /**
     * ConcurrentHashMap rejects null keys, so a controller with a null identification throws on
     * register or unregister, and a second controller with the same identification replaces the
     * first.
     */
    private final Map<String, IUIController> uiControllers = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskManager getInstance() {
        return Singleton.INSTANCE.getInstance();
    }

    public void registerUIController(IUIController uiController) {
        uiControllers.put(uiController.getIdentification(), uiController);
    }

    public void unRegisterUIController(IUIController uiController) {
        uiControllers.remove(uiController.getIdentification());
    }

    public IUIController getUIController(String identification) {
        // The null check is needed because get on a ConcurrentHashMap throws for a null key.
        return identification == null ? null : uiControllers.get(identification);
    }

    /**
     * doTask runs on a pool thread; a null result or a task without identification hands nothing on.
     */
    public void addTask(final ITask task) {
        task.setFuture(executor.submit(new Runnable() {
            @Override
            public void run() {
                final MSG msg = task.doTask();
                final String identification = task.getmIdentification();
                if (msg == null || identification == null) {
                    return;
                }
                UIOnMainThread.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The controller is looked up at delivery time, so one that was
                        // unregistered while the task ran receives nothing.
                        IUIController uiController = getUIController(identification);
                        if (uiController != null) {
                            uiController.refreshUI(task.getTaskId(), msg);
                        }
                    }
                });
            }
        }));
    }

    private enum Singleton {
        INSTANCE;

        private TaskManager singleton;

        Singleton() {
            singleton = new TaskManager();
        }

        public TaskManager getInstance() {
            return singleton;
        }
    }
}
