package de.belrafen.bimmercode.elm327.adapter.exceptions;

/**
 * Basic class for adapter exceptions
 *
 */


public class AdapterException extends Exception {

    /**
     * The message is passed to Exception and returned by getMessage.
     */
    public AdapterException(String msg) {
        super(msg);
    }
}
