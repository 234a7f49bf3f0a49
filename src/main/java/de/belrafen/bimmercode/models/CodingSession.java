/*
 * Process-wide singleton holding the coding state: three CodingBlocks stores, the ECU catalog, the
 * selected data group, and the current function and option. Callers fill these through the
 * setters. AmbientLayer, for one, reads the catalog and primary store through getInstance.
 */
package de.belrafen.bimmercode.models;

import de.belrafen.bimmercode.coding.CodingBlocks;

import java.util.ArrayList;

public class CodingSession {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CodingSession instance = new CodingSession();
    private CodingBlocks primaryStore;
    private CodingBlocks backupStore;
    private CodingBlocks cacheStore;
    private EcuCollection catalog;
    private DataGroup selection;
    private CodingFunction current;
    private CodingOption currentOption;

    private CodingSession() {

    }

    public static CodingSession getInstance() {
        return instance;
    }

    /**
     * Clears the catalog, selection, current function and option, but keeps the primary, backup
     * and cache stores.
     */
    public void reset() {
        catalog = null;
        selection = null;
        current = null;
        currentOption = null;
    }

    public CodingBlocks getPrimaryStore() {
        return primaryStore;
    }

    public EcuCollection getCatalog() {
        return catalog;
    }

    public CodingFunction getCurrent() {
        return current;
    }

    public ArrayList<CodingFunction> getMatchingItems() {
        // Returns null until both catalog and selection are set. After that, it asks the catalog
        // for the settings of the selected group.
        if (catalog == null || selection == null) {
            return null;
        }
        return catalog.getSettingsOf(selection);
    }

    public DataGroup getSelection() {
        return selection;
    }

    public CodingOption getCurrentOption() {
        return currentOption;
    }

    public boolean hasAll() {
        // The backup and cache stores are not required here.
        return getPrimaryStore() != null && getCatalog() != null && getSelection() != null;
    }

    public CodingBlocks getBackupStore() {
        return backupStore;
    }

    public CodingBlocks getCacheStore() {
        return cacheStore;
    }

    public void setPrimaryStore(CodingBlocks value) {
        primaryStore = value;
    }

    public void setCatalog(EcuCollection value) {
        catalog = value;
    }

    public void setCurrent(CodingFunction value) {
        current = value;
    }

    public void setSelection(DataGroup value) {
        selection = value;
    }

    public void setCurrentOption(CodingOption value) {
        currentOption = value;
    }

    public void setBackupStore(CodingBlocks value) {
        backupStore = value;
    }

    public void setCacheStore(CodingBlocks value) {
        cacheStore = value;
    }
}
