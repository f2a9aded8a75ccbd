package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 调试时使用，主要用于修改服务器端Ip、端口号、当前所使用的Ip、端口号
 */
@SuppressWarnings("ALL")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface DebugPrefs {

    /**
     * 存储Ip地址
     *
     * @return
     */
    String ip();


    /**
     * 存储端口号
     *
     * @return
     */
    String port();


    /**
     * 存储当前使用的Ip地址
     *
     * @return
     */
    String currentIp();


    /**
     * 存储当前使用的端口号
     *
     * @return
     */
    String currentPort();
}
