/*
 * Callback interface with one method, refresh, that implementers run on request.
 */
package de.belrafen.bimmercode.fragments;

public interface Refreshable {
    void refresh();
}
