/*
 * Adds the stamp text to the base target. The text stays null until setCps is called, and
 * CpsWriteTask reads it at construction.
 */
package de.belrafen.bimmercode.codingtasks;

/**
 * The target and the coding stamp (CPS) to write to it.
 */
public class CpsWriteRequest extends TaskContext {
    private String cps;

    public CpsWriteRequest(byte target) {
        super(target);
    }

    public String getCps() {
        return cps;
    }

    public void setCps(String cps) {
        this.cps = cps;
    }
}
