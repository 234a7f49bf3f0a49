/*
 * Decodes a status record from a byte array into a code, an auth value and a status byte, and
 * turns them into text using FscEntry lookups and Android string resources.
 */
package de.belrafen.bimmercode.models;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;

public class FscStatus {
    int fscCode;
    int auth;
    int status;

    /**
     * Needs at least six bytes: bytes 0-1 and 2-3 are big-endian 16-bit values, byte 4 is skipped
     * and byte 5 is the status, e.g. 0x00 0xA1 0x12 0x34 gives code 0x00A1 and auth 0x1234.
     */
    public FscStatus(byte[] b) {
        this.fscCode = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
        this.auth = ((b[2] & 0xff) << 8) | (b[3] & 0xff);
        // Without & 0xff, a status byte above 0x7F becomes negative and matches no case in
        // describeStatus.
        this.status = b[5];
    }

    public int getFscCode() {
        return this.fscCode;
    }

    public String getFscHex() {
        // Four uppercase zero-padded hex digits, e.g. 161 gives "00A1"; this string is the key
        // getDescription looks up.
        return String.format("%04X", fscCode);
    }

    public String getDescription() {
        FscEntry entry = FscEntry.findByApplicationNumber(App.getInstance().getContext(), getFscHex());
        if (entry != null) {
            return entry.getLocalizedDescription();
        }

        return App.getInstance().getContext().getString(R.string.unknown_fsc);
    }

    public int getStatus() {
        return this.status;
    }

    public String describeStatus() {
        if (status == 0x02) {
            return App.getInstance().getContext().getString(R.string.fsc_accepted);
        } else if (status == 0x03) {
            return App.getInstance().getContext().getString(R.string.fsc_rejected);
        } else if (status == 0x01) {
            return App.getInstance().getContext().getString(R.string.fsc_uploaded);
        } else if (status == 0x04) {
            return App.getInstance().getContext().getString(R.string.fsc_cancelled);
        }
        return App.getInstance().getContext().getString(R.string.fsc_not_available);
    }

    public int getAuth() {
        return this.auth;
    }

    public String getAuthHex() {
        return String.format("%04X", auth);
    }

    @Override
    public String toString() {
        // Code and auth hex are joined with no separator, e.g. "00A11234 <description> - <status
        // text>".
        return getFscHex() + getAuthHex() + " " + getDescription() + " - " + describeStatus();
    }
}
