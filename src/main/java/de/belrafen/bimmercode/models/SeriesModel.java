/*
 * Maps integer series ids to localized names and descriptions through string resources, and
 * supplies many fixed id lists, most built from getBaseSeriesIds, getGSeriesIds and
 * getAllESeriesIds. An instance pairs a Context with one id and looks its name and description up
 * on each call through the static switches, so sorting with SeriesNameComparator depends on those
 * lookups. saveSeries stores the chosen id in the default SharedPreferences under the key
 * R.string.series, and getSavedSeries reads it back, or returns 5 in demo mode.
 * getSeriesIdsForCode turns a text code into a list of ids, and isSeriesSupported checks an id
 * against several of the lists. Every list method builds a new ArrayList on each call, so a caller
 * can change the result without affecting other callers.
 */
package de.belrafen.bimmercode.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.belrafen.bimmercode.App;
import de.belrafen.bimmercode.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base, G and E lists are disjoint, and together with id 38 they cover every id from 1 to 45
 * exactly once. Any id added to a switch below must also be added to the lists and loops that
 * should include it.
 */
public class SeriesModel {

    /**
     * Kept only so that getName and getDescription can resolve string resources. The instance
     * holds whatever Context the caller passed in.
     */
    private Context context;
    /**
     * Ids 1 to 45 resolve to a name and description. Any other value makes both getters return
     * null.
     */
    private int seriesId;

    /**
     * Orders models by their resolved display name, so the order follows the active locale's
     * strings rather than the ids. A model whose id has no name returns null from getName, and
     * compare would then throw a NullPointerException.
     */
    public static class SeriesNameComparator implements Comparator<SeriesModel> {

        @Override
        public int compare(SeriesModel leftSeries, SeriesModel rightSeries) {
            // String.compareTo compares UTF-16 code units and is case-sensitive, so "X1…" sorts
            // before "i3…" because upper-case letters have lower codes.
            return leftSeries.getName().compareTo(rightSeries.getName());
        }
    }

    /**
     * No check is made on the id. An out-of-range id is only noticed later, when getName or
     * getDescription returns null.
     */
    public SeriesModel(Context context, int seriesId) {
        this.context = context;
        this.seriesId = seriesId;
    }

    /**
     * The 18 base ids followed by 28, 29 and 32 to 35, 24 entries in all. Of the getAllESeriesIds
     * list it leaves out 30, 31 and 36.
     */
    public static ArrayList<Integer> getEnabledSeriesWithE() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.add(28);
        list.add(29);
        list.add(32);
        list.add(33);
        list.add(34);
        list.add(35);
        return list;
    }

    /**
     * Always a fresh two-element list [30, 31]. getSeriesE5E6Ids and getSeriesE5E6Legacy return
     * the same contents.
     */
    public static ArrayList<Integer> getE5E6Series() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(30);
        list.add(31);
        return list;
    }

    /**
     * Same contents as getE5E6Series: [30, 31].
     */
    public static ArrayList<Integer> getSeriesE5E6Ids() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(30);
        list.add(31);
        return list;
    }

    /**
     * Same contents as getE5E6Series: [30, 31].
     */
    public static ArrayList<Integer> getSeriesE5E6Legacy() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(30);
        list.add(31);
        return list;
    }

    /**
     * Base ids then G ids: 18 + 17 = 35 entries, covering 1 to 27 and 37, 39 to 45. Id 38 is not
     * included. getAllSeriesIdsAlt and getBaseAndGSeriesIds build the same list.
     */
    public static ArrayList<Integer> getAllSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        return list;
    }

    /**
     * Four ids taken from the base list; getCoreSeriesIdsAlt returns the same values.
     */
    public static ArrayList<Integer> getCoreSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(5);
        list.add(6);
        return list;
    }

    /**
     * Identical in content and order to getAllSeriesIds.
     */
    public static ArrayList<Integer> getAllSeriesIdsAlt() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        return list;
    }

    /**
     * Single-element list holding id 36, which getAllESeriesIds also contains.
     */
    public static ArrayList<Integer> getMiniRSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(36);
        return list;
    }

    /**
     * In demo mode the stored preference is ignored and 5 is returned. Otherwise the value comes
     * from the same key that saveSeries writes. If nothing was ever saved, the default 0 comes
     * back, and getSeriesName and getSeriesDescription return null for 0, so callers must treat 0
     * as "no series chosen".
     */
    public static Integer getSavedSeries(Context context) {
        if(App.getInstance().isDemoMode()) {
            return 5;
        } else {
            // Uses the app-wide default preference file, the same one saveSeries writes. This is
            // what lets a saved id be read back here.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            return settings.getInt(context.getString(R.string.series), 0);
        }
    }

    /**
     * seriesSetType 0 means every id from 1 to 45, 1 the E ids, 2 the base ids, and 3 the G ids
     * plus 38. Any other value gives an empty list. The result is always sorted by display name,
     * never by id.
     */
    public static ArrayList<SeriesModel> getSeriesModels(Context context, int seriesSetType) {
        ArrayList<SeriesModel> seriesIds = new ArrayList<>();

        // The loop bound 46 is exclusive, so ids 1 to 45 are created, 45 models, matching the ids
        // the name switch knows.
        if (seriesSetType == 0) {
            //all series
            for (int i = 1; i < 46; i++) {
                seriesIds.add(new SeriesModel(context, i));
            }
        } else if (seriesSetType == 1) {
            //e series
            for (int i : getAllESeriesIds()) {
                // getAllESeriesIds yields 28 to 36, so this set holds 9 models.
                seriesIds.add(new SeriesModel(context, i));
            }
        } else if (seriesSetType == 2) {
            //f series
            for (int i : getBaseSeriesIds()) {
                // 18 models, one for each id in getBaseSeriesIds.
                seriesIds.add(new SeriesModel(context, i));
            }
        } else if (seriesSetType == 3) {
            //g series
            for (int i : getGSeriesIds()) {
                // 17 G models; adding 38 below makes 18, the same ids as getGSeriesIdsWithSupra.
                seriesIds.add(new SeriesModel(context, i));
            }
            //Supra
            seriesIds.add(new SeriesModel(context, 38));
        }

        // Sorting runs after the list is built, so the order of the source lists does not matter.
        // Every id added above lies in 1 to 45, so each name resolves to non-null and the
        // comparator cannot throw here. Collections.sort is stable, so models with equal names
        // keep their insertion order.
        Collections.sort(seriesIds, new SeriesNameComparator());

        return seriesIds;
    }

    /**
     * The code is lower-cased before each comparison, so "X5" and "x5" both give [19]. Four group
     * codes return multi-id lists: "i" gives 19 ids, "g" 17, "f" 18 and "gasoline" 31. Every other
     * known code maps to exactly one id, and an unknown code gives an empty list. A null code
     * throws a NullPointerException at the first toLowerCase call.
     */
    public static ArrayList<Integer> getSeriesIdsForCode(String seriesCode) {
        if (seriesCode.toLowerCase().equals("i")) {
            // 22 and 23 followed by all 17 G ids.
            return getSeriesIdsWithI3I8();
        } else if (seriesCode.toLowerCase().equals("g")) {
            return getGSeriesIds();
        } else if (seriesCode.toLowerCase().equals("f")) {
            return getBaseSeriesIds();
        } else if (seriesCode.toLowerCase().equals("gasoline")) {
            // The 31-id list from getGasolineSeriesIds.
            return getGasolineSeriesIds();
        } else if (seriesCode.toLowerCase().equals("1")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(1);
            return ids;
        } else if (seriesCode.toLowerCase().equals("2")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(2);
            return ids;
        } else if (seriesCode.toLowerCase().equals("2at")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(3);
            return ids;
        } else if (seriesCode.toLowerCase().equals("2gt")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(4);
            return ids;
        } else if (seriesCode.toLowerCase().equals("3")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(5);
            return ids;
        } else if (seriesCode.toLowerCase().equals("4")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(6);
            return ids;
        } else if (seriesCode.toLowerCase().equals("5")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(7);
            return ids;
        } else if (seriesCode.toLowerCase().equals("5g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(8);
            return ids;
        } else if (seriesCode.toLowerCase().equals("6")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(9);
            return ids;
        } else if (seriesCode.toLowerCase().equals("6g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(10);
            return ids;
        } else if (seriesCode.toLowerCase().equals("7")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(11);
            return ids;
        } else if (seriesCode.toLowerCase().equals("7g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(12);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x1")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(13);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x2")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(14);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x3")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(15);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x3g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(16);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x4")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(17);
            // "x5" maps to 19. Id 18 is not reached by any code in this chain.
            return ids;
        } else if (seriesCode.toLowerCase().equals("x5")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(19);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x5g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(20);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x6")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(21);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x6g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(40);
            return ids;
        } else if (seriesCode.toLowerCase().equals("i3")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(22);
            return ids;
        } else if (seriesCode.toLowerCase().equals("i8")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(23);
            return ids;
        } else if (seriesCode.toLowerCase().equals("mini")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(24);
            return ids;
        } else if (seriesCode.toLowerCase().equals("3g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(25);
            return ids;
        } else if (seriesCode.toLowerCase().equals("4g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(42);
            return ids;
        } else if (seriesCode.toLowerCase().equals("x7g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(27);
            return ids;
        } else if (seriesCode.toLowerCase().equals("z4g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(26);
            return ids;
        } else if (seriesCode.toLowerCase().equals("e60")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(30);
            return ids;
        } else if (seriesCode.toLowerCase().equals("e63")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(31);
            return ids;
        } else if (seriesCode.toLowerCase().equals("e70")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(33);
            return ids;
        } else if (seriesCode.toLowerCase().equals("e71")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(34);
            return ids;
        } else if (seriesCode.toLowerCase().equals("i4")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(43);
            return ids;
        } else if (seriesCode.toLowerCase().equals("1g")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(39);
            return ids;
        } else if (seriesCode.toLowerCase().equals("2gc")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(41);
            return ids;
        } else if (seriesCode.toLowerCase().equals("ix3")) {
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(45);
            return ids;
        }

        // Reached for any unmatched code, including the empty string. Callers that loop over the
        // result simply do nothing.
        return new ArrayList<>();
    }

    /**
     * Each id from 1 to 45 has its own description resource. Any other id falls through to return
     * null, so callers such as getDescription may receive null.
     */
    public static String getSeriesDescription(Context context, int seriesId) {
        switch(seriesId) {
            case 1:
                return context.getString(R.string.BMW_1_SERIES_DESCRIPTION);
            case 2:
                return context.getString(R.string.BMW_2_SERIES_DESCRIPTION);
            case 3:
                return context.getString(R.string.BMW_2_SERIES_ACTIVE_TOURER_DESCRIPTION);
            case 4:
                return context.getString(R.string.BMW_2_SERIES_GRAN_TOURER_DESCRIPTION);
            case 5:
                return context.getString(R.string.BMW_3_SERIES_DESCRIPTION);
            case 6:
                return context.getString(R.string.BMW_4_SERIES_DESCRIPTION);
            case 7:
                return context.getString(R.string.BMW_5_SERIES_DESCRIPTION);
            case 8:
                return context.getString(R.string.BMW_5_G_SERIES_DESCRIPTION);
            case 9:
                return context.getString(R.string.BMW_6_SERIES_DESCRIPTION);
            case 10:
                return context.getString(R.string.BMW_6_G_SERIES_DESCRIPTION);
            case 11:
                return context.getString(R.string.BMW_7_SERIES_DESCRIPTION);
            case 12:
                return context.getString(R.string.BMW_7_G_SERIES_DESCRIPTION);
            case 13:
                return context.getString(R.string.BMW_X1_SERIES_DESCRIPTION);
            case 14:
                return context.getString(R.string.BMW_X2_SERIES_DESCRIPTION);
            case 15:
                return context.getString(R.string.BMW_X3_SERIES_DESCRIPTION);
            case 16:
                return context.getString(R.string.BMW_X3_G_SERIES_DESCRIPTION);
            case 17:
                return context.getString(R.string.BMW_X4_SERIES_DESCRIPTION);
            case 18:
                return context.getString(R.string.BMW_X4_G_SERIES_DESCRIPTION);
            case 19:
                return context.getString(R.string.BMW_X5_SERIES_DESCRIPTION);
            case 20:
                return context.getString(R.string.BMW_X5_G_SERIES_DESCRIPTION);
            case 21:
                return context.getString(R.string.BMW_X6_SERIES_DESCRIPTION);
            case 22:
                return context.getString(R.string.BMW_I3_SERIES_DESCRIPTION);
            case 23:
                return context.getString(R.string.BMW_I8_SERIES_DESCRIPTION);
            case 24:
                return context.getString(R.string.BMW_MINI_SERIES_DESCRIPTION);
            case 25:
                return context.getString(R.string.BMW_3_G_SERIES_DESCRIPTION);
            case 26:
                return context.getString(R.string.BMW_Z4_G_SERIES_DESCRIPTION);
            case 27:
                return context.getString(R.string.BMW_X7_G_SERIES_DESCRIPTION);
            case 28:
                return context.getString(R.string.BMW_1_E_SERIES_DESCRIPTION);
            case 29:
                return context.getString(R.string.BMW_3_E_SERIES_DESCRIPTION);
            case 30:
                return context.getString(R.string.BMW_5_E_SERIES_DESCRIPTION);
            case 31:
                return context.getString(R.string.BMW_6_E_SERIES_DESCRIPTION);
            case 32:
                return context.getString(R.string.BMW_X1_E_SERIES_DESCRIPTION);
            case 33:
                return context.getString(R.string.BMW_X5_E_SERIES_DESCRIPTION);
            case 34:
                return context.getString(R.string.BMW_X6_E_SERIES_DESCRIPTION);
            case 35:
                return context.getString(R.string.BMW_Z4_E_SERIES_DESCRIPTION);
            case 36:
                return context.getString(R.string.BMW_MINI_R_SERIES_DESCRIPTION);
            case 37:
                return context.getString(R.string.BMW_8_SERIES_DESCRIPTION);
            case 38:
                return context.getString(R.string.BMW_SUPRA_SERIES_DESCRIPTION);
            case 39:
                return context.getString(R.string.BMW_1_G_SERIES_DESCRIPTION);
            case 40:
                return context.getString(R.string.BMW_X6_G_SERIES_DESCRIPTION);
            case 41:
                return context.getString(R.string.BMW_2_G_SERIES_DESCRIPTION);
            case 42:
                return context.getString(R.string.BMW_4_G_SERIES_DESCRIPTION);
            case 43:
                return context.getString(R.string.BMW_I4_SERIES_DESCRIPTION);
            case 44:
                return context.getString(R.string.BMW_2_G_COUPE_SERIES_DESCRIPTION);
            case 45:
                return context.getString(R.string.BMW_IX3_SERIES_DESCRIPTION);
        }

        // Reached for ids outside 1 to 45, such as the 0 that getSavedSeries returns when nothing
        // was saved.
        return null;
    }

    /**
     * Covers the same ids 1 to 45 as getSeriesDescription. The returned text is what
     * SeriesNameComparator sorts by, so renaming a resource can change list order in
     * getSeriesModels.
     */
    public static String getSeriesName(Context context, int seriesId) {
        switch(seriesId) {
            case 1:
                return context.getString(R.string.BMW_1_SERIES);
            case 2:
                return context.getString(R.string.BMW_2_SERIES);
            case 3:
                return context.getString(R.string.BMW_2_SERIES_ACTIVE_TOURER);
            case 4:
                return context.getString(R.string.BMW_2_SERIES_GRAN_TOURER);
            case 5:
                return context.getString(R.string.BMW_3_SERIES);
            case 6:
                return context.getString(R.string.BMW_4_SERIES);
            case 7:
                return context.getString(R.string.BMW_5_SERIES);
            case 8:
                return context.getString(R.string.BMW_5_G_SERIES);
            case 9:
                return context.getString(R.string.BMW_6_SERIES);
            case 10:
                return context.getString(R.string.BMW_6_G_SERIES);
            case 11:
                return context.getString(R.string.BMW_7_SERIES);
            case 12:
                return context.getString(R.string.BMW_7_G_SERIES);
            case 13:
                return context.getString(R.string.BMW_X1_SERIES);
            case 14:
                return context.getString(R.string.BMW_X2_SERIES);
            case 15:
                return context.getString(R.string.BMW_X3_SERIES);
            case 16:
                return context.getString(R.string.BMW_X3_G_SERIES);
            case 17:
                return context.getString(R.string.BMW_X4_SERIES);
            case 18:
                return context.getString(R.string.BMW_X4_G_SERIES);
            case 19:
                return context.getString(R.string.BMW_X5_SERIES);
            case 20:
                return context.getString(R.string.BMW_X5_G_SERIES);
            case 21:
                return context.getString(R.string.BMW_X6_SERIES);
            case 22:
                return context.getString(R.string.BMW_I3_SERIES);
            case 23:
                return context.getString(R.string.BMW_I8_SERIES);
            case 24:
                return context.getString(R.string.BMW_MINI_SERIES);
            case 25:
                return context.getString(R.string.BMW_3_G_SERIES);
            case 26:
                return context.getString(R.string.BMW_Z4_G_SERIES);
            case 27:
                return context.getString(R.string.BMW_X7_G_SERIES);
            case 28:
                return context.getString(R.string.BMW_1_E_SERIES);
            case 29:
                return context.getString(R.string.BMW_3_E_SERIES);
            case 30:
                return context.getString(R.string.BMW_5_E_SERIES);
            case 31:
                return context.getString(R.string.BMW_6_E_SERIES);
            case 32:
                return context.getString(R.string.BMW_X1_E_SERIES);
            case 33:
                return context.getString(R.string.BMW_X5_E_SERIES);
            case 34:
                return context.getString(R.string.BMW_X6_E_SERIES);
            case 35:
                return context.getString(R.string.BMW_Z4_E_SERIES);
            case 36:
                return context.getString(R.string.BMW_MINI_R_SERIES);
            case 37:
                return context.getString(R.string.BMW_8_SERIES);
            case 38:
                return context.getString(R.string.BMW_SUPRA_SERIES);
            case 39:
                return context.getString(R.string.BMW_1_G_SERIES);
            case 40:
                return context.getString(R.string.BMW_X6_G_SERIES);
            case 41:
                return context.getString(R.string.BMW_2_G_SERIES);
            case 42:
                return context.getString(R.string.BMW_4_G_SERIES);
            case 43:
                return context.getString(R.string.BMW_I4_SERIES);
            case 44:
                return context.getString(R.string.BMW_2_G_COUPE_SERIES);
            case 45:
                return context.getString(R.string.BMW_IX3_SERIES);
        }

        // A null name here makes SeriesNameComparator throw if such a model is ever sorted.
        return null;
    }

    /**
     * Single-element list [38]. Id 38 is kept outside the base, G and E lists and is added
     * explicitly where it is wanted.
     */
    public static ArrayList<Integer> getSupraSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(38);
        return list;
    }

    /**
     * getGSeriesIds followed by getSeriesIdsWithI3I8, which itself already contains the G ids. The
     * result has 36 entries, with each G id appearing twice. contains() checks give the same
     * answer either way, but iteration sees the repeats.
     */
    public static ArrayList<Integer> getSeriesIdsWithI3I8Extra() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getGSeriesIds());
        list.addAll(getSeriesIdsWithI3I8());
        return list;
    }

    /**
     * Writes under the same key getSavedSeries reads. apply() updates the in-memory preferences at
     * once and writes to disk in the background, so an immediate getSavedSeries sees the new
     * value. A null series throws a NullPointerException when it is unboxed for putInt.
     */
    public static void saveSeries(Integer series, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.series), series);
        editor.apply();
    }

    /**
     * 35 base and G ids plus 38, 36 entries in all.
     */
    public static ArrayList<Integer> getAllSeriesIdsWithSupra() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        list.add(38);        //supra

        return list;
    }

    /**
     * E ids, base ids, G ids and 38: 9 + 18 + 17 + 1 = 45 entries, each id from 1 to 45 once. It
     * holds the same set that getSeriesModels type 0 builds by counting, but in a different order.
     */
    public static ArrayList<Integer> getAllSeriesIdsIncludingE() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getAllESeriesIds());
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        list.add(38);        //supra

        return list;
    }

    /**
     * Eight ids, all from the base list.
     */
    public static ArrayList<Integer> getCompactSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(13);
        list.add(14);
        list.add(24);
        list.add(22);

        return list;
    }

    /**
     * The same 17 ids as getGSeriesIds, in a different order. Code that relies on position rather
     * than membership will see different results between the two.
     */
    public static ArrayList<Integer> getGSeriesIdsAlt() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(39);
        list.add(41);
        list.add(25);
        list.add(42);
        list.add(8);
        list.add(10);
        list.add(12);
        list.add(37);
        list.add(16);
        list.add(18);
        list.add(20);
        list.add(40);
        list.add(27);
        list.add(26);
        list.add(43);
        list.add(44);
        list.add(45);

        return list;
    }

    /**
     * Nine ids, each of which is also in getBaseSeriesIds.
     */
    public static ArrayList<Integer> getBaseSeriesSubset() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(13);
        list.add(14);
        list.add(19);
        list.add(21);
        list.add(24);
        list.add(3);
        list.add(4);
        list.add(22);
        list.add(23);

        return list;
    }

    /**
     * E, base and G ids: 44 entries, every id from 1 to 45 except 38.
     */
    public static ArrayList<Integer> getSeriesIdsWithAllE() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getAllESeriesIds());
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());

        return list;
    }

    /**
     * Same contents and order as getAllESeriesIds: the contiguous range 28 to 36.
     */
    public static ArrayList<Integer> getESeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(28);
        list.add(29);
        list.add(30);
        list.add(31);
        list.add(32);
        list.add(33);
        list.add(34);
        list.add(35);
        list.add(36);

        return list;
    }

    /**
     * Five ids taken from the base list.
     */
    public static ArrayList<Integer> getLargeBaseSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(7);
        list.add(9);
        list.add(11);
        list.add(15);
        list.add(17);

        return list;
    }

    /**
     * Four ids from the 28 to 36 range.
     */
    public static ArrayList<Integer> getESeriesSubset() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(28);
        list.add(29);
        list.add(31);
        list.add(35);

        return list;
    }

    /**
     * 9 E ids followed by 18 base ids, 27 entries.
     */
    public static ArrayList<Integer> getESeriesAndBaseSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getAllESeriesIds());
        list.addAll(getBaseSeriesIds());

        return list;
    }

    /**
     * 17 G ids plus 38, the same 18 ids that getSeriesModels uses for set type 3.
     */
    public static ArrayList<Integer> getGSeriesIdsWithSupra() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getGSeriesIds());
        list.add(38);

        return list;
    }

    /**
     * Six ids from the 28 to 36 range. The order puts 32 second instead of in numeric order.
     */
    public static ArrayList<Integer> getESeriesSubsetAlt() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(28);
        list.add(32);
        list.add(29);
        list.add(30);
        list.add(31);
        list.add(35);

        return list;
    }

    /**
     * The 28 to 36 block used by getSeriesModels type 1 and by several combined lists. Changing it
     * changes all of them. isSeriesSupported consults none of these ids.
     */
    public static ArrayList<Integer> getAllESeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(28);
        list.add(29);
        list.add(30);
        list.add(31);
        list.add(32);
        list.add(33);
        list.add(34);
        list.add(35);
        list.add(36);

        return list;
    }

    /**
     * Same values as getCoreSeriesIds: 1, 2, 5 and 6.
     */
    public static ArrayList<Integer> getCoreSeriesIdsAlt() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(5);
        list.add(6);

        return list;
    }

    /**
     * Same 35 entries as getAllSeriesIds.
     */
    public static ArrayList<Integer> getBaseAndGSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());

        return list;
    }

    /**
     * The five ids of getLargeBaseSeriesIds, then 28, 29 and 32 to 36, 12 entries. It leaves out
     * 30 and 31 from the E block.
     */
    public static ArrayList<Integer> getSeriesIdsWithEMix() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(7);
        list.add(9);
        list.add(11);
        list.add(15);
        list.add(17);
        list.add(28);
        list.add(29);
        list.add(32);
        list.add(33);
        list.add(34);
        list.add(35);
        list.add(36);

        return list;
    }

    /**
     * 18 ids. Ids 8, 10, 12, 16, 18 and 20 are not here because they belong to the G list. This
     * list feeds getSeriesModels type 2, the "f" code, isSeriesSupported and most combined lists,
     * so an edit here spreads to all of them.
     */
    public static ArrayList<Integer> getBaseSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list.add(7);
        list.add(9);
        list.add(11);
        list.add(13);
        list.add(14);
        list.add(15);
        list.add(17);
        list.add(19);
        list.add(21);
        list.add(22);
        list.add(23);
        list.add(24);

        return list;
    }

    /**
     * 35 base and G ids plus 33, 34 and 38, 38 entries.
     */
    public static ArrayList<Integer> getSeriesIdsWithExtras() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        list.add(33);
        list.add(34);
        list.add(38);       //Supra

        return list;
    }

    /**
     * 17 ids with no overlap with the base list. Together the two lists cover 1 to 27 and 37, 39
     * to 45.
     */
    public static ArrayList<Integer> getGSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(8);
        list.add(10);
        list.add(12);
        list.add(16);
        list.add(18);
        list.add(20);
        list.add(25);
        list.add(42);       //BMW_4_G_SERIES
        list.add(27);       //BMW_X7_G_SERIES
        list.add(26);
        list.add(37);       //BMW 8 series
        list.add(39);       //BMW 1 G
        list.add(41);       //BMW 2 G
        list.add(40);       //BMW X6 G
        list.add(43);       //BMW I4
        list.add(44);       //BMW 2 G Coupe
        list.add(45);       //BMW iX3

        return list;
    }

    /**
     * 31 ids drawn from the base and G lists. It leaves out 22, 23, 43 and 45, and contains
     * nothing from 28 to 36 and not 38. This is the list returned for the "gasoline" code.
     */
    public static ArrayList<Integer> getGasolineSeriesIds() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(1);
        list.add(2);
        list.add(3);
        list.add(4);
        list.add(5);
        list.add(6);
        list.add(7);
        list.add(9);
        list.add(11);
        list.add(37);
        list.add(13);
        list.add(14);
        list.add(15);
        list.add(17);
        list.add(19);
        list.add(21);
        list.add(24);
        list.add(8);
        list.add(10);
        list.add(12);
        list.add(16);
        list.add(18);
        list.add(20);
        list.add(40);        //BMW X6 G
        list.add(25);
        list.add(42);       //BMW_4_G_SERIES
        list.add(27);       //BMW_X7_G_SERIES
        list.add(26);
        list.add(44);       //BMW 2 G Coupe
        list.add(41);       //BMW 2 G
        list.add(39);       //BMW 1 G

        return list;
    }

    /**
     * 35 base and G ids plus 30, 31, 33 and 34, 39 entries.
     */
    public static ArrayList<Integer> getSeriesIdsWithE5E6() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        list.add(30);
        list.add(31);
        list.add(33);
        list.add(34);


        return list;
    }

    /**
     * Four ids from the 28 to 36 block; these are the four extras added in getSeriesIdsWithE5E6.
     */
    public static ArrayList<Integer> getE5E6Pair() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(30);
        list.add(31);
        list.add(33);
        list.add(34);


        return list;
    }

    /**
     * Four ids from the 28 to 36 block: 28, 29, 32 and 35.
     */
    public static ArrayList<Integer> getESeriesSmall() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(28);
        list.add(29);
        list.add(32);
        list.add(35);

        return list;
    }

    /**
     * 35 base and G ids plus 38, 36, 30, 31, 33 and 34, 41 entries.
     */
    public static ArrayList<Integer> getAllSeriesIdsComplete() {
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(getBaseSeriesIds());
        list.addAll(getGSeriesIds());
        list.add(38);       //supra
        list.add(36);       //mini r
        list.add(30);
        list.add(31);
        list.add(33);
        list.add(34);

        return list;
    }

    /**
     * 22 and 23 first, then the 17 G ids, 19 entries. 22 and 23 are also members of
     * getBaseSeriesIds.
     */
    public static ArrayList<Integer> getSeriesIdsWithI3I8() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(22);
        list.add(23);
        list.addAll(getGSeriesIds());

        return list;
    }

    /**
     * Supported ids are 38 and anything in the base, G or I3I8 lists. Together these make 1 to 27
     * and 37 to 45. For example, 30 gives false, 38 gives true, and 0, negative values and 46 or
     * more give false. The lists are rebuilt on every call, and the result is boxed as a Boolean.
     */
    public static Boolean isSeriesSupported(int seriesId) {
        // 38 is in none of the lists checked below, so it needs its own test.
        if (seriesId == 38) {
            return true;
        }

        if (getBaseSeriesIds().contains(seriesId)) {
            return true;
        }

        if (getGSeriesIds().contains(seriesId)) {
            return true;
        }

        if (getSeriesIdsWithI3I8().contains(seriesId)) {
            return true;
        }

        return false;
    }

    /**
     * The id passed to the constructor, unchanged.
     */
    public int getSeriesId() {
        return seriesId;
    }

    /**
     * Looked up again on each call with the stored Context, so the text follows the current
     * locale. Returns null for ids outside 1 to 45.
     */
    public String getDescription() {
        return SeriesModel.getSeriesDescription(context, seriesId);
    }

    /**
     * Also a lookup on each call; the comparator calls this repeatedly while sorting. Returns null
     * for ids outside 1 to 45.
     */
    public String getName() {
        return SeriesModel.getSeriesName(context, seriesId);
    }
}
