package com.brilavan.core.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks in the background, one after another.
 */
public class TaskUtils {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
