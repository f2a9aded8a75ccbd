/*
 * Resolves server hosts, ports, protocols and the customer id for each service by switching on the
 * shared, mutable LaunchConf.LAUNCH_MODE against LaunchMode codes, so every call reflects the mode
 * at that moment. In DEBUG mode most hosts and ports pass through debugHost and debugPort, which
 * swap in the IP and port stored in debugPrefs once initDebugPrefs has supplied a Context; without
 * stored values the built-in DEBUG constants are used. Composite URLs such as getAppHost and
 * getYopHost are built by concatenating a host, a port string and a path. A mode value outside the
 * three codes yields null for strings and -1 for int ports.
 */
package com.rallato.srig.conf.option;

import android.content.Context;

import com.rallato.srig.conf.LaunchConf;
import com.rallato.srig.preference.DebugPrefs_;

/**
 * 设置不同的运行模式
 * 
 */
public class HostPath {

	/**
	 * Null until initDebugPrefs runs; while null, debugHost and debugPort fall back to the
	 * built-in defaults.
	 */
	private static DebugPrefs_ debugPrefs;

	public static String getHost() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			value = debugHost(Host.DEBUG);
			break;
		case LaunchMode.RELEASE:
			value = Host.RELEASE;
			break;
		case LaunchMode.EXPERIENCE:
			value = Host.EXPERIENCE;
			break;
		}
		return value;
	}

	/**
	 * 设置customerId
	 * 
	 * @return
	 */
	public static String getCustomerId() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			value = CustomerId.DEBUG;
			break;
		case LaunchMode.RELEASE:
		// EXPERIENCE falls through to the RELEASE customer id, and no debug override applies to
		// this value.
		case LaunchMode.EXPERIENCE:
			value = CustomerId.RELEASE;
			break;
		}
		return value;
	}

	public class Host {
		final static String DEBUG = "http://203.0.113.10";

		final static String RELEASE = "http://release.host.example";
		final static String EXPERIENCE = "http://trial.host.example";
	}

	public class CustomerId {
		final static String DEBUG = "3";
		final static String RELEASE = "3";
	}

	/**
	 * 设置gopush服务IP
	 * 
	 * @return
	 */
	public static String getGopushHost() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			value = debugHost(GopushHost.DEBUG);
			break;
		case LaunchMode.RELEASE:
			value = GopushHost.RELEASE;
			break;
		case LaunchMode.EXPERIENCE:
			value = GopushHost.EXPERIENCE;
			break;
		}
		return value;
	}

	public class GopushHost {
		final static String DEBUG = "203.0.113.10";

		final static String RELEASE = "release.host.example";
		final static String EXPERIENCE = "trial.host.example";
	}

	/**
	 * 设置gopush端口
	 * 
	 * @return
	 */
	public static int getGopushPort() {
		// -1 remains only when LAUNCH_MODE matches none of the cases.
		int value = -1;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG:
			// The single stored debug port overrides every service: with none stored,
			// debugPort(8090) gives "8090" and parseInt yields 8090; a stored non-numeric port
			// makes parseInt throw NumberFormatException.
			value = Integer.parseInt(debugPort(GopushPort.DEBUG));
			break;
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE:
			value = GopushPort.RELEASE;
			break;
		}
		return value;
	}

	public class GopushPort {
		final static int DEBUG = 8090;
		final static int RELEASE = 80;
	}

	/**
	 * 8094消息服务器协议
	 * 
	 * @return
	 */
	public static String getAppmsgsrvProtocol() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = AppmsgsrvProtocol.DEBUG;
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = AppmsgsrvProtocol.RELEASE;
			break;
		}
		}
		return value;
	}

	public class AppmsgsrvProtocol {
		final static String DEBUG = "http";
		final static String RELEASE = "http";
	}

	/**
	 * 8094消息服务器host
	 * 
	 * @return
	 */
	public static String getAppmsgsrvHost8094() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = debugHost(AppmsgsrvHost8094.DEBUG);
			break;
		}
		// EXPERIENCE has its own host here, while the matching port getter falls back to the
		// RELEASE value.
		case LaunchMode.EXPERIENCE: {
			value = AppmsgsrvHost8094.EXPERIENCE;
			break;
		}
		case LaunchMode.RELEASE: {
			value = AppmsgsrvHost8094.RELEASE;
			break;
		}
		}
		return value;
	}

	public class AppmsgsrvHost8094 {
		final static String DEBUG = "203.0.113.10";
		final static String RELEASE = "release.host.example";
		final static String EXPERIENCE = "trial.host.example";
	}

	/**
	 * 8094消息服务器port
	 * 
	 * @return
	 */
	public static int getAppmsgsrvPort8094() {
		int value = -1;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = Integer.parseInt(debugPort(AppmsgsrvPort8094.DEBUG));

			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = AppmsgsrvPort8094.RELEASE;
			break;
		}
		}
		return value;
	}

	public class AppmsgsrvPort8094 {
		final static int DEBUG = 8094;
		final static int RELEASE = 80;
	}

	/**
	 * 8093消息服务器host
	 * 
	 * @return
	 */
	public static String getAppmsgsrvHost8093() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = debugHost(AppmsgsrvHost8093.DEBUG);
			break;
		}
		case LaunchMode.EXPERIENCE: {
			value = AppmsgsrvHost8093.EXPERIENCE;
			break;
		}
		case LaunchMode.RELEASE: {
			value = AppmsgsrvHost8093.RELEASE;
			break;
		}
		}
		return value;
	}

	public class AppmsgsrvHost8093 {
		final static String DEBUG = "203.0.113.10";
		final static String RELEASE = "release.host.example";
		final static String EXPERIENCE = "trial.host.example";
	}

	/**
	 * 8093消息服务器port
	 * 
	 * @return
	 */
	public static int getAppmsgsrvPort8093() {
		int value = -1;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = Integer.parseInt(debugPort(AppmsgsrvPort8093.DEBUG));
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = AppmsgsrvPort8093.RELEASE;
			break;
		}
		}
		return value;
	}

	public class AppmsgsrvPort8093 {
		final static int DEBUG = 8093;
		final static int RELEASE = 80;
	}

	/**
	 * 文件传输协议
	 * 
	 * @return
	 */
	public static String getFileProtocol() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = FileProtocol.DEBUG;
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = FileProtocol.RELEASE;
			break;
		}
		}
		return value;
	}

	public class FileProtocol {
		final static String DEBUG = "http";
		final static String RELEASE = "http";
	}

	/**
	 * 文件传输host
	 * 
	 * @return
	 */
	public static String getFileHost() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = debugHost(FileHost.DEBUG);
			break;
		}
		// The file service has no EXPERIENCE host; that mode uses the RELEASE host.
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = FileHost.RELEASE;
			break;
		}
		}
		return value;
	}

	public class FileHost {
		final static String DEBUG = "203.0.113.10";
		final static String RELEASE = "release.host.example";
	}

	/**
	 * 文件传输port
	 * 
	 * @return
	 */
	public static int getFilePort() {
		int value = -1;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = Integer.parseInt(debugPort(FilePort.DEBUG));
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = FilePort.RELEASE;
			break;
		}
		}
		return value;
	}

	public class FilePort {
		final static int DEBUG = 9333;
		final static int RELEASE = 9333;
	}

	/**
	 * 旧版logo条及其他条目接口
	 * 
	 * @return
	 */
	public static String getAppHost() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = getHost() + ":" + getAppPort() + "/app/client/device";
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = getHost() + ":" + getAppPort() + "/app/client/device";
			break;
		}

		}
		return value;
	}

	/**
	 * app字段port
	 * 
	 * @return
	 */
	public static String getAppPort() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = debugPort("8094");
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = "80";
			break;
		}
		}
		return value;
	}

	/**
	 * 旧版logo条及其他条目接口
	 * 
	 * @return
	 */
	public static String getYopHost() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = "http://" + getBaseRequestServerIp() + ":" + getBaseRequestYopPort() + "/yop/phone";
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = getHost() + ":" + getYopPort() + "/yop/phone";
			break;
		}
		}
		return value;
	}

	/**
	 * yop字段port
	 * 
	 * @return
	 */
	public static String getYopPort() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = debugPort("80");
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = "80";
			break;
		}
		}
		return value;
	}

	/**
	 * Must run with a Context before DEBUG lookups can see the stored IP and port;
	 * getBaseRequestServerIp and getBaseRequestYopPort read debugPrefs without a null check in
	 * DEBUG.
	 */
	public static void initDebugPrefs(Context mContext) {
		debugPrefs = new DebugPrefs_(mContext);
	}

	/**
	 * 调试模式下所有服务器地址跟随调试设置的当前Ip（DebugPrefs.currentIp），未设置时用默认地址
	 */
	private static String debugHost(String host) {
		String ip = debugPrefs == null ? null : debugPrefs.currentIp().get();
		if (ip == null || ip.equals(""))
			return host;
		return host.startsWith("http://") ? "http://" + ip : ip;
	}

	/**
	 * 调试模式下所有服务器端口跟随调试设置的当前端口（DebugPrefs.currentPort），未设置时用默认端口
	 */
	private static String debugPort(Object port) {
		// The default is taken as Object and turned into text with String.valueOf, so int
		// constants like 8094 and string ones like "80" both work.
		String value = debugPrefs == null ? null : debugPrefs.currentPort().get();
		return value == null || value.equals("") ? String.valueOf(port) : value;
	}

	/**
	 * 获得基础请求服务器地址 YOP & APP
	 * 
	 * @return
	 */
	public static String getBaseRequestServerIp() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			// In DEBUG a non-empty stored IP wins; otherwise the address is cut out of getHost.
			String ip = debugPrefs.currentIp().get();
			if (ip != null && !ip.equals(""))
				value = debugPrefs.currentIp().get();
			else
				value = getHost().subSequence(getHost().indexOf("//") + 2, getHost().length()).toString();
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = getHost().subSequence(getHost().indexOf("//") + 2, getHost().length()).toString();
			break;
		}
		}
		return value;
	}

	/**
	 * 获得基础请求服务器YOP端口号
	 * 
	 * @return
	 */
	public static String getBaseRequestYopPort() {
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			// Uses the stored port when the stored IP is non-null and the stored port is not the
			// empty string; otherwise getYopPort, which in DEBUG again goes through debugPort with
			// "80".
			if (debugPrefs.currentIp().get() != null && !"".equals(debugPrefs.currentPort().get())) {
				value = debugPrefs.currentPort().get();
			} else {
				value = getYopPort();
			}
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = getYopPort();
			break;
		}
		}
		return value;
	}

	/**
	 * 获得基础请求服务器APP端口号
	 * 
	 * @return
	 */
	public static String getBaseRequestAppPort() {
		// Both branches return getAppPort, so DEBUG still gets the debug-port override there.
		String value = null;
		switch (LaunchConf.LAUNCH_MODE) {
		case LaunchMode.DEBUG: {
			value = getAppPort();
			break;
		}
		case LaunchMode.EXPERIENCE:
		case LaunchMode.RELEASE: {
			value = getAppPort();
			break;
		}
		}
		return value;
	}

}
