/*
 * Typed access to the private "BadgePrefs" SharedPreferences file, mirroring the BadgePrefs
 * interface. Reads go through badgeNumber(), which yields a field bound to the key "badgeNumber".
 * Writes go through edit(), whose editor fields are chained and then committed, e.g.
 * edit().badgeNumber().put(3).apply().
 */
package com.rallato.srig.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class BadgePrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public BadgePrefs_(Context context) {
        super(context.getSharedPreferences("BadgePrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public BadgePrefs_.BadgePrefsEditor_ edit() {
        return new BadgePrefs_.BadgePrefsEditor_(getSharedPreferences());
    }

    public IntPrefField badgeNumber() {
        // Returns 0 when the key has never been written, matching @DefaultInt(0).
        return intField("badgeNumber", 0);
    }

    public static final class BadgePrefsEditor_
        extends EditorHelper<BadgePrefs_.BadgePrefsEditor_>
    {


        BadgePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<BadgePrefs_.BadgePrefsEditor_> badgeNumber() {
            return intField("badgeNumber");
        }

    }

}
