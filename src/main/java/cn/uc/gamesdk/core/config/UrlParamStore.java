/*
 * Maps configured domains to the extra query parameters appended to urls on those domains; put and
 * get both lowercase their input, so matching ignores case.
 */
package cn.uc.gamesdk.core.config;

import java.util.HashMap;
import java.util.Map;

/**
 * url尾缀参数配置：system.config 的 urlAppendParams，域名 -> 要拼接的参数（值为空的由页面加载时填入）
 */
public class UrlParamStore {
	private static final Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();

	public static synchronized void clear() {
		params.clear();
	}

	public static synchronized void put(String domain, Map<String, String> domainParams) {
		params.put(domain.toLowerCase(), domainParams);
	}

	/**
	 * @param host url的主机
	 * @return 主机所在域名（主机本身或其上级域名）配置的参数，没有配置时为null
	 */
	public static synchronized Map<String, String> get(String host) {
		String h = host.toLowerCase();
		for (Map.Entry<String, Map<String, String>> entry : params.entrySet()) {
			String domain = entry.getKey();
			// Suffix match with a dot: host m.b.c matches domain b.c, while host ab.c does not.
			// When several domains match, HashMap iteration order decides which entry is returned.
			if (h.equals(domain) || h.endsWith("." + domain)) {
				return entry.getValue();
			}
		}
		return null;
	}
}
