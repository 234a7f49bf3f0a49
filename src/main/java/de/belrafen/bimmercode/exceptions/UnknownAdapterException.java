/*
 * Exception subtype of AdapterException that adds no state or behaviour beyond forwarding a
 * message.
 */
package de.belrafen.bimmercode.exceptions;

import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;

public class UnknownAdapterException extends AdapterException {
    public UnknownAdapterException(String message) {
        super(message);
    }
}
