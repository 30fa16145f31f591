package cn.uc.gamesdk.core.base;

/**
 * SDK 应用配置：模块版本号（日志和请求中的模块名）、SDK 版本、来源标识和游戏主类名
 */
public class AppConfig {
	/**
	 * 模块版本号，CoreDispatcher 创建时设置
	 */
	public static String moduleVersion = "core_3.3.7";
	/**
	 * SDK 版本号，提供给页面
	 */
	public static final String version = "3.3.7";
	/**
	 * 来源标识，提供给页面
	 */
	public static final String from = "ucgamesdk";
	/**
	 * 游戏主类名，注册时设置
	 */
	public static String gameClassName;
}
