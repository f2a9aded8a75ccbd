/*
 * Keeps one static root URL shared by every caller. The two set methods overwrite it, and
 * getRootUrl falls back to the common service when nothing is set yet. create builds a new client
 * with that URL and equal connect and read timeouts. Clients created earlier keep the URL they
 * were given.
 */
package com.rallato.srig.rest;

import android.text.TextUtils;

import com.rallato.srig.MyApplication;
import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.conf.option.HostPath;
import com.rallato.srig.conf.option.LaunchMode;
import com.rallato.srig.preference.DebugPrefs_;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094;
import com.zaldara.epic.yixin.data.rest.Appmsgsrv8094_;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * 消息服务客户端工厂：根地址在组织列表服务（8093）与公共消息服务（8094）之间切换，
 * 新建的客户端使用当前根地址。调试模式下若设置了调试地址，则两者都指向该地址。
 */
public class Appmsgsrv8094Proxy {

	/** 默认超时时间（毫秒） */
	private static final int DEFAULT_TIMEOUT = 30000;

	private static String rootUrl;

	/**
	 * 根地址切换到组织列表服务
	 */
	public static void setTenantRootUrl() {
		rootUrl = buildRootUrl(HostPath.getAppmsgsrvHost8093(), String.valueOf(HostPath.getAppmsgsrvPort8093()));
	}

	/**
	 * 根地址切换到公共消息服务
	 */
	public static void setCommonRootUrl() {
		rootUrl = buildRootUrl(HostPath.getAppmsgsrvHost8094(), String.valueOf(HostPath.getAppmsgsrvPort8094()));
	}

	public static String getRootUrl() {
		if (rootUrl == null) {
			setCommonRootUrl();
		}
		return rootUrl;
	}

	public static Appmsgsrv8094 create() {
		return create(DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout 连接及读取超时（毫秒）
	 */
	public static Appmsgsrv8094 create(int timeout) {
		Appmsgsrv8094 client = new Appmsgsrv8094_();
		client.setRootUrl(getRootUrl());
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setConnectTimeout(timeout);
		factory.setReadTimeout(timeout);
		client.getRestTemplate().setRequestFactory(factory);
		return client;
	}

	private static String buildRootUrl(String host, String port) {
		// The debug address applies only in DEBUG launch mode with a live application. An empty
		// debug IP keeps both defaults, and the debug port replaces the default only when an IP is
		// set.
		if (LaunchConf.LAUNCH_MODE == LaunchMode.DEBUG && MyApplication.getInstance() != null) {
			// 调试模式：使用调试页面设置的地址
			DebugPrefs_ debugPrefs = new DebugPrefs_(MyApplication.getInstance());
			String ip = debugPrefs.currentIp().get();
			if (!TextUtils.isEmpty(ip)) {
				host = ip;
				String debugPort = debugPrefs.currentPort().get();
				if (!TextUtils.isEmpty(debugPort)) {
					port = debugPort;
				}
			}
		}
		return HostPath.getAppmsgsrvProtocol() + "://" + host + ":" + port;
	}
}
