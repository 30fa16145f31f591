/*
 * Matches a URL only when it starts with the current resource project's URL. A null URL or an
 * empty project URL never matches.
 */
package cn.uc.gamesdk.core.control.config;

import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * 跟随游戏屏幕方向显示的页面: 当前界面资源项目中的页面(资源项目按游戏的横竖屏选取), 其他页面竖屏显示.
 */
public class UrlFilter {

	public boolean matches(String url) {
		String projUrl = RexConfCtrl.getCurrentRexProjUrl();
		return url != null && StringUtils.isNotEmpty(projUrl) && url.startsWith(projUrl);
	}
}
