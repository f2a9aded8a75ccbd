/*
 * Integer mode codes that HostPath's switches compare with LaunchConf.LAUNCH_MODE.
 */
package com.rallato.srig.conf.option;

public class LaunchMode {

    /**
     * 调试模式
     */
	public final static int DEBUG = 0;
	public final static int RELEASE = 1;
	public final static int EXPERIENCE = 2;
}
