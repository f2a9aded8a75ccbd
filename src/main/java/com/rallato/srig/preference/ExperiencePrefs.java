package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 保存用户体验版的开始时间、是否体验
 */
@SuppressWarnings("ALL")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface ExperiencePrefs {

    /**
     * 用户体验版开始的时间
     *
     * @return
     */
    @DefaultLong(0)
    long startTime();

    /**
     * 是否体验版
     *
     * @return
     */
    @DefaultBoolean(false)
    boolean isExperience();
}
