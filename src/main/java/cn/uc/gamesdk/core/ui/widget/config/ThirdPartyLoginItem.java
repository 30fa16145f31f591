/*
 * Holds one third-party login entry: seven strings and two int switches, all starting empty or
 * zero. Values are set through setters and read through getters whose names differ from the
 * fields. toBundle and fromBundle copy all nine fields under fixed keys, so the two key lists must
 * stay in step. A missing key reads back as empty or zero.
 */
package cn.uc.gamesdk.core.ui.widget.config;

import android.os.Bundle;

/**
 * 第三方登录项（如 QQ）：系统配置 thirdPartyConfig 中的一项，
 * 登录界面用它显示图标，授权页面（AuthWebView）用它打开登录地址并拦截回调地址中的 token
 */
public class ThirdPartyLoginItem {

	private String src = "";
	private String appId = "";
	private String loginUrl = "";
	private String callbackUrl = "";
	private String interceptRegex = "";
	private String scope = "";
	private String interceptKey = "";
	/**
	 * Starts at 0, which selects regex matching of the proxy address in getLoginType.
	 */
	private int disableUrlRegexSwitch = 0;
	/**
	 * The default 0 leaves a new item, or one restored from an empty Bundle, disabled.
	 */
	private int switchValue = 0;

	public void setSrc(String src) {
		this.src = src;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setInterceptRegex(String interceptRegex) {
		this.interceptRegex = interceptRegex;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setInterceptKey(String interceptKey) {
		this.interceptKey = interceptKey;
	}

	public void setDisableUrlRegexSwitch(int disableUrlRegexSwitch) {
		this.disableUrlRegexSwitch = disableUrlRegexSwitch;
	}

	public void setSwitch(int switchValue) {
		this.switchValue = switchValue;
	}

	/** 登录类型（即配置中的 src，如 "qq"） */
	public String getType() {
		return src;
	}

	/** 登录界面上显示的图标资源名 */
	public String getIcon() {
		// The icon name is derived from the type: src "qq" gives "qq.png".
		return src + ".png";
	}

	/** 开关未打开（switch 不为 1）时不显示该登录项 */
	public boolean isDisabled() {
		// Any value other than 1 counts as disabled, so 0 and 2 both hide the entry.
		return switchValue != 1;
	}

	/** 授权登录页面地址 */
	public String getUrl() {
		return loginUrl;
	}

	/** 授权完成后跳转的结果地址 */
	public String getCallbackUrl() {
		return callbackUrl;
	}

	/** 需要拦截的代理地址（正则） */
	public String getInterceptUrl() {
		return interceptRegex;
	}

	/** 地址中携带 token 的参数名 */
	public String getTokenParamName() {
		return interceptKey;
	}

	/** 拦截方式：0 按正则拦截代理地址，其他值只拦截结果地址 */
	public int getLoginType() {
		return disableUrlRegexSwitch;
	}

	/**
	 * 转为 Bundle，供打开授权页面时传递
	 */
	public Bundle toBundle() {
		Bundle b = new Bundle();
		// Key spellings such as loginURL and callbackURL differ from the field names and must
		// match the keys read in fromBundle.
		b.putString("src", src);
		b.putString("appId", appId);
		b.putString("loginURL", loginUrl);
		b.putString("callbackURL", callbackUrl);
		b.putString("interceptRegex", interceptRegex);
		b.putString("scope", scope);
		b.putString("interceptKey", interceptKey);
		b.putInt("disableURLRegexSwitch", disableUrlRegexSwitch);
		b.putInt("switch", switchValue);
		return b;
	}

	/**
	 * 从 toBundle 生成的 Bundle 还原；Bundle 为空时得到各项为空的登录项
	 */
	public static ThirdPartyLoginItem fromBundle(Bundle b) {
		ThirdPartyLoginItem item = new ThirdPartyLoginItem();
		// With a null Bundle, the item keeps the field defaults: empty strings and zero switches,
		// which means disabled.
		if (b != null) {
			// Bundle.getString with a default also returns the default when the key is present but
			// maps to null, so no field becomes null here.
			item.src = b.getString("src", "");
			item.appId = b.getString("appId", "");
			item.loginUrl = b.getString("loginURL", "");
			item.callbackUrl = b.getString("callbackURL", "");
			item.interceptRegex = b.getString("interceptRegex", "");
			item.scope = b.getString("scope", "");
			item.interceptKey = b.getString("interceptKey", "");
			item.disableUrlRegexSwitch = b.getInt("disableURLRegexSwitch", 0);
			item.switchValue = b.getInt("switch", 0);
		}
		return item;
	}
}
