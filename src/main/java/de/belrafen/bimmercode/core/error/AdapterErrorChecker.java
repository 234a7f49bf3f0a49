/*
 * Static helpers for adapter traffic: byte arrays to and from hex text, splitting a reply into
 * trimmed lines, spotting error replies by their text, and reading a 16-bit big-endian code. None
 * of them keeps any state; ResponseParser relies on splitLines.
 */
package de.belrafen.bimmercode.core.error;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Hex conversion of adapter traffic and recognition of ELM error replies.
 */
public class AdapterErrorChecker {
    /**
     * Each entry is matched at either end of the upper-cased reply, so "NO DATA" also hits in "7E8
     * NO DATA", and "?" hits any reply that starts or ends with a question mark.
     */
    private static final String[] ERROR_RESPONSES = {"?", "NO DATA", "ERROR", "UNABLE TO CONNECT",
            "STOPPED", "BUFFER FULL", "CAN ERROR", "BUS BUSY", "BUS ERROR", "DATA ERROR", "FB ERROR"};

    /**
     * Contiguous upper-case hex, two characters a byte.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending, so the byte 0xF1 gives
            // F1 rather than FFFFFFF1; Locale.US keeps the digits ASCII.
            builder.append(String.format(Locale.US, "%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * @throws IllegalArgumentException if the text is not an even number of hex digits
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a non-hex character, which the check below turns into
            // the exception; lower-case digits are accepted as well.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex: " + hex);
            }
            // High nibble first: "F1" gives 0xF0 | 0x1 = 0xF1, which is stored as the signed byte
            // -15. An empty string yields an empty array.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * The non-empty lines of an adapter reply, trimmed.
     */
    public static ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        // The regex treats any run of CR and LF characters as one break, so blank lines vanish; an
        // empty input yields an empty list.
        for (String line : text.split("[\r\n]+")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public static boolean isErrorResponse(String response) {
        // The reply is trimmed and upper-cased first, so a lower-case "no data" with trailing
        // spaces still counts as an error.
        String text = response.trim().toUpperCase(Locale.US);
        for (String error : ERROR_RESPONSES) {
            if (text.startsWith(error) || text.endsWith(error)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The error code held by the first two bytes of an error-memory entry.
     */
    public static int toErrorCode(byte[] data) {
        // Big-endian: the bytes 0x9C 0x57 give 0x9C57. An array shorter than two bytes throws
        // ArrayIndexOutOfBoundsException.
        return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
    }
}
