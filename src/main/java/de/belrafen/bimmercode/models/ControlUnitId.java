/*
 * Mutable identifier of a control unit made of a label and three numbers, filled through setters
 * and rendered as text by toString.
 */
package de.belrafen.bimmercode.models;

public class ControlUnitId {

    private int minor;
    private int major;
    private String label;
    private int revision;

    public int getMinor() {
        return minor;
    }

    public int getMajor() {
        return major;
    }

    public String getLabel() {
        return label;
    }

    public int getRevision() {
        return revision;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    @Override
    public String toString() {
        // Puts major before minor, e.g. label "ABC", major 1, minor 2 and revision 3 give
        // "ABC-1-2-3"; a null label prints as "null".
        return String.format("%s-%d-%d-%d", getLabel(), getMajor(), getMinor(), getRevision());
    }
}
