package de.belrafen.bimmercode.models;

import java.util.ArrayList;

/**
 * Wraps a list of coding descriptions and answers every lookup by scanning all ECUs in list order.
 */
public class EcuCollection {
    /**
     * Contains collection of ECU descriptions
     */
    private ArrayList<CodingDescription> ecus;


    /**
     * Constructor
     *
     * @param ecus
     */
    public EcuCollection(ArrayList<CodingDescription> ecus) {
        // The list is kept by reference, so later changes by the caller show up in every lookup.
        this.ecus = ecus;
    }


    /**
     * Returns all ECUs
     *
     * @return
     */
    public ArrayList<CodingDescription> getEcus() {
        // Returns the stored list itself, not a copy.
        return ecus;
    }


    /**
     * Returns a list of parameter ids
     *
     * @return
     */
    public ArrayList<Integer> getParameterIds() {
        // One id per group, in ECU order and then group order; duplicate addresses are kept.
        ArrayList<Integer> result = new ArrayList<>();
        for (CodingDescription ecu : ecus) {
            for (DataGroup category : ecu.getGroups()) {
                result.add(category.getAddress());
            }
        }
        return result;
    }


    /**
     * Returns single setting definition
     *
     * @param name
     * @return
     */
    public CodingFunction findSetting(String name) {
        // The first match wins, so when two ECUs share a setting name the earlier ECU in the list
        // is used; null when none matches.
        for (CodingDescription ecu : ecus) {
            CodingFunction parameter = ecu.findParam(name);
            if (parameter != null) {
                return parameter;
            }
        }
        return null;
    }


    /**
     * Returns all settings available for the set of ECUs
     *
     * @return
     */
    public ArrayList<CodingFunction> getAllSettings() {
        ArrayList<CodingFunction> result = new ArrayList<>();
        for (CodingDescription ecu : ecus) {
            result.addAll(ecu.getAllParams());
        }
        return result;
    }


    /**
     * Returns all the settings that belong to provided ECU parameter
     *
     * @param group
     * @return
     */
    public ArrayList<CodingFunction> getSettingsOf(DataGroup group) {
        return group.getFunctions();
    }


    /**
     * Returns the data group for provided id
     *
     * @param id
     * @return
     */
    public DataGroup findParameterById(Integer id) {
        // Returns the first group with that address, or null when there is none.
        for (CodingDescription ecu : ecus) {
            for (DataGroup category : ecu.getGroups()) {
                if (category.getAddress() == id) {
                    return category;
                }
            }
        }
        return null;
    }


    /**
     * Returns available values of provided setting
     *
     * @param setting
     * @return
     */
    public ArrayList<ValueHolder> getSettingOptions(CodingParam setting) {
        return setting.getValues();
    }


    /**
     * Returns ECU parameters of provided setting
     *
     * @param setting
     * @return
     */
    public ArrayList<CodingParam> getOptionsOf(CodingFunction setting) {
        return setting.getParams();
    }


    /**
     * Returns the signature ids of all ECUs
     *
     * @return
     */
    public ArrayList<Integer> getEcuIds() {
        ArrayList<Integer> result = new ArrayList<>();
        for (CodingDescription ecu : ecus) {
            result.add(ecu.getSignatureId());
        }
        return result;
    }


    /**
     * Returns storage info of provided setting
     *
     * @param setting
     * @return
     */
    public BitRange getSettingDetail(CodingFunction setting) {
        return setting.getStorageInfo();
    }


    /**
     * Returns the data groups whose data group class is USER
     *
     * @return
     */
    public ArrayList<DataGroup> getUserParameters() {
        ArrayList<DataGroup> result = new ArrayList<>();

        for (CodingDescription ecu : ecus) {

            // getUserGroups is narrowed again here: only groups whose class equals "USER" exactly,
            // case-sensitive, are kept.
            ArrayList<DataGroup> matches = ecu.getUserGroups();
            for (DataGroup category : matches) {
                if (category.getDataGroupClass().equals("USER")) {
                    result.add(category);
                }
            }
        }

        return result;
    }


    /**
     * Returns true if the change has a non-zero type or any ECU is satisfied by it
     *
     * @param change
     * @return
     */
    public boolean hasPendingChange(CodingOption change) {
        // A non-zero type counts as pending without asking any ECU; with type 0 and no ECUs the
        // result is false.
        if (change.getType() != 0) {
            return true;
        }
        for (CodingDescription ecu : ecus) {
            if (ecu.isSatisfied(change)) {
                return true;
            }
        }
        return false;
    }
}
