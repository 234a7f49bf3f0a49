/*
 * Edits one RGB color that the catalog stores as three separate coding functions, named after the
 * color with _R, _G and _B suffixes. The constructor resolves all three in the current session's
 * catalog and reads their raw values from the primary store. writeColor pushes a chosen color back
 * as one byte per channel. All reads and writes go through the CodingSession singleton, so a
 * session with a loaded catalog and primary store must exist before construction.
 */
package de.belrafen.bimmercode.models;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Foundation class for generic color editing
 */
public class ColorSetting {
    /**
     * Last values read by loadValues; they stay 0 if reading fails and writeColor does not update
     * them.
     */
    private int red;
    private int green;
    private int blue;

    CodingFunction redChannel;
    CodingFunction greenChannel;
    CodingFunction blueChannel;

    /**
     * Creates a new generic color instance
     *
     * @param name the name of the function
     */
    public ColorSetting(String name) {

        String redChannelName = String.format("%s_R", name);
        // Each lookup throws NullPointerException if the catalog has no function with that name;
        // for example, a name of INTERIOR requires INTERIOR_R to exist.
        this.redChannel = Objects.requireNonNull(CodingSession.getInstance().getCatalog().findSetting(redChannelName));

        String greenChannelName = String.format("%s_G", name);
        this.greenChannel = Objects.requireNonNull(CodingSession.getInstance().getCatalog().findSetting(greenChannelName));

        String blueChannelName = String.format("%s_B", name);
        this.blueChannel = Objects.requireNonNull(CodingSession.getInstance().getCatalog().findSetting(blueChannelName));

        // Runs after all three channels are resolved because it reads them through their getters.
        loadValues();
    }

    public int getBlue() {
        return blue;
    }

    public CodingFunction getBlueChannel() {
        return blueChannel;
    }

    public RgbColor toColor() {
        return new RgbColor(getRed(), getGreen(), getBlue());
    }

    public int getGreen() {
        return green;
    }

    public CodingFunction getGreenChannel() {
        return greenChannel;
    }

    public int getRed() {
        return red;
    }

    public CodingFunction getRedChannel() {
        return redChannel;
    }

    /**
     * Writes the color to the three channel functions
     *
     * @param colorOption the color to set
     */
    public void writeColor(ColorOption colorOption) {

        // Color.red takes bits 16 to 23 of the ARGB int. For example, 0xFFFF8000 gives red 0xFF,
        // stored as byte -1, and green 0x80, stored as byte -128.
        byte redByte = (byte) (Color.red(colorOption.getValue()) & 0xFF);
        ArrayList<ValueHolder> redValHolderList = new ArrayList<ValueHolder>();
        redValHolderList.add(new ValueHolder(0, redByte));
        CodingSession.getInstance().getPrimaryStore().writeBits(CodingSession.getInstance().getCatalog(), this.getRedChannel(), new CodingParam(redValHolderList));

        byte greenByte = (byte) (Color.green(colorOption.getValue()) & 0xFF);
        ArrayList<ValueHolder> greenValHolderList = new ArrayList<ValueHolder>();
        greenValHolderList.add(new ValueHolder(0, greenByte));
        CodingSession.getInstance().getPrimaryStore().writeBits(CodingSession.getInstance().getCatalog(), this.getGreenChannel(), new CodingParam(greenValHolderList));

        byte blueByte = (byte) (Color.blue(colorOption.getValue()) & 0xFF);
        ArrayList<ValueHolder> blueValHolderList = new ArrayList<ValueHolder>();
        blueValHolderList.add(new ValueHolder(0, blueByte));
        CodingSession.getInstance().getPrimaryStore().writeBits(CodingSession.getInstance().getCatalog(), this.getBlueChannel(), new CodingParam(blueValHolderList));
    }

    /**
     * Loads the current values of the three channel functions
     */
    void loadValues() {

        // red
        ArrayList<Integer> currentRedValueList = CodingSession.getInstance()
                .getPrimaryStore()
                .extractRawValues(this.getRedChannel(), this.getRedChannel().getStorageInfo());

        // Every channel must yield exactly one raw value. The fields are assigned only after all
        // three checks pass, so one bad channel leaves all three previous values untouched rather
        // than a mix.
        if (currentRedValueList.size() != 1) {
            // invalid number of values
            return;
        }

        // green
        ArrayList<Integer> currentGreenValueList = CodingSession.getInstance()
                .getPrimaryStore()
                .extractRawValues(this.getGreenChannel(), this.getGreenChannel().getStorageInfo());

        if (currentGreenValueList.size() != 1) {
            // invalid number of values
            return;
        }

        // blue
        ArrayList<Integer> currentBlueValueList = CodingSession.getInstance()
                .getPrimaryStore()
                .extractRawValues(this.getBlueChannel(), this.getBlueChannel().getStorageInfo());

        if (currentBlueValueList.size() != 1) {
            // invalid number of values
            return;
        }

        // assign current values
        this.red = currentRedValueList.get(0);
        this.green = currentGreenValueList.get(0);
        this.blue = currentBlueValueList.get(0);
    }
}
