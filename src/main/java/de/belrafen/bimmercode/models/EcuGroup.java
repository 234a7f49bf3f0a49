/*
 * Builds a fixed catalogue of control-unit groups. Each entry pairs a group id byte with the
 * series ids it applies to, a pair of translation keys and an icon. Lookups answer which groups
 * apply to a series, and which group an id means for that series. Nothing is cached: every lookup
 * calls createAll, which builds new objects and reads a shared preference, so a changed preference
 * takes effect on the next lookup. Catalogue order settles ties, because findGroup returns the
 * first entry that matches both id and series.
 */
package de.belrafen.bimmercode.models;

import android.preference.PreferenceManager;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;
import de.belrafen.bimmercode.localization.Translator;

import java.util.ArrayList;

/**
 * Catalogue entry that ties a group id byte to the series ids it applies to. The name and
 * description hold translation keys, not display text.
 */
public class EcuGroup {
    private String name;
    private String description;
    /**
     * Stored as a signed byte, so ids of 0x80 and above are negative; 0xA0 is held as -96.
     */
    private byte groupId;
    private ArrayList<Integer> seriesIds;
    private int iconRes;

    /**
     * Keeps the series id list by reference, so a caller that changes the list later also changes
     * this group.
     */
    public EcuGroup(String name, String description, byte groupId, ArrayList<Integer> seriesIds, int iconRes) {
        this.name = name;
        this.description = description;
        this.groupId = groupId;
        this.seriesIds = seriesIds;
        this.iconRes = iconRes;
    }

    /**
     * Returns a new list of new objects on each call, in a fixed order that lookups depend on.
     * App.getInstance() must already be available, since this reads the default shared
     * preferences.
     */
    public static ArrayList<EcuGroup> createAll() {
        String name;
        String description;
        ArrayList<EcuGroup> groups = new ArrayList<>();

        // These locals are used only by the first entry; the rest pass literals.
        name = "CAS_GROUP";
        description = "CAS_GROUP_DESCRIPTION";
        // Several entries share one group id, such as 0x40, 0x72, 0x01, 0x37 and 0x00. For one id
        // they are told apart only by their series lists. Where those lists overlap, the earlier
        // entry is the one findGroup returns.
        groups.add(new EcuGroup(name, description, (byte)0x40, SeriesModel.getLargeBaseSeriesIds(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("CAS_GROUP", "CAS_GROUP_E_DESCRIPTION",(byte)0x40, SeriesModel.getESeriesIds(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("FEM_GROUP", "FEM_GROUP_DESCRIPTION", (byte) 0x40, SeriesModel.getCoreSeriesIdsAlt(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("BDC_GROUP", "BDC_GROUP_DESCRIPTION", (byte) 0x40, SeriesModel.getBaseSeriesSubset(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("BDC_GROUP", "BDC_GROUP_G_DESCRIPTION", (byte) 0x40, SeriesModel.getGSeriesIdsAlt(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("FRM_GROUP", "FRM_GROUP_DESCRIPTION", (byte) 0x72, SeriesModel.getSeriesIdsWithEMix(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("REM_GROUP", "REM_GROUP_DESCRIPTION", (byte) 0x72, SeriesModel.getCoreSeriesIds(), R.drawable.ic_car_top_radiowaves_rear_left_and_rear_right));
        groups.add(new EcuGroup("ASD_GROUP", "ASD_GROUP_DESCRIPTION", (byte) 0x3F, SeriesModel.getAllSeriesIdsWithSupra(), R.drawable.ic_speaker_wave_3));
        groups.add(new EcuGroup("KOMBI_GROUP", "KOMBI_GROUP_DESCRIPTION", (byte) 0x60, SeriesModel.getSeriesIdsWithAllE(), R.drawable.ic_gauge_low));
        // When "skip_headunit" is true, the 0x63 entry is left out, so findGroup for 0x63 returns
        // null for every series; the preference defaults to false.
        if (!PreferenceManager.getDefaultSharedPreferences(App.getInstance().getBaseContext()).getBoolean("skip_headunit", false)) {
            groups.add(new EcuGroup("MMI_GROUP", "MMI_GROUP_DESCRIPTION", (byte) 0x63, SeriesModel.getAllSeriesIdsIncludingE(), R.drawable.ic_play_rectangle));
        }
        // 0x78 also has two entries, so where their series lists overlap, this one with the
        // general description is returned.
        groups.add(new EcuGroup("KLIMA_GROUP", "KLIMA_GROUP_DESCRIPTION", (byte) 0x78, SeriesModel.getAllSeriesIdsComplete(), R.drawable.ic_snowflake));
        groups.add(new EcuGroup("KLIMA_GROUP", "KLIMA_GROUP_E_DESCRIPTION", (byte) 0x78, SeriesModel.getESeriesSmall(), R.drawable.ic_snowflake));
        groups.add(new EcuGroup("FZD_GROUP", "FZD_GROUP_DESCRIPTION", (byte) 0x56, SeriesModel.getSeriesIdsWithExtras(), R.drawable.ic_light_beacon_max));
        groups.add(new EcuGroup("HKFM_GROUP", "HKFM_GROUP_DESCRIPTION", (byte) 0x0d, SeriesModel.getAllSeriesIds(), R.drawable.ic_car_side_rear_open));
        // The same name and description key appear under a second id, 0x6b, with another series
        // list, so one group name can match two ids.
        groups.add(new EcuGroup("HKFM_GROUP", "HKFM_GROUP_DESCRIPTION", (byte) 0x6b, SeriesModel.getSeriesIdsWithE5E6(), R.drawable.ic_car_side_rear_open));
        groups.add(new EcuGroup("ICM_GROUP", "ICM_GROUP_DESCRIPTION", (byte) 0x1c, SeriesModel.getBaseSeriesIds(), R.drawable.ic_steeringwheel_road_lane));
        groups.add(new EcuGroup("AIRBAG_GROUP", "AIRBAG_GROUP_DESCRIPTION", (byte) 0x01, SeriesModel.getAllESeriesIds(), R.drawable.ic_figure_seated_seatbelt));
        groups.add(new EcuGroup("AIRBAG_GROUP", "AIRBAG_GROUP_DESCRIPTION", (byte) 0x01, SeriesModel.getBaseSeriesIds(), R.drawable.ic_figure_seated_seatbelt));
        groups.add(new EcuGroup("AIRBAG_GROUP", "AIRBAG_GROUP_G_DESCRIPTION", (byte) 0x01, SeriesModel.getGSeriesIds(), R.drawable.ic_figure_seated_seatbelt));
        groups.add(new EcuGroup("AIRBAG_GROUP", "AIRBAG_GROUP_G_DESCRIPTION", (byte) 0x01, SeriesModel.getSupraSeriesIds(), R.drawable.ic_figure_seated_seatbelt));
        groups.add(new EcuGroup("TOP_REAR_SIDE_VIEW_CAMERA_GROUP", "TOP_REAR_SIDE_VIEW_CAMERA_GROUP_DESCRIPTION", (byte) 0x06, SeriesModel.getBaseSeriesIds(), R.drawable.ic_video));
        groups.add(new EcuGroup("PDC_GROUP", "PDC_GROUP_DESCRIPTION", (byte) 0x64, SeriesModel.getBaseSeriesIds(), R.drawable.ic_car_top_radiowaves_rear_left_and_rear_right));
        groups.add(new EcuGroup("PMA_GROUP", "PMA_GROUP_DESCRIPTION", (byte) 0x2c, SeriesModel.getBaseSeriesIds(), R.drawable.ic_car_top_radiowaves_rear_left_and_rear_right));
        groups.add(new EcuGroup("JUNCTION_BOX_GROUP", "JUNCTION_BOX_GROUP_E_DESCRIPTION", (byte) 0x00, SeriesModel.getEnabledSeriesWithE(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("SMART_POWER_ELECTRONICS_GATEWAY", "SMART_POWER_ELECTRONICS_GATEWAY_DESCRIPTION", (byte) 0x00, SeriesModel.getMiniRSeriesIds(), R.drawable.ic_autostartstop));
        groups.add(new EcuGroup("COMBOX_GROUP", "COMBOX_GROUP_DESCRIPTION", (byte) 0x36, SeriesModel.getCompactSeriesIds(), R.drawable.ic_speaker_wave_3));
        groups.add(new EcuGroup("SEAT_MODULE_DRIVER", "SEAT_MODULE_DRIVER_DESCRIPTION", (byte) 0x6d, SeriesModel.getAllSeriesIds(), R.drawable.ic_figure_seated_side_air_upper_and_lower));
        groups.add(new EcuGroup("SEAT_MODULE_PASSENGER", "SEAT_MODULE_PASSENGER_DESCRIPTION", (byte) 0x6e, SeriesModel.getAllSeriesIds(), R.drawable.ic_figure_seated_side_air_upper_and_lower));
        // 0x41 is also used by ANTI_THEFT_ALARM further down; for any series in both lists, this
        // earlier entry is what findGroup returns.
        groups.add(new EcuGroup("HEADLIGHT_DRIVER_MODULE_LEFT", "HEADLIGHT_DRIVER_MODULE_LEFT_DESCRIPTION", (byte) 0x41, SeriesModel.getAllSeriesIds(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("HEADLIGHT_DRIVER_MODULE_RIGHT", "HEADLIGHT_DRIVER_MODULE_RIGHT_DESCRIPTION", (byte) 0x42, SeriesModel.getAllSeriesIds(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("FRONT_LIGHT_LEFT", "FRONT_LIGHT_DESCRIPTION", (byte) 0x43, SeriesModel.getBaseAndGSeriesIds(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("FRONT_LIGHT_RIGHT", "FRONT_LIGHT_DESCRIPTION", (byte) 0x44, SeriesModel.getBaseAndGSeriesIds(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("KAFAS_GROUP", "KAFAS_GROUP_DESCRIPTION" , (byte) 0x5d, SeriesModel.getAllSeriesIds(), R.drawable.ic_car_top_lane_dashed_badge_steeringwheel));
        groups.add(new EcuGroup("TRANSMISSION_CONTROL_UNIT", "TRANSMISSION_CONTROL_UNIT_DESCRIPTION", (byte) 0x18, SeriesModel.getBaseSeriesIds(), R.drawable.ic_gearshape_2));
        groups.add(new EcuGroup("ENGINE_CONTROL_UNIT", "ENGINE_CONTROL_UNIT_DESCRIPTION", (byte) 0x12, SeriesModel.getGSeriesIdsWithSupra(), R.drawable.ic_autostartstop));
        groups.add(new EcuGroup("VEHICLE_SOUND_GENERATOR", "VEHICLE_SOUND_GENERATOR_DESCRIPTION", (byte) 0x2d, SeriesModel.getSeriesIdsWithI3I8Extra(), R.drawable.ic_car_top_radiowaves_front));
        groups.add(new EcuGroup("LIGHT_MODULE", "LIGHT_MODULE_DESCRIPTION", (byte) 0x70, SeriesModel.getSeriesE5E6Legacy(), R.drawable.ic_headlight_high_beam));
        groups.add(new EcuGroup("CONVERTIBLE_TOP_MODULE", "CONVERTIBLE_TOP_MODULE_DESCRIPTION", (byte)0x24, SeriesModel.getESeriesSubset(), R.drawable.ic_sun_max));
        groups.add(new EcuGroup("BODY_GATEWAY_MODULE", "BODY_GATEWAY_MODULE_DESCRIPTION", (byte) 0x00, SeriesModel.getSeriesE5E6Ids(), R.drawable.ic_mirror_side_left));
        groups.add(new EcuGroup("ANTI_THEFT_ALARM", "ANTI_THEFT_ALARM_DESCRIPTION", (byte) 0x41, SeriesModel.getESeriesSubsetAlt(), R.drawable.ic_light_beacon_max));
        // ANTI_THEFT_ALARM has a second entry under 0x50, so its name can be reached through
        // either id.
        groups.add(new EcuGroup("ANTI_THEFT_ALARM", "ANTI_THEFT_ALARM_DESCRIPTION", (byte) 0x50, SeriesModel.getAllSeriesIds(), R.drawable.ic_light_beacon_max));
        groups.add(new EcuGroup("HEAD_UP_DISPLAY", "HEAD_UP_DISPLAY_DESCRIPTION", (byte) 0x3d, SeriesModel.getE5E6Pair(), R.drawable.ic_text_viewfinder));
        // A list built inline, holding three series ids, used only by the next entry.
        ArrayList<Integer> seriesIds = new ArrayList<>();
        seriesIds.add(0x07);
        seriesIds.add(0x09);
        seriesIds.add(0x0B);
        groups.add(new EcuGroup("STEERING_COLUMN_CONTROL_UNIT", "STEERING_COLUMN_CONTROL_UNIT_DESCRIPTION", (byte) 0x02, seriesIds, R.drawable.ic_steeringwheel));
        // 0x37 is used here and again for AMPLIFIER below; where the series lists overlap, this
        // entry wins because it comes first.
        groups.add(new EcuGroup("RECEIVER_AUDIO_MODULE", "RECEIVER_AUDIO_MODULE_DESCRIPTION", (byte) 0x37, SeriesModel.getGSeriesIds(), R.drawable.ic_speaker_wave_3));
        groups.add(new EcuGroup("OPTIONAL_EXTRA_SYSTEM", "OPTIONAL_EXTRA_SYSTEM_DESCRIPTION", (byte) 0x22, SeriesModel.getAllSeriesIdsAlt(), R.drawable.ic_car_top_lane_dashed_departure_left));
        groups.add(new EcuGroup("AMPLIFIER", "AMPLIFIER_DESCRIPTION", (byte) 0x37, SeriesModel.getESeriesAndBaseSeriesIds(), R.drawable.ic_speaker_wave_3));
        // A second MMI_GROUP entry under 0xA0. It is added whatever the skip_headunit preference
        // says, and as a byte its id is -96.
        groups.add(new EcuGroup("MMI_GROUP", "MMI_GROUP_DESCRIPTION", (byte) 0xA0, SeriesModel.getAllESeriesIds(), R.drawable.ic_play_rectangle));
        // Third entry for 0x72, after FRM_GROUP and REM_GROUP; it is returned only for series in
        // neither of their lists.
        groups.add(new EcuGroup("BODY_BASE_MODULE", "BODY_BASE_MODULE_DESCRIPTION", (byte) 0x72, SeriesModel.getE5E6Series(), R.drawable.ic_windshield_rear_and_spray));

        return groups;
    }

    /**
     * A group with a null or empty series list matches every series id. Each call rebuilds the
     * whole catalogue.
     */
    public static ArrayList<EcuGroup> getGroupsForSeries(int seriesId) {
        // Rebuilds the catalogue each time, so groups from two calls are never the same objects,
        // and EcuGroup has no equals of its own.
        ArrayList<EcuGroup> groups = createAll();
        ArrayList<EcuGroup> returnGroups = new ArrayList<>();
        for (EcuGroup group : groups) {
            // Checks the stored list, not a copy, so a list changed by a caller after construction
            // changes what matches.
            if (group.getSeriesIds() == null || group.getSeriesIds().size() == 0) {
                returnGroups.add(group);
                continue;
            }
            // seriesId is autoboxed, and contains matches the boxed Integer by value.
            if (!group.getSeriesIds().contains(seriesId)) continue;
            // Kept in catalogue order, which findGroup relies on.
            returnGroups.add(group);
        }
        return  returnGroups;
    }

    /**
     * Compares bytes, so callers must pass the id cast to byte: (byte) 0xA0 matches the second
     * MMI_GROUP entry. Returns null when no group valid for that series has the id.
     */
    public static EcuGroup findGroup(byte groupId, int seriesId) {
        // Searches only groups valid for seriesId, so an id that exists for other series still
        // gives null.
        for (EcuGroup group : getGroupsForSeries(seriesId)) {
            if (group.getGroupId() == groupId) return group;
        }
        return null;
    }


    public byte getGroupId() {
        return groupId;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * getDescription and getName hold translation keys; these two return the text Translator gives
     * for them.
     */
    public String getDescriptionText() {
        return Translator.translate(getDescription());
    }

    public String getNameText() {
        return Translator.translate(getName());
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this group.
     */
    public ArrayList<Integer> getSeriesIds() {
        return seriesIds;
    }

}
