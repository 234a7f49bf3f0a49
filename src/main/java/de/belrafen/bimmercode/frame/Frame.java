/*
 * Holds one outgoing frame's kind and bytes in public mutable fields; toString shows the bytes as
 * hex through AdapterErrorChecker.
 */
package de.belrafen.bimmercode.frame;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

public class Frame {

    public FrameKind type;
    public byte[] data;

    public Frame(FrameKind type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString() {
        return AdapterErrorChecker.bytesToHex(data);
    }
}
