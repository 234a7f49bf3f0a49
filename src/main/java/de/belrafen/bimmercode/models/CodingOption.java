/*
 * Gson-mapped description of one coding option: an encoded name, section and description, a list
 * of value variants, and series and ECU-variant filters. findMatchingVariant walks the variants in
 * order and returns the first one whose requirements all hold against an EcuCollection and a
 * CodingBlocks store, as judged by matchesVariant. Names and sections are decoded through
 * TextUtils before display or sorting.
 */
package de.belrafen.bimmercode.models;

import com.google.gson.annotations.SerializedName;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.coding.CodingBlocks;
import de.belrafen.bimmercode.keys.FileUtils;
import de.belrafen.bimmercode.util.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class CodingOption implements Comparable<CodingOption> {
    @SerializedName("name")
    private String name;
    /**
     * Defaults here apply when the JSON omits the key, because Gson builds the object through its
     * default constructor.
     */
    @SerializedName("type")
    private int type = 0;
    @SerializedName("excludeECUVariants")
    private ArrayList<String> excludedEcuVariants;
    @SerializedName("descriptionText")
    private String description;
    @SerializedName("values")
    private ArrayList<Variant> values;
    @SerializedName("supportedForID8")
    private Boolean supportedForId8 = false;
    @SerializedName("section")
    private String section;
    @SerializedName("keepValuesSortOrder")
    private Boolean keepValuesSortOrder = false;
    @SerializedName("series")
    private ArrayList<String> series;

    /**
     * Appends .enc to the given name and checks for that file directly inside the data path.
     */
    public static boolean encFileExists(String filename) {
        filename += ".enc";
        File file = new File(FileUtils.getDataPath() + File.separator + filename);
        return file.exists();
    }

    @Override
    public int compareTo(CodingOption another) {
        // Sorts by decoded name, so ordering follows the displayed text rather than the stored
        // encoding.
        return this.getDecodedName().compareTo(another.getDecodedName());
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getExcludedEcuVariants() {
        return excludedEcuVariants;
    }

    public Boolean getKeepValuesSortOrder() {
        return keepValuesSortOrder;
    }

    public String getDecodedDescription() {
        return TextUtils.decode(getDescription());
    }

    public String getDecodedName() {
        return TextUtils.decode(getName());
    }

    public String getSectionName() {
        // Options without a section are grouped under the localized "other" label.
        if (getSection() == null) {
            return App.getInstance().getContext().getString(R.string.other);
        } else {
            return TextUtils.decode(getSection());
        }
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    /**
     * Returns null when there are no values or when no variant matches. Earlier variants win over
     * later ones.
     */
    public Variant findMatchingVariant(EcuCollection collection, CodingBlocks store) {
        if (getValues() == null) {
            return null;
        }

        for (Variant variant : getValues()) {
            if (matchesVariant(variant, collection, store)) {
                return variant;
            }
        }
        return null;
    }

    public ArrayList<String> getSeries() {
        return series;
    }

    /**
     * Returns null, not an empty list, when no series are set. The ids for each series code are
     * appended in order, and duplicates are kept.
     */
    public ArrayList<Integer> getSeriesIds() {
        if (getSeries() == null) {
            return null;
        }

        ArrayList<Integer> ids = new ArrayList<>();
        for (String serie : getSeries()) {
            ids.addAll(SeriesModel.getSeriesIdsForCode(serie));
        }

        return ids;
    }

    public Boolean getSupportedForId8() {
        return supportedForId8;
    }

    public int getType() {
        return type;
    }

    /**
     * Matches on decoded names and requires values to be non-null. Returns the first hit, or null
     * if none matches.
     */
    public Variant findVariantByName(String value) {
        for (Variant variant : getValues()) {
            if (variant.getDecodedName().equals(value)) {
                return variant;
            }
        }
        return null;
    }

    public ArrayList<Variant> getValues() {
        return values;
    }

    // A variant matches when every required function exists and all of its masked values equal the stored ones
    public boolean matchesVariant(Variant variant, EcuCollection collection, CodingBlocks store) {
        if (variant == null || variant.getFunctions() == null) {
            return false;
        }
        Boolean matches = true;
        // A missing function fails the variant unless its requirement is optional. A requirement
        // with no values only needs its function to exist.
        for (Requirement requirement : variant.getFunctions()) {
            CodingFunction function = collection.findSetting(requirement.getName());

            if (function == null) {
                if (requirement.isOptional()) {
                    continue;
                }
                return false;
            }

            if (requirement.getValues() == null) {
                continue;
            }

            Boolean conditionMatches = true;
            // Every mask is read even after a mismatch. The results are ANDed, so one differing
            // value fails the requirement and with it the variant.
            for (ValueMask mask : requirement.getValues()) {
                Integer currentValue = store.readValue(function, mask);
                conditionMatches = currentValue == mask.getValue() && conditionMatches;
            }
            matches = conditionMatches && matches;
        }
        return matches;
    }

    public void setValues(ArrayList<Variant> values) {
        this.values = values;
    }
}
