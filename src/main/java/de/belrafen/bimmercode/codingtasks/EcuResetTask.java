/*
 * Echo length 1 requires the reply to start 51 01 before the task succeeds.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Hard reset of the control unit: 11 01 -> 51 01.
 */
public class EcuResetTask extends RequestTask {
    public EcuResetTask(AdapterConnection connection, TaskContext context) {
        super(connection, context.getTarget(), new byte[] {0x11, 0x01}, 1);
    }
}
