/*
 * Declares the launch settings kept in one preferences file, each with the value returned when
 * nothing is saved: flags for first launch, showing the guide, a new version and a server-pulled
 * launch, a version code of -1, and patch and resource versions of "1".
 */
package com.rallato.srig.frame;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface LaunchPrefs {
	
	/**
	 * 是否首次启动
	 */
	@DefaultBoolean(true)
    boolean launchFromLogo();
	
	/**
	 * 是否需要显示向导
	 */
	@DefaultBoolean(true)
	boolean showGuide();
	
	/**
	 * 是否新版本
	 */
	@DefaultBoolean(true)
	boolean isNewVersion();
	
	/**
	 * 当前版本号
	 */
	@DefaultInt(-1)
    int versionCode();
	
	/**
	 * 标识是否从后台拉的清单启动
	 */
	@DefaultBoolean(false)
    boolean updateFlag();
	
	/**
	 * 补丁版本号
	 */
	@DefaultString("1")
	String patchVersion();
	
	/**
	 * 内嵌资源版本号
	 */
	@DefaultString("1")
	String resVersion();
}
