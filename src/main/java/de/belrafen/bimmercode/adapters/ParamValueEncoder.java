/*
 * Builds display text from the values of one coding param, which are read afresh from it on every
 * getValueString call.
 */
package de.belrafen.bimmercode.adapters;

import de.belrafen.bimmercode.models.CodingParam;
import de.belrafen.bimmercode.models.ValueHolder;

import java.util.Locale;

/**
 * A param's values as text: each value in two upper-case hex digits, in the param's order,
 * separated by spaces.
 */
public class ParamValueEncoder {
    private final CodingParam param;

    public ParamValueEncoder(CodingParam param) {
        this.param = param;
    }

    public String getValueString() {
        StringBuilder builder = new StringBuilder();
        for (ValueHolder value : param.getValues()) {
            // A space goes only between values, never before the first one.
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // The & 0xFF turns a signed value into 0..255 before formatting, so values 10 and -1
            // give "0A FF". Locale.US keeps the digits ASCII. A param with no values gives an
            // empty string.
            builder.append(String.format(Locale.US, "%02X", value.getValue() & 0xFF));
        }
        return builder.toString();
    }
}
