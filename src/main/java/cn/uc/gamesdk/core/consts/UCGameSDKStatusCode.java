package cn.uc.gamesdk.core.consts;

/**
 * SDK 状态码
 */
public class UCGameSDKStatusCode {

	/**
	 * 初始化失败
	 */
	public final static int INIT_FAIL = -100;

	/**
	 * 未初始化
	 */
	public final static int NO_INIT = -10;

	/**
	 * 未登录
	 */
	public final static int NO_LOGIN = -11;

	/**
	 * 登录失败
	 */
	@Deprecated
	public final static int LOGIN_FAIL = -200;

	/**
	 * 游戏账户数据验证失败
	 */
	public final static int LOGIN_GAME_USER_AUTH_FAIL = -201;

	/***
	 * 游戏账户网络异常
	 */
	public final static int LOGIN_GAME_USER_NETWORK_FAIL = -202;
	/***
	 * 游戏账户数据返回非法
	 */
	public final static int LOGIN_GAME_USER_OTHER_FAIL = -203;
	/**
	 * 同LOGIN_GAME_USER_AUTH_FAIL
	 */
	@Deprecated
	public final static int LOGIN_ALPHA_CODE_MISSING = -201;

	/**
	 * 用户退出登录
	 */
	public final static int LOGIN_EXIT = -600;

	/**
	 * 支付时用户退出
	 */
	public final static int PAY_USER_EXIT = -500;

	/**
	 * 无网络
	 */
	public final static int NO_NETWORK = -12;

	/**
	 * 失败
	 */
	public final static int FAIL = -2;

	/**
	 * 成功
	 */
	public final static int SUCCESS = 0;

	/**
	 * 获取VIP列表失败
	 */
	public final static int VIP_FAIL = -400;
	
	/**
	 * 获取VIP等级信息失败 
	 */
	public final static int VIPINFO_FAIL = -401;

	/**
	 * 获取好友信息失败
	 */
	public final static int GETFRINDS_FAIL = -300;
	
	/**
	 * 允许游客模式
	 */
	public final static int GUEST = -800;

	/**
	 * 登录中，弹出账号中心
	 */
	public final static int UC_ACCOUNT = -801;
	
	/**
	 * 忽略：快速游戏登录的情况
	 */
	public final static int BIND_EXIT = -900;
	
	/**
	 * SDK浮标的显示
	 */
	public final static int SDK_OPEN = -700;
	/**
	 * SDK浮标的隐藏
	 */
	public final static int SDK_CLOSE = -701;

	/**
	 * SDK退出
	 */
	public final static int SDK_EXIT = -702;
	
	/**
	 * SDK退出并继续游戏
	 */
	public final static int SDK_EXIT_CONTINUE = -703;
	
}
