/*
 * Among these tasks, WriteCodingTask is the one that calls onProgress; AuthenticateTask ignores
 * it.
 */
package de.belrafen.bimmercode.codingtasks;

/**
 * Reports the end of a task: onSuccess or onError, once. onProgress gives the percentage done
 * and the estimated seconds remaining.
 */
public interface TaskListener {
    void onSuccess(TaskResult result);

    void onError(Exception e);

    void onProgress(int percent, double remaining);
}
