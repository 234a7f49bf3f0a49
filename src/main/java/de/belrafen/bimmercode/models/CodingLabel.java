/*
 * A Variant whose decoded name is its stored name, unchanged.
 */
package de.belrafen.bimmercode.models;

public class CodingLabel extends Variant {
    @Override
    public String getDecodedName() {
        return this.name;
    }
}
