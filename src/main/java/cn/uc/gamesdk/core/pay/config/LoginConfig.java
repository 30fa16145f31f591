/*
 * Keeps process-wide flags for resource initialisation and for whether H5 resources are available,
 * and resets the global login flags when a login flow ends. Only h5Available is guarded by the
 * class lock; the two public flags are plain static fields.
 */
package cn.uc.gamesdk.core.pay.config;

import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 界面资源与登录流程的状态：是否初始化资源（游戏 debugConfig 的 rexInitEnable）、资源是否已初始化、
 * 下载更新的H5资源是否可用，以及一次登录流程结束时的清理
 */
public class LoginConfig {
	/** 初始化时是否初始化界面资源 */
	public static boolean rexInitEnable = true;
	/** 界面资源已初始化（入口配置已加载） */
	public static boolean resourcesInitialized = false;
	/** 下载更新的H5资源可用；不可用时使用 assets 中的离线资源 */
	private static boolean h5Available = true;

	/**
	 * 业务是否有界面入口
	 */
	public static boolean hasBusiness(String business) {
		// Both the business name and its entry URL must be non-empty. For a business whose entry
		// URL is empty, this returns false.
		return StringUtils.isNotEmpty(business) && StringUtils.isNotEmpty(RexConfCtrl.getEntryUrl(business));
	}

	/**
	 * 设置下载更新的H5资源是否可用，解压失败或资源配置选项改变时置为不可用
	 */
	public static synchronized void setH5Available(boolean available) {
		h5Available = available;
	}

	/**
	 * 当前使用的资源项目：以资源配置选项为键；H5资源不可用时为null，使用离线资源
	 */
	public static synchronized String getCurrentRexProjectKey() {
		// When h5Available is false this returns null instead of the stored option, which is how
		// callers know to use the asset resources.
		return h5Available ? SdkPreference.getRexConfigOption() : null;
	}

	/**
	 * 登录流程结束：可再次发起登录，之后的登录不再是交互式登录
	 */
	public static void clear() {
		GlobalVars.isInLogining = false;
		GlobalVars.isLoginInteractionMode = false;
	}
}
