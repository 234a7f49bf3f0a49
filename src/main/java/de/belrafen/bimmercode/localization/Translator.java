/*
 * Looks up a string resource by name in the app's package at run time and returns its text,
 * falling back to the key itself; a null key gives null.
 */
package de.belrafen.bimmercode.localization;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;

import de.belrafen.bimmercode.App;

/**
 * Turns a text key (e.g. "FRM_GROUP_DESCRIPTION") into the string resource of that name; a key
 * without one is shown as it is.
 */
public class Translator {
    public static String translate(String key) {
        if (key == null) {
            return null;
        }
        Context context = App.getInstance().getContext();
        // getIdentifier returns 0 when no resource has that name, and 0 equals
        // ResourcesCompat.ID_NULL.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        if (id == ResourcesCompat.ID_NULL) {
            return key;
        }
        return context.getString(id);
    }
}
