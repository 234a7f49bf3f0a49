/*
 * Response holding bytes as given; getData skips frame assembly and length trimming.
 */
package de.belrafen.bimmercode.frame;

public class RawResponseMessage extends ResponseMessage {
    private byte[] data;

    public RawResponseMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
