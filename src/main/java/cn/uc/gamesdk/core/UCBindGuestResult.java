/*
 * Plain holder for the game's answer to a guest-binding callback: whether the binding succeeded,
 * plus an explanatory message.
 */
package cn.uc.gamesdk.core;

/**
 * 游客账号绑定结果: 游戏对绑定回调的答复(是否成功及说明).
 */
public class UCBindGuestResult {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
