package com.rallato.srig.custom.utils;

import android.content.Context;

/**
 * Looks up resource ids by name, for icons that pages name in their JSON.
 */
public class IDHelper {

    /**
     * Id of the drawable called name in the app's package, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
