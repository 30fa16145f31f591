/*
 * Holds the outcome of the game's own check of an existing account: a result code and the session
 * id the game returns.
 */
package cn.uc.gamesdk.core;

/**
 * 游戏老账号登录的结果：游戏校验账号后给出的结果码和sid
 */
public class GameLoginResult {
	private int code;
	private String sid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
