/*
 * Reuses SignatureCheckTask's request and echo check through its protected constructor and changes
 * only the last routine byte, to 02.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * The gateway's (0x12) own signature check (routine 0F02): 31 01 0F 02 -> 71 01 0F 02.
 */
public class GatewaySignatureCheckTask extends SignatureCheckTask {
    public GatewaySignatureCheckTask(AdapterConnection connection, TaskContext context) {
        super(connection, context, (byte) 0x02);
    }
}
