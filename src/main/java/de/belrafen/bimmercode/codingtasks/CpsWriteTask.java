/*
 * Builds one write request with WriteCodingTask's request layout. cps must be set beforehand,
 * characters outside ASCII become '?', and echo 2 checks 37 FE.
 */
package de.belrafen.bimmercode.codingtasks;

import de.belrafen.bimmercode.adapter.AdapterConnection;

import java.nio.charset.StandardCharsets;

/**
 * Writes the coding stamp (CPS, the vehicle's VIN) into identifier 37FE:
 * 2E 37 FE <ASCII> -> 6E 37 FE.
 */
public class CpsWriteTask extends RequestTask {
    public CpsWriteTask(AdapterConnection connection, CpsWriteRequest request) {
        super(connection, request.getTarget(), WriteCodingTask.writeRequest(0x37FE,
                request.getCps().getBytes(StandardCharsets.US_ASCII)), 2);
    }
}
