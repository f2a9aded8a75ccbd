/*
 * Holds global launch switches as static fields; LAUNCH_MODE starts at 1 (LaunchMode.RELEASE),
 * setExperience sets it to 2, and exitExperience returns it to 1 only when it is 2.
 */
package com.rallato.srig.conf;

/**
 * 设置当前运行模式,该类中修改值
 * 
 * 
 */
public class LaunchConf {
	/** 真实模式 */
	public final static int LAUNCH_MODE_REAL = 1;
	/** 当前的启动模式 */
	public static int LAUNCH_MODE = 1;

	/** 是否开启进入或者退出统计 */
	public static int ENTER_EXIT_MODE = 0;

	/** 角标功能开启,0为开启：1为关闭 */
	public static int BADGE_ENABLE = 0;

	/** 设置打印日志开关 0为开启 1为关闭 */
	public final static int LOG_SWITCH = 1;

	/**
	 * 设置体验版模式
	 */
	public static void setExperience() {
		LaunchConf.LAUNCH_MODE = 2;
	}
	
	/**
	 * 从体验模式退出到真实模式
	 */
	public static void exitExperience() {
		if (LaunchConf.LAUNCH_MODE == 2) {
			LaunchConf.LAUNCH_MODE = LaunchConf.LAUNCH_MODE_REAL;
		}
	}

}
