package cn.uc.gamesdk.core.consts;

/**
 * 登录控件常量
 */
public class LoginWidgetConst {

	/**
	 * 登录控件资源在资源工程（及本地 ucgamesdk 目录）中的子目录
	 */
	public static final String RESOURCE_PATH = "loginwidget";
}
