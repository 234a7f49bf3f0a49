/*
 * Base class for the task parameter objects. The target is fixed at construction and cannot
 * change.
 */
package de.belrafen.bimmercode.codingtasks;

/**
 * The control unit (diagnostic address) a task talks to.
 */
public class TaskContext {
    private final byte target;

    public TaskContext(byte target) {
        this.target = target;
    }

    public byte getTarget() {
        return target;
    }
}
