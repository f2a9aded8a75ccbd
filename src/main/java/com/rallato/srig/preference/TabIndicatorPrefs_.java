/*
 * Typed access to the private "TabIndicatorPrefs" SharedPreferences file, which holds client and
 * server long values for the Home, Find and Me tabs. Each reader returns a field whose default is
 * -1, matching the interface's @DefaultLong(-1), so an unset value reads as -1. Values are written
 * through the editor from edit() and saved with apply(), e.g.
 * edit().timeClientHome().put(t).apply().
 */
package com.rallato.srig.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class TabIndicatorPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public TabIndicatorPrefs_(Context context) {
        // The file name is fixed; changing it starts from empty preferences in which every value
        // reads as -1.
        super(context.getSharedPreferences("TabIndicatorPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public TabIndicatorPrefs_.TabIndicatorPrefsEditor_ edit() {
        return new TabIndicatorPrefs_.TabIndicatorPrefsEditor_(getSharedPreferences());
    }

    public LongPrefField timeClientFind() {
        // The literal -1 widens to long; a key written with -1 reads the same as one that was
        // never written.
        return longField("timeClientFind", -1);
    }

    public LongPrefField timeClientHome() {
        return longField("timeClientHome", -1);
    }

    public LongPrefField timeClientMe() {
        return longField("timeClientMe", -1);
    }

    public LongPrefField timeServerFind() {
        return longField("timeServerFind", -1);
    }

    public LongPrefField timeServerHome() {
        return longField("timeServerHome", -1);
    }

    public LongPrefField timeServerMe() {
        return longField("timeServerMe", -1);
    }

    /**
     * Editor counterpart; its methods share key names with the readers, so the six keys must stay
     * in step between the readers and the editor.
     */
    public static final class TabIndicatorPrefsEditor_
        extends EditorHelper<TabIndicatorPrefs_.TabIndicatorPrefsEditor_>
    {


        TabIndicatorPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeClientFind() {
            return longField("timeClientFind");
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeClientHome() {
            return longField("timeClientHome");
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeClientMe() {
            return longField("timeClientMe");
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeServerFind() {
            return longField("timeServerFind");
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeServerHome() {
            return longField("timeServerHome");
        }

        public LongPrefEditorField<TabIndicatorPrefs_.TabIndicatorPrefsEditor_> timeServerMe() {
            return longField("timeServerMe");
        }

    }

}
