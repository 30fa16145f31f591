/*
 * Matches a page URL against the ordered rules in the current resource project's uiconfig.json and
 * returns the config of the first rule that matches. The file is parsed once for each resource
 * project URL and cached in static fields. A read or parse error caches an empty rule list for
 * that project.
 */
package cn.uc.gamesdk.core.pay.config;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.PatternMatcher;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网页界面配置: 当前界面资源项目中的 uiconfig.json, 为一组 {"url": 页面url正则, "config": 顶栏/按钮/webview配置},
 * 按页面url取出对应的配置.
 */
public class UiConfigStore {
	private static final String TAG = "UiConfigStore";
	private static final String CONFIG_FILE = "uiconfig.json";

	/** 已读取配置所属的资源项目url */
	private static String loadedProjUrl = null;
	private static JSONArray configs = new JSONArray();

	/**
	 * 用于匹配规则的页面url: 去掉查询串, 当前资源项目下的页面取项目内的相对路径
	 */
	public static String getMatchUrl(String url) {
		if (url == null) {
			return null;
		}
		String result = url;
		int query = result.indexOf('?');
		if (query >= 0) {
			// Only the query string is removed and a fragment after it is kept, so
			// "a.html?x=1#top" becomes "a.html#top".
			int hash = result.indexOf('#', query);
			result = result.substring(0, query) + (hash >= 0 ? result.substring(hash) : "");
		}
		String projUrl = RexConfCtrl.getCurrentRexProjUrl();
		if (StringUtils.isNotEmpty(projUrl) && result.startsWith(projUrl)) {
			result = result.substring(projUrl.length());
			while (result.startsWith("/")) {
				result = result.substring(1);
			}
		}
		return result;
	}

	/**
	 * 页面url对应的界面配置, 没有配置时为null
	 */
	public static synchronized JSONObject getUiConfig(String url) {
		String pageUrl = getMatchUrl(url);
		JSONArray all = load();
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.optJSONObject(i);
			// Rules are tried in file order and the first match wins, so a broader pattern placed
			// earlier hides the rules after it.
			if (item != null && PatternMatcher.matches(pageUrl, item.optString("url"))) {
				return item.optJSONObject("config");
			}
		}
		return null;
	}

	/** 资源项目变化时重新读取配置文件 */
	private static JSONArray load() {
		String projUrl = RexConfCtrl.getCurrentRexProjUrl();
		// The cache key is the project URL, so switching to another project, or to none, triggers
		// a reload. A failed read is not retried until the URL changes.
		if (!StringUtils.isEqual(projUrl, loadedProjUrl)) {
			loadedProjUrl = projUrl;
			try {
				configs = new JSONArray(RexConfCtrl.readFileInCurrentRexProj(CONFIG_FILE));
			} catch (Exception e) {
				Logger.debug(TAG, "load", "没有可用的界面配置: " + e.getMessage());
				configs = new JSONArray();
			}
		}
		return configs;
	}
}
