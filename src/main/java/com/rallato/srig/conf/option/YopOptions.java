/*
 * Static constants for file matching and caching; MATCH_DOMAIN and CACHE_PATH are computed once at
 * class initialization, so MATCH_DOMAIN keeps the host for the launch mode current at that moment.
 */
package com.rallato.srig.conf.option;

import com.rallato.srig.frame.YopUtils;

public class YopOptions {

	/** 映射域名中的 唯一界面程序的地址 */
	public final static String MATCH_DOMAIN_INDEX = "";

	/** 拦截文件后缀名 */
	public final static String[] MATCH_SUFFIXS = { ".png", ".js", ".css" };

	public final static String MATCH_DOMAIN = HostPath.getHost();

	/** SDCARD根目录文件夹名字 */
	public final static String SDCARD_ROOT_DIR = "/RallaTo";

	/** 存放文件的路径 */
	public final static String CACHE_PATH = YopUtils.getPrivetDir("h5cache")
			+ "/files";
}
