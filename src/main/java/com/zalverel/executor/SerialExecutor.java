/*
 * Runs tasks one at a time by wrapping each one so that, when it ends, the next queued task is
 * handed to the wrapped executor. Both methods are synchronized over the queue and active.
 */
package com.zalverel.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs the submitted tasks one at a time, in the order they came, on the wrapped executor.
 */
public class SerialExecutor implements Executor {

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final ExecutorService executor;
    private Runnable active;

    public SerialExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable task) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    // The finally block keeps the chain moving even when a task throws.
                    task.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // A task starts at once only when nothing is running.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
