/*
 * Typed access to the private "ExperiencePrefs" SharedPreferences file, which holds a boolean
 * isExperience flag and a long startTime. The defaults mirror the interface annotations, so a
 * fresh install reads isExperience as false and startTime as 0. Either value can be written
 * through the editor from edit(), followed by apply().
 */
package com.rallato.srig.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ExperiencePrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public ExperiencePrefs_(Context context) {
        super(context.getSharedPreferences("ExperiencePrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public ExperiencePrefs_.ExperiencePrefsEditor_ edit() {
        return new ExperiencePrefs_.ExperiencePrefsEditor_(getSharedPreferences());
    }

    public BooleanPrefField isExperience() {
        return booleanField("isExperience", false);
    }

    public LongPrefField startTime() {
        // The literal 0 widens to long; a stored 0 and an unset key read the same, so callers
        // cannot tell them apart.
        return longField("startTime", 0);
    }

    public static final class ExperiencePrefsEditor_
        extends EditorHelper<ExperiencePrefs_.ExperiencePrefsEditor_>
    {


        ExperiencePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<ExperiencePrefs_.ExperiencePrefsEditor_> isExperience() {
            return booleanField("isExperience");
        }

        public LongPrefEditorField<ExperiencePrefs_.ExperiencePrefsEditor_> startTime() {
            return longField("startTime");
        }

    }

}
