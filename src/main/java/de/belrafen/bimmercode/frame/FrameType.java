/*
 * Type of a parsed ResponseFrame, read from upper nibble 0, 1 or 2.
 */
package de.belrafen.bimmercode.frame;

public enum FrameType {
    SINGLE,
    FIRST,
    CONSECUTIVE
}
