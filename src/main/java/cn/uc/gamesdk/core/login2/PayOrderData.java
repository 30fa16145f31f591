/*
 * Gathers a payment order (way, amount, sid, callback info and role details) and turns it into a
 * JSONObject. The amount is rounded to two decimals through DecimalFormat and then written as a
 * double, and null string fields become empty strings. An exception is logged and the partial
 * object is returned, so keys after the failure point are missing.
 */
package cn.uc.gamesdk.core.login2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class PayOrderData implements DataProvider {
	private static final String TAG = PayOrderData.class.getName();
	/**
	 * 充值方式
	 */
	private int payWay;
	/**
	 * 充值金额
	 */
	private float payAmount;
	private String sid;
	/**
	 * 回调信息
	 */
	private String callbackInfo;
	/**
	 * 角色ID
	 */
	private String roleId;
	/**
	 * 角色名
	 */
	private String roleName;
	/**
	 * 角色等级
	 */
	private String grade;

	@Override
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			if (sid != null) {
				jsonObject.put("sid", sid);
			} else {
				jsonObject.put("sid", "");
			}

			jsonObject.put("payWay", payWay);

			// A new formatter is made on every call, and the cast relies on
			// NumberFormat.getInstance returning a DecimalFormat for this locale.
			DecimalFormat df = (DecimalFormat) NumberFormat
					.getInstance(Locale.CHINESE);
			// The pattern #.00 forces two fraction digits and no required integer digit, and it
			// rounds half-even by default: 3.456f formats as "3.46" and 0.5f as ".50", which
			// parseDouble reads back as 0.5.
			df.applyPattern("#.00");

			// Going through text gives a double with at most two decimals; for example, 9.5f
			// becomes "9.50" and then 9.5.
			jsonObject.put("payAmount",
					Double.parseDouble(df.format(payAmount)));

			// callbackInfo (选填)
			if (callbackInfo != null) {
				jsonObject.put("callbackInfo", callbackInfo);
			} else {
				jsonObject.put("callbackInfo", "");
			}
			// roleId (选填)
			if (roleId != null) {
				jsonObject.put("roleId", roleId);
			} else {
				jsonObject.put("roleId", "");
			}
			// roleName (选填)
			if (roleName != null) {
				jsonObject.put("roleName", roleName);
			} else {
				jsonObject.put("roleName", "");
			}
			// grade (选填)
			if (grade != null) {
				jsonObject.put("grade", grade);
			} else {
				jsonObject.put("grade", "");
			}

		} catch (Exception e) {
			Logger.error(TAG, "toJsonObject", "", e);
		}
		return jsonObject;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}
}
