/*
 * Mutable holder for one login attempt. It keeps the account kind and password form as numeric
 * codes, the credentials with captcha, SMS code, ticket and token, and the origin and
 * remember/auto-login flags. String fields start empty rather than null, so getters return an
 * empty string until a setter stores something else. It is not Serializable, and GlobalVars.save
 * does not store the current one.
 */
package cn.uc.gamesdk.global;

/**
 * 一次登录请求的信息
 */
public class LoginVo {
    /** 0 UC账号，1 游戏账号，3 手机号，301 第三方 */
    private int accountType;
    /** 0 明文密码，1 加密密码 */
    private int securityType;
    private String account = "";
    private String password = "";
    private String captcha = "";
    private String smsCode = "";
    private String ticket = "";
    private String token = "";
    /**
     * Origin of the login as a plain number; this class defines no values for it.
     */
    private int loginFrom;
    /**
     * rememberPwd, autoLogin and fromCaptcha all default to false.
     */
    private boolean rememberPwd;
    private boolean autoLogin;
    private boolean fromCaptcha;

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stored as given; securityType records whether it is plain or encrypted.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginFrom() {
        return loginFrom;
    }

    public void setLoginFrom(int loginFrom) {
        this.loginFrom = loginFrom;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public boolean isFromCaptcha() {
        return fromCaptcha;
    }

    public void setFromCaptcha(boolean fromCaptcha) {
        this.fromCaptcha = fromCaptcha;
    }
}
