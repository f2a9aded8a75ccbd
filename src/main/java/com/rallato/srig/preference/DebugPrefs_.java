/*
 * Typed access to the private "DebugPrefs" SharedPreferences file, which holds two host and port
 * pairs: ip with port, and currentIp with currentPort. All four are Strings that default to "", so
 * an unset port reads as empty text rather than a number. Writes go through edit() and are
 * committed with apply() after the fields are chained.
 */
package com.rallato.srig.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DebugPrefs_
    extends SharedPreferencesHelper
{

    private Context context_;

    public DebugPrefs_(Context context) {
        super(context.getSharedPreferences("DebugPrefs", Context.MODE_PRIVATE));
        context_ = context;
    }

    public DebugPrefs_.DebugPrefsEditor_ edit() {
        return new DebugPrefs_.DebugPrefsEditor_(getSharedPreferences());
    }

    /**
     * currentIp and ip use separate keys, so updating one leaves the other untouched.
     */
    public StringPrefField currentIp() {
        return stringField("currentIp", "");
    }

    public StringPrefField currentPort() {
        return stringField("currentPort", "");
    }

    public StringPrefField ip() {
        return stringField("ip", "");
    }

    public StringPrefField port() {
        return stringField("port", "");
    }

    /**
     * Editor counterpart; each method targets the same key as the reader of the same name.
     */
    public static final class DebugPrefsEditor_
        extends EditorHelper<DebugPrefs_.DebugPrefsEditor_>
    {


        DebugPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<DebugPrefs_.DebugPrefsEditor_> currentIp() {
            return stringField("currentIp");
        }

        public StringPrefEditorField<DebugPrefs_.DebugPrefsEditor_> currentPort() {
            return stringField("currentPort");
        }

        public StringPrefEditorField<DebugPrefs_.DebugPrefsEditor_> ip() {
            return stringField("ip");
        }

        public StringPrefEditorField<DebugPrefs_.DebugPrefsEditor_> port() {
            return stringField("port");
        }

    }

}
