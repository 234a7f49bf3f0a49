/*
 * Echo length 1 requires the reply to start 50 03, so the session byte is checked too.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Opens the extended diagnostic session: 10 03 -> 50 03.
 */
public class PrepareTask extends RequestTask {
    public PrepareTask(AdapterConnection connection, TaskContext context) {
        super(connection, context.getTarget(), new byte[] {0x10, 0x03}, 1);
    }
}
