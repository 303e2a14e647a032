package com.zalterex.FileManager;

/**
 * Told when a long-running file task (copy, move or delete) starts and when it has finished.
 */
public interface TaskCallback {

    void onTaskStarted();

    void onTaskFinished();
}
