/*
 * Wraps the reply passed to onSuccess. Callers read the reply's bytes through
 * getResponse().getData().
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.frame.ResponseMessage;

/**
 * The positive reply that ended a task.
 */
public class TaskResult {
    private final ResponseMessage response;

    public TaskResult(ResponseMessage response) {
        this.response = response;
    }

    public ResponseMessage getResponse() {
        return response;
    }
}
