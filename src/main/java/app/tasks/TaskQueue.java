/*
 * Runs queued JSON tasks one at a time. enqueue makes the queue each task's listener and starts
 * the task if none is running, and each finish starts the next task from pending. The executor has
 * one thread and an unbounded queue, but the ordering comes from waiting for each task's
 * onPostExecute.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements AsyncJsonTask.TaskListener
{
    public final ArrayDeque<AsyncJsonTask> pending = new ArrayDeque<>();
    /**
     * A null value means the queue is idle; enqueue starts a task only then.
     */
    public AsyncJsonTask current = null;

    public final BlockingQueue<Runnable> queue;
    public final ThreadPoolExecutor executor;

    public TaskQueue() {
        queue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue);
    }

    @Override
    public void onTaskFinished(AsyncJsonTask task) {
        // Cleared first so runNext can pick the next task, or leave the queue idle when pending is
        // empty.
        current = null;
        runNext();
    }

    public final void runNext() {
        current = pending.poll();
        if (current != null) {
            current.runOn(executor);
        }
    }

    public void enqueue(AsyncJsonTask task) {
        task.setListener(this);
        pending.add(task);
        if (current == null) {
            runNext();
        }
    }
}
