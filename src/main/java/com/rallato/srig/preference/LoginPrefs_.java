/*
 * Typed access to the private "LoginPrefs" SharedPreferences file behind the LoginPrefs interface.
 * Each reader returns a field bound to one fixed key, with a default of 0 for the company count,
 * false for the two login flags and "" for every string. Changes go through the editor that edit()
 * returns: calls chain field by field, and nothing is written until apply() or commit(), e.g.
 * edit().userName().put(name).isAutoLogin().put(true).apply().
 */
package com.rallato.srig.preference;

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

public final class LoginPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public LoginPrefs_(Context context) {
        // MODE_PRIVATE limits the file to this app; the name must stay "LoginPrefs", or saved
        // logins will no longer be found.
        super(context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public LoginPrefs_.LoginPrefsEditor_ edit() {
        return new LoginPrefs_.LoginPrefsEditor_(getSharedPreferences());
    }

    public IntPrefField currentCompanyCount() {
        // An unset count reads as 0, the same as a stored zero.
        return intField("currentCompanyCount", 0);
    }

    public StringPrefField currentCompanyId() {
        return stringField("currentCompanyId", "");
    }

    public StringPrefField currentCompanyName() {
        return stringField("currentCompanyName", "");
    }

    public StringPrefField currentNameSpace() {
        return stringField("currentNameSpace", "");
    }

    public BooleanPrefField isAutoLogin() {
        return booleanField("isAutoLogin", false);
    }

    /**
     * isRemenberPwd keeps its spelling as the key; renaming it would leave values already stored
     * under the old key unread.
     */
    public BooleanPrefField isRemenberPwd() {
        return booleanField("isRemenberPwd", false);
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    /**
     * Editor keys repeat the reader keys; a mismatch would write values that the readers never
     * see.
     */
    public static final class LoginPrefsEditor_
        extends EditorHelper<LoginPrefs_.LoginPrefsEditor_>
    {


        LoginPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<LoginPrefs_.LoginPrefsEditor_> currentCompanyCount() {
            return intField("currentCompanyCount");
        }

        public StringPrefEditorField<LoginPrefs_.LoginPrefsEditor_> currentCompanyId() {
            return stringField("currentCompanyId");
        }

        public StringPrefEditorField<LoginPrefs_.LoginPrefsEditor_> currentCompanyName() {
            return stringField("currentCompanyName");
        }

        public StringPrefEditorField<LoginPrefs_.LoginPrefsEditor_> currentNameSpace() {
            return stringField("currentNameSpace");
        }

        public BooleanPrefEditorField<LoginPrefs_.LoginPrefsEditor_> isAutoLogin() {
            return booleanField("isAutoLogin");
        }

        public BooleanPrefEditorField<LoginPrefs_.LoginPrefsEditor_> isRemenberPwd() {
            return booleanField("isRemenberPwd");
        }

        public StringPrefEditorField<LoginPrefs_.LoginPrefsEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<LoginPrefs_.LoginPrefsEditor_> userName() {
            return stringField("userName");
        }

    }

}
