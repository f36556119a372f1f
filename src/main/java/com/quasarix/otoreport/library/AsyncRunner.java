package com.quasarix.otoreport.library;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class AsyncRunner {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    // runs the task off the main thread and hands its result (null when it threw) to the callback
    public <R> void executeAsync(Callable<R> task, Consumer<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.accept(result);
        });
    }
}
