/*
 * Sends one fixed routine request and succeeds when the reply echoes 71 01 10 02.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Ends the coding on a CCC head unit (routine 1002): 31 01 10 02 -> 71 01 10 02.
 */
public class CccFinalizeTask extends RequestTask {
    // diagnostic address of the head unit (CCC or CIC)
    private static final byte TARGET = 0x63;

    public CccFinalizeTask(AdapterConnection connection, TaskContext context) {
        // The request goes to the context's target; TARGET is only handed out through getTarget.
        super(connection, context.getTarget(), new byte[] {0x31, 0x01, 0x10, 0x02}, 3);
    }

    public static byte getTarget() {
        return TARGET;
    }
}
