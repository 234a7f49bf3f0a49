/*
 * Kinds for outgoing Frame objects; OutgoingMessage tags single-frame payloads FIRST too.
 */
package de.belrafen.bimmercode.frame;

public enum FrameKind {
    SINGLE,
    FIRST,
    CONSECUTIVE
}
