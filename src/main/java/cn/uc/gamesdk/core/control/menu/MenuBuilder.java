/*
 * Fills a MenuConfig from the menu JSON in the current resource project and returns the same
 * object. On any read or parse failure, the config keeps whatever was set before the failure.
 */
package cn.uc.gamesdk.core.control.menu;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从当前资源项目中的菜单配置文件（conf/menu.json）构建菜单：宽度、背景图、
 * 显示底栏的页面地址规则和各菜单项。文件缺失或有误时菜单为空。
 */
public class MenuBuilder {
	private static final String TAG = "MenuBuilder";
	public static final String MENU_FILE = "conf/menu.json";

	/**
	 * 把配置文件中的菜单填入 config 并返回它
	 */
	public MenuConfig build(MenuConfig config) {
		try {
			// Any exception here, such as a missing file or invalid JSON, is caught below and only
			// logged.
			JSONObject json = new JSONObject(RexConfCtrl.readFileInCurrentRexProj(MENU_FILE));
			// Width falls back to the config's existing value when the key is absent. Background
			// falls back to an empty string.
			config.setWidth(json.optInt("width", config.getWidth()));
			config.setBackgroundPath(json.optString("background", ""));
			JSONArray patterns = json.optJSONArray("urlPatterns");
			// Patterns and items are appended to the config's existing lists rather than replacing
			// them.
			for (int i = 0; patterns != null && i < patterns.length(); i++) {
				config.getUrlPatterns().add(patterns.getString(i));
			}
			JSONArray items = json.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				config.getItems().add(new MenuItem(items.getJSONObject(i)));
			}
		} catch (Exception e) {
			Logger.warn(TAG, "build", "read " + MENU_FILE + " failed", e);
		}
		return config;
	}
}
