/*
 * Static registry of SDK Server addresses. A debug host, once set, wins for every service;
 * otherwise the per-scope addresses from system.config are used. The scope map is accessed under
 * synchronization, while the host and message address are plain fields.
 */
package cn.uc.gamesdk.core.http;

import java.util.HashMap;

import cn.uc.gamesdk.core.util.StringUtils;

/**
 * SDK Server 地址。system.config 的 host 节点按域（scope）下发各服务的地址，业务名的第一段即其域
 * （ucid.user.login 属于 ucid，system.config 属于 system）；初始化参数 debugHost 设置的服务地址优先于这些地址。
 */
public class ServerUrls {
	private static final String SYSTEM_SCOPE = "system";

	private static String serverHost = "";
	private static final HashMap<String, String> serverUrls = new HashMap<String, String>();
	private static String msgUrl = "";

	/**
	 * 设置服务地址（调试用），为空时使用 system.config 下发的地址；没有协议头时按 http 补全
	 */
	public static void setServerHost(String host) {
		if (StringUtils.isNotEmpty(host) && !host.startsWith("http://") && !host.startsWith("https://")) {
			host = "http://" + host;
		}
		// A null host is stored as an empty string, which switches back to the per-scope
		// addresses.
		serverHost = host == null ? "" : host;
	}

	public static synchronized void putServerUrl(String scope, String url) {
		serverUrls.put(scope, url);
	}

	public static synchronized void clearServerUrls() {
		serverUrls.clear();
	}

	/**
	 * 某个域的地址，未下发时为空串
	 */
	public static synchronized String getServerUrl(String scope) {
		String url = serverUrls.get(scope);
		return url == null ? "" : url;
	}

	/**
	 * 系统服务（system.config、system.getSecurityKey）的地址
	 */
	public static String getHostUrl() {
		return getServiceUrl(SYSTEM_SCOPE);
	}

	/**
	 * 某个业务的请求地址：设置了服务地址时为该地址，否则为业务所属域的地址；都没有时为空串
	 */
	static String getServiceUrl(String service) {
		// Example: "ucid.user.login" maps to scope "ucid". A name with no dot, or one starting
		// with a dot, is used whole as the scope.
		if (StringUtils.isNotEmpty(serverHost)) {
			return serverHost;
		}
		int dot = service.indexOf('.');
		return getServerUrl(dot > 0 ? service.substring(0, dot) : service);
	}

	public static String getMsgUrl() {
		return msgUrl;
	}

	public static void setMsgUrl(String url) {
		msgUrl = url;
	}
}
