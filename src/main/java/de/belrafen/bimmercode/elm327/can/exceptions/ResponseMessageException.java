package de.belrafen.bimmercode.elm327.can.exceptions;

/**
 * Class for response message specific errors
 *
 */


public class ResponseMessageException extends Exception {

    /**
     * The message is passed to Exception and returned by getMessage.
     */
    public ResponseMessageException(String message) {
        super(message);
    }
}
