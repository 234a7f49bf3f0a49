package de.belrafen.bimmercode.elm327.can.exceptions;

/**
 * Exception class for CAN response frame errors
 *
 */


public class ResponseFrameException extends Exception {

    /**
     * The message is passed to Exception and returned by getMessage.
     */
    public ResponseFrameException(String msg) {
        super(msg);
    }
}
