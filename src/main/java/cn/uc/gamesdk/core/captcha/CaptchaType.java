/*
 * The flows that can ask for an image captcha.
 */
package cn.uc.gamesdk.core.captcha;

/**
 * 需要图片验证码的场景：注册、账号登录、短信验证码登录、发送短信验证码、票据登录
 */
public enum CaptchaType {
	Reg, Login, SmsCodeLogin, SendSmsCode, TicketLogin
}
