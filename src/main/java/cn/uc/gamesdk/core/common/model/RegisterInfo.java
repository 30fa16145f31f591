/*
 * Mutable bean that carries registration form values from the screen to the request code, with a
 * plain accessor pair for each field. It does no validation or trimming. Every string stays null,
 * and the random-password flag stays false, until set, so consumers must handle unset values.
 */
package cn.uc.gamesdk.core.common.model;

/**
 * 注册表单：注册 UC 号时提交的账号信息
 */
public class RegisterInfo {

	private String nickName;
	private String email;
	private String mobile;
	private String name;
	private String password;
	private boolean randomPassword;
	private String captcha;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** 密码是否为服务端生成的随机密码 */
	public boolean isRandomPassword() {
		return randomPassword;
	}

	public void setRandomPassword(boolean randomPassword) {
		this.randomPassword = randomPassword;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
