/*
 * Binds one ambient color layer to a coding setting from the session catalog. It moves that
 * layer's color code in and out of the session's primary store as a single byte at position 0.
 */
package de.belrafen.bimmercode.models;

import java.util.ArrayList;

public class AmbientLayer {
    private ColorCode color;
    CodingFunction target;

    public AmbientLayer(String targetSetting) {
        target = CodingSession.getInstance().getCatalog().findSetting(targetSetting);
        loadColor();
    }

    public ColorCode getColor() {
        return color;
    }

    public CodingFunction getTarget() {
        return target;
    }

    public void setColor(ColorCode code) {
        ArrayList<ValueHolder> holders = new ArrayList<>();
        // Only the low byte of the code is written, so 0x1F7 would be stored as 0xF7.
        holders.add(new ValueHolder(0, (byte) (code.getCode() & 0xFF)));
        CodingSession.getInstance().getPrimaryStore().writeBits(CodingSession.getInstance().getCatalog(), getTarget(), new CodingParam(holders));
    }

    void loadColor() {
        ArrayList<Integer> values = CodingSession.getInstance().getPrimaryStore().extractRawValues(getTarget(), getTarget().getStorageInfo());
        // Anything other than exactly one value leaves color unchanged. If the first load fails,
        // color stays null.
        if (values.size() != 1) {
            return;
        }
        color = new ColorCode(values.get(0));
    }
}
