/*
 * Holds the random-password update policy as process-wide static state: a disabled flag plus two
 * login-count thresholds, remind and force, which default to 6 and 12. Every accessor is
 * synchronized on the class, so a value set on one thread is seen by later getters on any other.
 */
package cn.uc.gamesdk.core.login;

/**
 * 随机密码修改策略：system.config 的 randomPasswdUpdate。
 * 随机密码登录次数达到提醒次数时提示修改密码，达到强制次数时必须修改；策略停用时不再提示
 */
public class PasswordUpdateConfig {
	private static boolean disabled = false;
	private static int remindCount = 6;
	private static int forceCount = 12;

	public static synchronized void setDisabled(boolean disabled) {
		PasswordUpdateConfig.disabled = disabled;
	}

	public static synchronized void setRemindDays(int remindDays) {
		remindCount = remindDays;
	}

	public static synchronized void setForceDays(int forceDays) {
		forceCount = forceDays;
	}

	public static synchronized int getRemindCount() {
		return remindCount;
	}

	public static synchronized int getForceCount() {
		return forceCount;
	}

	/**
	 * 策略停用时跳过密码修改
	 */
	public static synchronized boolean isPasswordUpdateSkipped() {
		return disabled;
	}
}
