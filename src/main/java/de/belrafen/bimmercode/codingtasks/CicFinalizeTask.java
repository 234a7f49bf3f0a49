/*
 * Same as the CCC finalize task but with routine 1001. Echo length 3 requires the full 71 01 10 01
 * echo.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Ends the coding on a CIC head unit (routine 1001): 31 01 10 01 -> 71 01 10 01.
 */
public class CicFinalizeTask extends RequestTask {
    public CicFinalizeTask(AdapterConnection connection, TaskContext context) {
        super(connection, context.getTarget(), new byte[] {0x31, 0x01, 0x10, 0x01}, 3);
    }
}
