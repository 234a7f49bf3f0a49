/*
 * Echo length 0 means only the first reply byte, 54, is checked; the FF FF FF group is not
 * compared.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Clears the whole error memory: 14 FF FF FF -> 54.
 */
public class ClearErrorsTask extends RequestTask {
    public ClearErrorsTask(AdapterConnection connection, TaskContext context) {
        super(connection, context.getTarget(), new byte[] {0x14, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, 0);
    }
}
