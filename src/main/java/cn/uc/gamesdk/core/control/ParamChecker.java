/*
 * Validates game-supplied payment and zone parameters, collecting every problem rather than
 * stopping at the first.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.PaymentInfo;

/**
 * 检查游戏传入的接口参数，不合规的参数记警告日志
 */
public class ParamChecker {
	private static final String TAG = "ParamChecker";

	/** 自定义信息的最大长度，支付结果通知游戏服务器时原样带回 */
	private static final int MAX_CUSTOM_INFO_LENGTH = 255;

	/**
	 * 检查支付参数：金额不能为负（为0时由用户在支付界面选择金额），自定义信息不超过255个字符
	 *
	 * @return 参数合规时为true
	 */
	public static boolean checkPayment(PaymentInfo info) {
		// Collects all problems so one warning lists them together; for example, amount -1 with a
		// 300-character customInfo gives two entries.
		StringBuilder sb = new StringBuilder();
		if (!(info.getAmount() >= 0)) {
			sb.append("amount不能为负数: ").append(info.getAmount()).append("; ");
		}
		String customInfo = info.getCustomInfo();
		// A null customInfo is accepted, and exactly 255 characters passes.
		if (customInfo != null && customInfo.length() > MAX_CUSTOM_INFO_LENGTH) {
			sb.append("customInfo长度超过").append(MAX_CUSTOM_INFO_LENGTH).append("; ");
		}
		if (sb.length() > 0) {
			Logger.warn(TAG, "pay", sb.toString());
			return false;
		}
		return true;
	}

	/**
	 * 检查区服信息：区服名称、角色编号、角色名称都不能为空
	 *
	 * @param sb 不合规时写入说明
	 * @return 参数合规时为true
	 */
	public static boolean checkZone(String zoneName, String roleId, String roleName, StringBuilder sb) {
		// Appends to the caller's builder, so success depends on whether this call added text, not
		// on the builder being empty; earlier contents do not count against it.
		int start = sb.length();
		if (StringUtils.isEmpty(zoneName)) {
			sb.append("zoneName为空; ");
		}
		if (StringUtils.isEmpty(roleId)) {
			sb.append("roleId为空; ");
		}
		if (StringUtils.isEmpty(roleName)) {
			sb.append("roleName为空; ");
		}
		return sb.length() == start;
	}
}
