/*
 * Strips every > character, splits the rest into trimmed non-empty lines and rejoins them with CR,
 * so "41 00\r\r>" becomes "41 00".
 */
package de.belrafen.bimmercode.core.response;

import de.belrafen.bimmercode.core.error.AdapterErrorChecker;

/**
 * Cleans an ELM327 reply: drops the prompt and the empty lines, leaving the reply lines.
 */
public class ResponseParser {
    private final String response;

    public ResponseParser(String elmResponse) {
        response = String.join("\r", AdapterErrorChecker.splitLines(elmResponse.replace(">", "")));
    }

    public String getResponse() {
        return response;
    }
}
