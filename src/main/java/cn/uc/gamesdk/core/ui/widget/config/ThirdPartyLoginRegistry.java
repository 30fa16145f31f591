/*
 * Keeps entries keyed by type in a LinkedHashMap, so iteration follows the order of first
 * registration. Registering the same type again replaces the value but keeps its original
 * position.
 */
package cn.uc.gamesdk.core.ui.widget.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方登录项的登记表：由系统配置（thirdPartyConfig）填充，登录界面按登记顺序显示其图标
 */
public class ThirdPartyLoginRegistry {

	/** 按类型（src）登记的第三方登录项 */
	public static final Map<String, ThirdPartyLoginItem> items = new LinkedHashMap<String, ThirdPartyLoginItem>();

	/**
	 * 登记一个第三方登录项，同类型的旧项被替换
	 */
	public static synchronized void register(ThirdPartyLoginItem item) {
		items.put(item.getType(), item);
	}

	/**
	 * 取得某类型的第三方登录项，未登记时返回 null
	 */
	public static synchronized ThirdPartyLoginItem get(String type) {
		return items.get(type);
	}
}
