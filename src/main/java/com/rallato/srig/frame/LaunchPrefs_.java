/*
 * Gives typed access to the LaunchPrefs preferences file for the keys declared in LaunchPrefs.
 * Each getter wraps a key name together with the default that is returned while that key is unset.
 * edit() returns an editor whose methods name the same keys for chained writes. The key strings
 * and defaults must stay identical to LaunchPrefs and between the two classes; otherwise values
 * written under one name will not be read under the other.
 */
package com.rallato.srig.frame;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LaunchPrefs_
    extends SharedPreferencesHelper {

    private Context context_;

    public LaunchPrefs_(Context context) {
        // Private mode limits the file to this app, and the fixed file name means every instance
        // shares the same stored values.
        super(context.getSharedPreferences("LaunchPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    /**
     * Each call makes a new editor over the same SharedPreferences, and its changes are written
     * only when that editor is applied.
     */
    public LaunchPrefsEditor_ edit() {
        return new LaunchPrefsEditor_(getSharedPreferences());
    }

    public BooleanPrefField isNewVersion() {
        return booleanField("isNewVersion", true);
    }

    public BooleanPrefField launchFromLogo() {
        return booleanField("launchFromLogo", true);
    }

    /**
     * HotFixPatcher reads this key and writes it after a verified patch; the default "1" is what
     * gets sent before that happens.
     */
    public StringPrefField patchVersion() {
        return stringField("patchVersion", "1");
    }

    public StringPrefField resVersion() {
        return stringField("resVersion", "1");
    }

    public BooleanPrefField showGuide() {
        return booleanField("showGuide", true);
    }

    public BooleanPrefField updateFlag() {
        return booleanField("updateFlag", false);
    }

    public IntPrefField versionCode() {
        // Returns -1 until a version code has been saved.
        return intField("versionCode", -1);
    }

    /**
     * The editor's methods take only key names, because defaults matter only when reading.
     */
    public static final class LaunchPrefsEditor_
        extends EditorHelper<LaunchPrefsEditor_> {

        LaunchPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> isNewVersion() {
            return booleanField("isNewVersion");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> launchFromLogo() {
            return booleanField("launchFromLogo");
        }

        public StringPrefEditorField<LaunchPrefsEditor_> patchVersion() {
            return stringField("patchVersion");
        }

        public StringPrefEditorField<LaunchPrefsEditor_> resVersion() {
            return stringField("resVersion");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> showGuide() {
            return booleanField("showGuide");
        }

        public BooleanPrefEditorField<LaunchPrefsEditor_> updateFlag() {
            return booleanField("updateFlag");
        }

        public IntPrefEditorField<LaunchPrefsEditor_> versionCode() {
            return intField("versionCode");
        }

    }

}
