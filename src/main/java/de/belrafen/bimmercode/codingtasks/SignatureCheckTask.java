/*
 * The public constructor fixes routine 01. The protected one lets a subclass pick the last routine
 * byte while keeping echo length 3, so the reply must echo 71 01 0F and that byte.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

/**
 * Lets the control unit check the signature of its coding data (routine 0F01):
 * 31 01 0F 01 -> 71 01 0F 01.
 */
public class SignatureCheckTask extends RequestTask {
    public SignatureCheckTask(AdapterConnection connection, TaskContext context) {
        this(connection, context, (byte) 0x01);
    }

    protected SignatureCheckTask(AdapterConnection connection, TaskContext context, byte routine) {
        super(connection, context.getTarget(), new byte[] {0x31, 0x01, 0x0F, routine}, 3);
    }
}
