package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 徽章红点检查相关的数据存储
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface BadgePrefs {
    /**
     * 徽章数量
     */
    @DefaultInt(0)
    int badgeNumber();
}
