/*
 * Declares an AdapterException subtype whose only constructor passes its message straight to the
 * superclass constructor.
 */
package de.belrafen.bimmercode.exceptions;

import de.belrafen.bimmercode.elm327.adapter.exceptions.AdapterException;

public class UnknownNetworkIdAdapterException extends AdapterException {
    public UnknownNetworkIdAdapterException(final String message) {
        super(message);
    }
}
