/*
 * A single-method callback that signals the end of an operation, without passing any result.
 */
package de.belrafen.bimmercode.core.command;

public interface DoneCallback {
    void onDone();
}
