package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 用户相关的数据缓存
 *
 */
@SuppressWarnings("ALL")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface CachePrefs {
    /***
     * 用户的id
     *
     * @return
     */
    String uid();

    /**
     * 用户的名称
     *
     * @return
     */
    String userName();

    /**
     * 外部联系人管理员
     *
     * @return
     */
    String isExternalContactManager();

    /**
     * 管理员用户
     *
     * @return
     */
    String isAdmin();

    /**
     * 保存用户的Token标识
     *
     * @return
     */
    String token();
}
