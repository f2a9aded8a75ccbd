/*
 * Declares the login values kept in the "LoginPrefs" file; LoginPrefs_ supplies typed access to
 * each of them.
 */
package com.rallato.srig.preference;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 登录相关信息的存储
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LoginPrefs {
    /**
     * 是否自动登录
     * @return
     */
    boolean isAutoLogin();

    /**
     * 是否记住密码
     * @return
     */
    boolean isRemenberPwd();

    /**
     * 当前登录用户名
     * @return
     */
    String userName();

    /**
     * 密码
     * @return
     */
    String password();

    /**
     * 最后登录的公司
     * @return
     */
    String currentCompanyName();
    /**
     * Id paired with currentCompanyName; a string that reads as empty when unset.
     */
    String currentCompanyId();
    String currentNameSpace();
    /**
     * An int with no default annotation, so it reads as 0 when unset.
     */
    int currentCompanyCount();
}
