/*
 * Plain mutable container for three ControlUnitId slots named first, second and third; each slot
 * stays null until its setter is called.
 */
package de.belrafen.bimmercode.models;

public class EcuIdentSet {
    private ControlUnitId first;
    private ControlUnitId second;
    private ControlUnitId third;

    public ControlUnitId getFirst() {
        return first;
    }

    public ControlUnitId getSecond() {
        return second;
    }

    public ControlUnitId getThird() {
        return third;
    }

    public void setFirst(ControlUnitId first) {
        this.first = first;
    }

    public void setSecond(ControlUnitId second) {
        this.second = second;
    }

    public void setThird(ControlUnitId third) {
        this.third = third;
    }

}
