/*
 * Matches a URL's lower-cased host against one of two static domain lists that other code fills.
 * Both lists start empty, so no URL matches until they are populated.
 */
package cn.uc.gamesdk.bridge;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 信任域名: 桥只在webview中打开信任域名下的页面, 只下载信任下载域名下的文件. 列表由系统配置填充.
 */
public class TrustDomain {
	private static final String TAG = "TrustDomain";

	/** 可在桥中访问的域名 */
	public static List<String> trustDomainList = new ArrayList<String>();

	/** 可下载文件的域名 */
	public static List<String> trustDownloadDomainList = new ArrayList<String>();

	/**
	 * url的主机是否为信任域名或其子域名
	 *
	 * @param url 要检查的url
	 * @param isDownload true检查下载域名列表, false检查访问域名列表
	 */
	public static boolean isUrlFromTrustDomain(String url, boolean isDownload) {
		String host;
		try {
			// Any exception while extracting or lower-casing the host counts as not trusted.
			host = StringUtils.getHost(url).toLowerCase();
		} catch (Exception e) {
			Logger.debug(TAG, "isUrlFromTrustDomain", "url解析失败: " + url);
			return false;
		}
		List<String> domains = isDownload ? trustDownloadDomainList : trustDomainList;
		for (String domain : domains) {
			String d = domain.toLowerCase();
			// The leading dot enforces a label boundary: with "a.com", "x.a.com" matches but
			// "ba.com" does not. Comparison is case-insensitive on both sides.
			if (host.equals(d) || host.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}
}
