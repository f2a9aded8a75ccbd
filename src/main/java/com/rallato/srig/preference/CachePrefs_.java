/*
 * Typed accessors over the private "CachePrefs" SharedPreferences file for the cached user id,
 * name, token and two role flags. Each reader method returns a field bound to a fixed key with an
 * empty-string default, so an unset value reads as "" rather than null. Writes use the editor from
 * edit(), which chains several fields before one apply, e.g.
 * edit().uid().put(id).token().put(t).apply().
 */
package com.rallato.srig.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class CachePrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public CachePrefs_(Context context) {
        super(context.getSharedPreferences("CachePrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public CachePrefs_.CachePrefsEditor_ edit() {
        return new CachePrefs_.CachePrefsEditor_(getSharedPreferences());
    }

    /**
     * isAdmin is stored as a String, not a boolean, so callers compare text values.
     */
    public StringPrefField isAdmin() {
        return stringField("isAdmin", "");
    }

    public StringPrefField isExternalContactManager() {
        return stringField("isExternalContactManager", "");
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField uid() {
        return stringField("uid", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    /**
     * Editor keys must match the reader keys above exactly, or written values will not be read
     * back.
     */
    public static final class CachePrefsEditor_
        extends EditorHelper<CachePrefs_.CachePrefsEditor_>
    {


        CachePrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<CachePrefs_.CachePrefsEditor_> isAdmin() {
            return stringField("isAdmin");
        }

        public StringPrefEditorField<CachePrefs_.CachePrefsEditor_> isExternalContactManager() {
            return stringField("isExternalContactManager");
        }

        public StringPrefEditorField<CachePrefs_.CachePrefsEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<CachePrefs_.CachePrefsEditor_> uid() {
            return stringField("uid");
        }

        public StringPrefEditorField<CachePrefs_.CachePrefsEditor_> userName() {
            return stringField("userName");
        }

    }

}
