/*
 * Runs the account-and-password login screen: it builds the screen layout, fills the inputs from
 * the saved account records, checks the input, and sends the login request, with an optional
 * captcha step first. A stored password is kept out of the text field. In "security mode" the
 * field shows a fixed mask while the real password sits in mPassword, and any edit on that field
 * turns the mode off and clears the password. A successful login either goes to the
 * password-change page or leaves the login flow. All view updates are posted through a main-looper
 * Handler, so the setters can be called from request callbacks.
 */
package cn.uc.gamesdk.core.login.layout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.uc.gamesdk.core.model.UcAccount;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.control.CaptchaCtrl;
import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.login.PasswordUpdateConfig;
import cn.uc.gamesdk.core.login.RegisterService;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.ui.LoadingDialog;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.widget.base.BaseLoginCtrl;
import cn.uc.gamesdk.core.ui.view.callback.ItemCallback;
import cn.uc.gamesdk.core.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.captcha.CaptchaType;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.config.Alignment;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginItem;
import cn.uc.gamesdk.core.ui.widget.config.ThirdPartyLoginRegistry;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.ui.view.account.config.UcLoginConfig;
import cn.uc.gamesdk.core.ui.account.LoginHistoryDialog;
import cn.uc.gamesdk.core.ui.account.UcLoginLayout;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 用户登录视图界面控制器
 */
public class LoginLayoutCtrl extends BaseLoginCtrl {

	/** 消息：显示进度条 */
	private static final int MSG_SHOW_PROGRESS = 0x01;

	/** 消息：隐藏进度条 */
	private static final int MSG_HIDE_PROGRESS = 0x02;

	private static final String LOG_TAG = "UCLoginlayoutCtrl";

	/**
	 * Bound to the main looper in initHandler; the setters, the focus helper and the progress
	 * messages all post through it, so it must exist before any of them runs.
	 */
	private Handler mHandler;
	
	/**
	 * Starts true. While true, getPassword returns mPassword instead of the field text, and the
	 * login request is sent with security type 1 instead of 0.
	 */
	private boolean mSecurityEnabled = true;
	
	/**
	 * Cached account name; getAccount overwrites it with the trimmed field text on every read.
	 */
	private String mAccount = "";
	/**
	 * Holds the stored password, but only while security mode is on; setAccountPassword writes
	 * here only in that mode.
	 */
	private String mPassword = "";
	/**
	 * Last login time of the chosen stored account, passed to the expiry check; 0 when no record
	 * was loaded or the saved account was cleared.
	 */
	private long mExpireTime = 0;
	/**
	 * Holds the password written while security mode is off, and is refreshed from the field on
	 * each getPassword call.
	 */
	private String mRememberedPassword = "";

	public LoginLayoutCtrl(Activity activity) {
		super(activity);
		// Must run inside the constructor, because loadPage and setupInputView call setters that
		// post to mHandler.
		this.initHandler();
	}

	/**
	 * 事件响应：登录按钮被点击
	 */
	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {

        public void onClick(View view) {
        	// The click is tracked before validation, so it is counted even when doLogin rejects
        	// the input.
        	EventTracker.track("LW_UC_LOGIN_B");
			doLogin();
        }
    };
    
    /**
     * 事件响应：键盘事件处理
     */
    private KeyEvent.Callback mKeyCallback = new KeyEvent.Callback() {

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first down event counts, so a held key does not pop several pages or clear
			// the password again.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					// 返回上一级页面，没有上一级时关闭
					BaseWidget parent = getPreviousWidget();
					// With no previous widget, the whole login UI is cleared, dismissed and
					// closed.
					if (parent == null) {
						clearPage();
						dismiss();
						close();
					} else {
						// The current widget is reset and removed before its parent becomes
						// current and is redrawn.
						currentWidget.reset();
						removeWidget(currentWidget);
						currentWidget = null;
						currentWidget = parent;
						refreshPage();
					}
				} else {
					// Any other key while the mask is shown drops security mode and empties the
					// field, so the user types a fresh password instead of editing the asterisks.
					if (mSecurityEnabled) {
						// 去除安全模式，防御键盘事件(字母、数字、删除等)
						setSecurityEnabled(false);
						setAccountPassword("");
					}
				}
			}
			// Returning false leaves the event unconsumed, so normal key handling still happens.
			return false;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
			return false;
		}
	};
	
	/**
     * 事件响应：注册链接被点击
     */
	private View.OnClickListener mRegisterClickListener = new View.OnClickListener() {

        public void onClick(View view) {
        	EventTracker.track("LW_TO_REGISTER_LAYOUT_B");
        	// Clicks are disabled while the page switch runs so a double tap cannot open the
        	// register page twice, then re-enabled at the end.
        	view.setClickable(false);
        	//记录
        	Logger.logEvent("lw.uc.register.page.b", "", "");
        	if (currentWidget != null) {
        		clearPage();
        		// Controller id 4 is used only if it is a RegisterLayoutCtrl; otherwise the page
        		// has been cleared and nothing replaces it.
        		final BaseLoginCtrl loginCtrl = LayoutManager.getController(activity, 4);
        		if (loginCtrl instanceof RegisterLayoutCtrl) {
        			final RegisterLayoutCtrl registerCtrl = (RegisterLayoutCtrl) loginCtrl;
        			// When the register page reports back, mRequestCallback restores this login
        			// layout.
        			registerCtrl.setResultCallback(mRequestCallback);
        			registerCtrl.refreshPage();
        			// Posted so that refreshCurrentPage runs after the current click handling and
        			// the refreshPage call have finished.
        			mHandler.post(new Runnable() {

						@Override
						public void run() {
							registerCtrl.refreshCurrentPage();
						}
					});
        		}
        	}
        	view.setClickable(true);
        }
    };
    
    private UniversalCallback<Object> mRequestCallback = new UniversalCallback<Object>() {

		@Override
		public void callback(Integer code, Object context) {
			// Restores the layout whatever code the caller passes.
			restoreLayout();
		}
	};
    
	/**
     * 事件响应：忘記密码按钮被点击
     */
	private View.OnClickListener mForgetPwdClickListener = new View.OnClickListener() {

        public void onClick(View view) {
        	// The flag is set before the request so the "forget_pwd" page is marked as opened from
        	// this widget.
        	GlobalVars.isJumpToH5FromWidget = true;
            LoginGuard.request("forget_pwd", "", "", "forget_pwd");
        }
    };

	/**
	 * 构建登录回调方法
	 * @param response 登录返回结果
	 * @return 登录回调方法
	 */
	private RequestCallback createLoginCallback(final SdkResponse response) {
		// onFailure does nothing, so a failed password change leaves the user on that page.
		return new RequestCallback() {
			
			@Override
			public void onFailure(SdkResponse response, LoginVo lv) {
			}
			
			@Override
			public void onSuccess(SdkResponse ssResponse, LoginVo lv) {
				// 退出登录流程
				exitLoginFlow(response);
			}
		};
	}

	/**
	 * 根据登录返回的结果，判断是否需要跳转到密码修改页面，并且跳转
	 * @param response 登录返回结果
	 * @param lv 登录相关信息
	 */
	private void decidePasswordUpdate(SdkResponse response, LoginVo lv) {
		Logger.debug(LOG_TAG, "decisionsPasswordUpdate", 
				String.format("LoginCount=%d,Remind=%d,Force=%d", 
				SdkPreference.getRandomCount(), 
				PasswordUpdateConfig.getRemindCount(), 
				PasswordUpdateConfig.getForceCount()));
		
		// Compares the random-password login count with two thresholds, checking the force
		// threshold first. With remind 3 and force 5, a count of 5 forces the change, a count of 4
		// only reminds, and a count of 2 leaves the login flow directly.
		if (SdkPreference.getRandomCount() >= PasswordUpdateConfig.getForceCount()) {
			ChangePasswordPage.setPasswordExhausted(true);
			jumpToPasswordUpdate(response);
		} else if (SdkPreference.getRandomCount() >= PasswordUpdateConfig.getRemindCount()) {
			ChangePasswordPage.setPasswordExhausted(false);
			jumpToPasswordUpdate(response);
		} else {
			// Same order as the non-random branch in doLogin: leave the flow, close any captcha
			// and clear the page, then reset the layout manager.
			exitLoginFlow(response);
			handleCaptchaResult(lv);
			LayoutManager.reset();
		}
	}
	
	/**
	 * 设定输入界面上的相关监听器
	 * @param inputView 输入用的视图
	 */
	private void setupInputView(UcLoginLayout inputView) {
		// A new history dialog is built on each setup and shared by the account button listener
		// below.
		final LoginHistoryDialog dialog = createHistoryDialog();
		
        // 事件: 用户选择其他已有账号
		inputView.setAccountClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog's own showing flag stops a second show while it is open.
				if (dialog.showing) {
					Logger.debug(LOG_TAG, "setInputRightButtonListener", "对话框已显示！");
				} else {
					if (currentWidget instanceof UcLoginLayout) {
						String account = ((UcLoginLayout) currentWidget).getAccount();
						dialog.show(account);
					}
				}
			}
		});
		
		// 事件：取消密码的安全模式
		inputView.getPasswordInput().getInputView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSecurityEnabled) {
					// A tap on the masked field sends a synthetic DEL key down. The OnKeyListener
					// below handles it by dropping security mode and clearing the field.
					v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL, 0));
				}
			}
		});
		
		// 事件：取消密码的安全模式
		inputView.getPasswordInput().getInputView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && mSecurityEnabled) {
					// Gaining focus does the same as a tap, so moving into the field by keyboard
					// also clears the mask.
					v.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL, 0));
				}
			}
		});
		
		// 事件处理：用户键盘事件(响应：收回键盘、取消密码安全模式)
		inputView.getPasswordInput().getInputView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					// BACK is forwarded to mKeyCallback so page navigation behaves the same when
					// the password field has focus.
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						mKeyCallback.onKeyDown(keyCode, event);
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
						// DEL clears the masked password only once; after security mode is off,
						// DEL edits the text normally.
						if (mSecurityEnabled) {
							setSecurityEnabled(false);
							setAccountPassword("");
						}
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// ENTER goes through the login click listener, so it is tracked like a
						// button press.
						mLoginClickListener.onClick(v);
					}
				}
				return false;
			}
		});

		// 设定账号密码框
		ArrayList<UcAccount> accounts = AccountStores.ucAccountStore().getRecords();
		// Prefill priority: a non-empty default id first (no saved password, security off), then
		// the first stored record, and otherwise empty inputs.
		if (StringUtils.isNotEmpty(GlobalVars.defaultUcid)) {
			setAccount(GlobalVars.defaultUcid);
			setSecurityEnabled(false);
			setAccountPassword("");
		} else if (null != accounts && accounts.size() > 0) {
			UcAccount account = accounts.get(0);
			if (null != account) {
				// Security mode is on only when the record carries a password. It must be set
				// before setAccountPassword, which files the password by the current mode.
				if (TextUtils.isEmpty(account.getPassword())) {
					setSecurityEnabled(false);
				} else {
					setSecurityEnabled(true);
				}
				setAccount(account.getAccount());
				setAccountPassword(account.getPassword());
				setExpireTime(account.getLastLoginTime());
				// Marks this account so that checkExpired can clear the pending state check if the
				// user later types the password by hand.
				LoginController.setCheckLoginStateInvalidAccount(account.getAccount());
			}
		} else {
			setSecurityEnabled(false);
			setAccount("");
			setAccountPassword("");
			setExpireTime(0);
		}
		// The account drop-down button appears only when there are at least two stored accounts to
		// switch between.
		if (null != accounts && accounts.size() > 1) {
			inputView.getAccountInput().showActionButton();
		} else {
			inputView.getAccountInput().hideActionButton();
		}
	}

	/**
	 * 处理验证码的输入结果
	 * @param lv 输入验证码窗口时的登录信息
	 */
	private void handleCaptchaResult(LoginVo lv) {
		// The captcha dialog is cancelled only if this login carried a captcha; the page is
		// cleared in both cases.
		if (StringUtils.isNotEmpty(lv.getCaptcha())) {
			CaptchaCtrl.cancelCaptcha();
		}
		clearPage();
	}

	/**
	 * 检查账号是否过期
	 * @param expireTime 账号过期时间
	 * @param account 账号名称
	 * @return 账号是否过期
	 */
	private boolean checkExpired(long expireTime, String account) {
		boolean isExpired = false;
		// Expiry is checked only for a masked stored password. Returns true when LoginController
		// judges the saved login state invalid, and shows a toast saying the password must be
		// re-entered.
		if (mSecurityEnabled) {
			isExpired = LoginController.isLoginStateInvalid(expireTime, account);
			if (isExpired) {
				ToastUtil.show("账号登录信息已过期，请重新输入密码");
			}
		} else {
			// A password typed by hand for the marked account means no expiry check is needed, so
			// the global flag is cleared; the method still returns false.
			if (account.equals(GlobalVars.checkLoginStateInvalidAccount)) {
				GlobalVars.isNeedToCheckLoginStateInvalid = false;
			}
		}
		return isExpired;
	}

	/**
	 * 退出登录流程
	 * @param response 登录返回结果
	 */
	private void exitLoginFlow(SdkResponse response) {
		// Three outcomes. If the game is open and alpha is 1, the alpha code page opens. If the
		// game is not open, the not-open page opens. Otherwise the login flow ends normally.
		boolean isOpen = response.isOpenTest();
		int isAlpha = response.getData().optInt("isAlpha");
		if(isOpen && isAlpha == 1) {
			GlobalVars.isAlphaOrNotOpen = true;
			LoginGuard.request("alpha_code", "", "", "alpha_code");
		} else if(!isOpen) {
			GlobalVars.isAlphaOrNotOpen = true;
			LoginGuard.request("game_not_open", "", "", "game_not_open");
		} else {
			// Normal exit tells the caller about the exit, resets the notifier, starts the log
			// upload, clears the page info and showing flag, starts the unzip check and clears the
			// login config.
			CpNotifier.notifyResult(UCGameSDKStatusCode.LOGIN_EXIT, "登录退出");
			CpNotifier.reset();
			UploadLogCtrl.startUploadThread();
			CommonService.currentNativeSourcePageInfo = null;
			GlobalVars.isSdkShowing = false;
			UpdateController.asyncCheckUnzip();
			LoginConfig.clear();
		}
	}

	/**
	 * 跳转到密码修改页面
	 * @param response 登录返回结果
	 */
	private void jumpToPasswordUpdate(final SdkResponse response) {
		Logger.debug(LOG_TAG, "jumpToPasswordUpdate", "");
		EventTracker.track("LW_CHANGEPASSWORD_CALL");
		// Posted to the main thread because this runs from the login request callback.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				BaseLoginCtrl loginCtrl = LayoutManager.getController(
						activity, 7);
				if (loginCtrl instanceof ChangePasswordPage) {
					ChangePasswordPage passwordPage = (ChangePasswordPage) loginCtrl;
					// The result callback is set statically on ChangePasswordPage before
					// refreshPage, so the page can end the login flow on success.
					ChangePasswordPage.setResultCallback(createLoginCallback(response));
					passwordPage.refreshPage();
				}
			}
		});
	}

	/**
	 * 检查密码长度是否符合要求：至少6位
	 * @param password 密码
	 * @return 检查结果
	 */
	private boolean checkPasswordLength(String password) {
		boolean isValid = true;
		// Matches any string of six or more characters, so "12345" fails with a toast and "123456"
		// passes.
		Pattern pattern = Pattern.compile("^.{6,}$");
		if (!pattern.matcher(password).find()) {
			ToastUtil.show("密码要求6~20位之间");
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 检查用户名（不为空且不含空格）
	 * @param account 用户名
	 * @return 用户名有效性检查结果
	 */
	private boolean checkUsername(String account) {
		boolean isValid = false;
		// Empty is checked before spaces, so only one toast appears; a name like "a b" fails on
		// the space.
		if (StringUtils.isEmpty(account)) {
			ToastUtil.show("请输入用户名");
		} else if (account.contains(" ")) {
			ToastUtil.show("用户名不能包含空格");
		} else {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 构建登录界面配置
	 * @return 配置信息
	 */
	private UcLoginConfig createLoginConfigLayout() {
		// buildLayout runs again on every call, so the icon bar reflects the feature switch and
		// phone history at the time the page is built.
		UcLoginConfig lc = (UcLoginConfig) buildLayout();
		// 设定不同分辨率下的相关属性
		lc.update();
		return lc;
	}

	/**
	 * 构建历史账号对话框
	 * @return 历史账号对话框
	 */
	private LoginHistoryDialog createHistoryDialog() {
		LoginHistoryDialog dialog = new LoginHistoryDialog(activity,
				LoginHistoryDialog.TYPE_LOCAL, new ItemCallback<Integer>() {

					@Override
					public void onCallback(Integer itemId, Object context) {
						// Item 1 selects a stored account, item 2 reports the remaining count, and
						// item 3 clears the saved account; other ids are ignored.
						switch (itemId) {
						case 1:
							// 选择历史账号中的账号
							if (context instanceof UcAccount) {
								UcAccount account = (UcAccount) context;
								if (TextUtils.isEmpty(account.getPassword())) {
									// As in setupInputView, security mode is decided before the
									// password is set so the password goes to the right field.
									setSecurityEnabled(false);
								} else {
									setSecurityEnabled(true);
								}
								setAccount(account.getAccount());
								setAccountPassword(account.getPassword());
								setExpireTime(account.getLastLoginTime());
							}
							break;
						case 2:
							// 历史账号是否需要显示更多
							int count = (Integer) context;
							if (count <= 1 && currentWidget instanceof UcLoginLayout) {
								((UcLoginLayout) currentWidget).hideAccountClear();
							}
							break;
						case 3:
							// 清除当前保存的账号和密码
							GlobalVars.defaultUcid = "";
							SdkPreference.setLastLoginUcAccount("");
							setSecurityEnabled(false);
							setAccount("");
							setAccountPassword("");
							setExpireTime(0);
							break;
						}
					}
				});
		return dialog;
	}

	/**
	 * 初始化主线程Handler
	 */
	private void initHandler() {
		// Both message types touch the loading dialog, so they run on the main looper; hiding the
		// dialog also releases it.
		mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOW_PROGRESS:
					LoadingDialog.show(GlobalVars.context);
					break;
				case MSG_HIDE_PROGRESS:
					LoadingDialog.dismiss();
					LoadingDialog.release();
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 根据当前输入的用户信息执行登录操作
	 */
	private void doLogin() {
		// 对账号信息进行合法有效性检查
		if (currentWidget instanceof UcLoginLayout) {
			// These values are final because both request paths and the captcha callback capture
			// them; they are read once per click.
			final String account = getAccount();
			final String password = getPassword();
			final long expireTime = getExpireTime();
			// Short-circuit order means a short password is reported before the username is
			// checked, so the user sees at most one toast.
			if (checkPasswordLength(password) && checkUsername(account)) {
				// An expired stored login clears the masked password and focuses the field instead
				// of sending a request.
				if (checkExpired(expireTime, account)) {
					setAccountPassword("");
					focusInput();
				} else {
					// The progress dialog is shown before any request; each path below hides it on
					// completion, or before the captcha dialog opens.
					mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
					
					// 服务端登录请求回调
					final RequestCallback callback = new RequestCallback() {						
						@Override
						public void onSuccess(SdkResponse response, final LoginVo lv) {
							switch (response.getCode()) {
							case SdkResponse.CODE_SUCCESS:
								// On success the progress dialog is hidden first, before either
								// the password-change page or the exit path takes over.
								mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
								
								// 随机密码且未修改过时，判断是否需要跳转到密码修改页面
								if (GlobalVars.isRandomPassword && !PasswordUpdateConfig.isPasswordUpdateSkipped()) {
									// When the login used a random password that the user has not
									// updated and the update was not skipped, the captcha and page
									// are cleared, then the count thresholds decide the next page.
									handleCaptchaResult(lv);
									decidePasswordUpdate(response, lv);
								} else {
									// 退出登录流程
									exitLoginFlow(response);
									handleCaptchaResult(lv);
									LayoutManager.reset();
								}
								break;
							default:
								// Any other code in a success callback only shows the server
								// message.
								ToastUtil.show(response.getMessage());
								break;
							}
						}
						
						@Override
						public void onFailure(SdkResponse response, final LoginVo lv) {
							Logger.debug(LOG_TAG, "ucLogin",
									"登录调用失败, onError，response = "
											+ response.toJson());
							mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// When this login carried a captcha, codes 12, 13, -5 and the
									// no-network code keep the captcha dialog open, and code 12
									// also loads a new captcha for the same account. Any other
									// code cancels the captcha and restores the login layout.
									if (StringUtils.isNotEmpty(lv.getCaptcha())) {
										// 带验证码登录失败时的处理
										if (response.getCode() == 12
												|| response.getCode() == 13
												|| response.getCode() == SdkResponse.CODE_NO_NETWORK
												|| response.getCode() == -5) {
											if (response.getCode() == 12) {
												// 验证码无效，刷新验证码
												CaptchaCtrl.refreshCaptcha(account, null);
											}
										} else {
											CaptchaCtrl.cancelCaptcha();
											restoreLayout();
										}
									}

									// Code 101 drops security mode and clears the field, so the
									// next attempt uses a typed password; its toast asks the user
									// to re-enter the password.
									if (response.getCode() == 101) {
										setSecurityEnabled(false);
										setAccountPassword("");
										ToastUtil.show("密码错误，请重新输入");
									} else if (response.getCode() == 13) {
										ToastUtil.show("网络无响应，请重试！");
									} else if (response.getCode() == 12) {
										ToastUtil.show("验证码输入错误！");
									} else {
										ToastUtil.show(null == response ? "登录调用失败!"
												: response.getMessage());
									}
								}
							});
						}
					};

					// The raw UniversalCallback receives the captcha text as its context object
					// and casts it to String.
					UniversalCallback captchaCallback = new UniversalCallback() {
						public void onCaptchaResult(Integer status,
								String captcha) {
							switch (status) {
							case CaptchaDialog.RESULT_SUBMIT:
								mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

								// Built the same way as the direct path below, but carries the
								// entered captcha.
								LoginVo loginData = new LoginVo();
								loginData.setAccount(account);
								loginData.setAccountType(0);
								loginData.setPassword(password);
								loginData.setRememberPwd(true);
								loginData.setCaptcha(captcha);
								// Security type 1 tells the request that the password is the
								// stored one held behind the mask.
								if (mSecurityEnabled) {
									loginData.setSecurityType(1);
								} else {
									loginData.setSecurityType(0);
								}
								WidgetRequestCtrl.login(loginData, callback);
								break;
							case CaptchaDialog.RESULT_CANCEL:
								// Cancelling the captcha only restores the login layout; no
								// request is sent.
								restoreLayout();
								break;
							}
						}

						@Override
						public void callback(Integer status, Object context) {
							onCaptchaResult(status, (String) context);
						}
					};

					// 判断是否需要验证码,如果需要验证码则通过RegisterService来弹出验证码对话框.如果不需要验证码，则直接登录
					if (LoginController.isNeedCaptcha(account)) {
						// The progress dialog is hidden and the page cleared before the captcha
						// dialog opens, so neither sits over it.
						mHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);

						clearPage();
						RegisterService.showCaptcha(CaptchaType.Login,
								activity, account, captchaCallback);
					} else {
						LoginVo loginData = new LoginVo();
						loginData.setAccount(account);
						loginData.setAccountType(0);
						loginData.setPassword(password);
						loginData.setRememberPwd(true);
						// A null captcha here is what makes handleCaptchaResult and onFailure skip
						// their captcha steps.
						loginData.setCaptcha(null);
						if (mSecurityEnabled) {
							loginData.setSecurityType(1);
						} else {
							loginData.setSecurityType(0);
						}
						WidgetRequestCtrl.login(loginData, callback);
					}
				}
			}
		}
	}

	/**
	 * 显示界面
	 * @param schemePage 入口页面标识
	 * @return 当前控制器
	 */
	@Override
	public BaseLoginCtrl loadPage(int schemePage) {
		super.loadPage(schemePage);
		// Only scheme page 6 gets the input setup, and it casts currentWidget to UcLoginLayout, so
		// that page must build one.
		if (6 == schemePage) {
			UcLoginLayout loginView = (UcLoginLayout) currentWidget;
			setupInputView(loginView);
		}
		return this;
	}

	/**
	 * 设置密码有效期
	 */
	public void setExpireTime(long expireTime) {
		mExpireTime = expireTime;
	}

	/**
	 * 设置用户的账号
	 */
	public void setAccount(final String account) {
		// The field is kept first and the view update is posted, so the text appears on the main
		// thread even when called from a callback.
		mAccount = account;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				((UcLoginLayout) currentWidget).setAccount(account);
			}
		});
	}
	
	/**
	 * 设置当前密码的安全模式
	 * @param isSecurity 是否安全：true---安全模式,false---去除安全模式
	 */
	public void setSecurityEnabled(boolean isSecurity) {
		mSecurityEnabled = isSecurity;
	}

	/**
	 * 设置用户的密码
	 * @param password 真实密码
	 */
	public void setAccountPassword(final String password) {
		// The password goes to mPassword only in security mode and to mRememberedPassword
		// otherwise, so call setSecurityEnabled first.
		if (mSecurityEnabled) {
			mPassword = password;
		} else {
			mRememberedPassword = password;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				EditText passwordInput = ((UcLoginLayout) currentWidget).getPasswordInput().getInputView();
				// A non-empty password is never put in the field; a fixed mask is shown instead.
				// An empty one clears the field and focuses it for typing.
				if (!TextUtils.isEmpty(password)) {
					passwordInput.setText("**********");
				} else {
					passwordInput.setText("");
					passwordInput.requestFocus();
				}
			}
		});
	}

	@Override
	protected LayoutConfig buildLayout() {
		// The outer config is 460 by 430. The child sizes and margins below are laid out inside
		// it, and lc.update later adjusts them for the screen resolution.
		UcLoginConfig layoutConfig = new UcLoginConfig(-1, -1, 460, 430, "", "bg.9.png");

		layoutConfig.logo.normalImage = "logo.png";
		layoutConfig.logo.height = 45;
		layoutConfig.logo.width = 80;

		layoutConfig.logo.leftMargin = 24;
		layoutConfig.logo.topMargin = 24;

		layoutConfig.logo.defaultImage = "logo.png";

		layoutConfig.titleText.height = 45;
		layoutConfig.titleText.width = 100;

		layoutConfig.titleText.leftMargin = 115;
		layoutConfig.titleText.topMargin = 33;
		layoutConfig.titleText.textColor = "#ffffff";
		layoutConfig.titleText.textSize = 24;
		layoutConfig.titleText.text = "<font color='#a0a0a0'>|</font> Nova号登录";

		layoutConfig.subtitleText.visible = false;

		layoutConfig.accountInput.height = 60;
		layoutConfig.accountInput.width = 410;
		layoutConfig.accountInput.topMargin = 94;
		layoutConfig.accountInput.backgroundColor = "#ffffff";
		layoutConfig.accountInput.inputStyle.normalBackground = "input_bg.9.png";
		layoutConfig.accountInput.inputStyle.activeBackground = "input_bg.9.png";

		layoutConfig.accountInput.titleStyle.visible = false;

		layoutConfig.accountInput.inputStyle.height = 51;
		layoutConfig.accountInput.inputStyle.width = 371;
		layoutConfig.accountInput.inputStyle.textColor = "#000000";
		layoutConfig.accountInput.inputStyle.textSize = 24;
		layoutConfig.accountInput.inputStyle.leftMargin = 5;
		layoutConfig.accountInput.inputStyle.backgroundColor = "#66ffffff";
		layoutConfig.accountInput.inputStyle.hint = "Nova号\\邮箱\\绑定手机号";

		layoutConfig.accountInput.buttonStyle.textColor = "#000000";
		layoutConfig.accountInput.buttonStyle.normalBackground = "input_icon_Arrow.9.png";
		layoutConfig.accountInput.buttonStyle.activeBackground = "input_icon_Arrow.9.png";
		layoutConfig.accountInput.buttonStyle.width = 60;
		layoutConfig.accountInput.buttonStyle.height = 50;
		layoutConfig.accountInput.buttonStyle.text = "";
		layoutConfig.accountInput.buttonStyle.textSize = 18;
		layoutConfig.accountInput.buttonStyle.rightMargin = 7;

		// 输入类型
		layoutConfig.accountInput.inputStyle.inputType=InputType.TYPE_CLASS_TEXT;

		layoutConfig.passwordInput.height = 60;
		layoutConfig.passwordInput.width = 410;
		layoutConfig.passwordInput.topMargin = 0;
		layoutConfig.passwordInput.backgroundColor = "#ffffff";
		layoutConfig.passwordInput.inputStyle.normalBackground = "input_bg.9.png";
		layoutConfig.passwordInput.inputStyle.activeBackground = "input_bg.9.png";

		layoutConfig.passwordInput.inputStyle.height = 51;
		layoutConfig.passwordInput.inputStyle.width = 371;
		layoutConfig.passwordInput.inputStyle.textColor = "#000000";
		layoutConfig.passwordInput.inputStyle.textSize = 24;
		layoutConfig.passwordInput.inputStyle.leftMargin = 5;
		layoutConfig.passwordInput.inputStyle.backgroundColor = "#66ffffff";
		layoutConfig.passwordInput.inputStyle.hint = "请输入密码";
		layoutConfig.passwordInput.inputStyle.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;


		layoutConfig.passwordInput.titleStyle.visible = false;

		layoutConfig.passwordInput.buttonStyle.textColor = "#000000";
		layoutConfig.passwordInput.buttonStyle.text = "忘记密码?";
		layoutConfig.passwordInput.buttonStyle.visible = true;
		layoutConfig.passwordInput.buttonStyle.normalBackground = "btn_white.9.png";
		layoutConfig.passwordInput.buttonStyle.activeBackground = "btn_white_press.9.png";
		layoutConfig.passwordInput.buttonStyle.width = 100;
		layoutConfig.passwordInput.buttonStyle.height = 50;
		layoutConfig.passwordInput.buttonStyle.textSize = 18;
		layoutConfig.passwordInput.buttonStyle.rightMargin = 7;

		layoutConfig.hintText.height = 40;
		layoutConfig.hintText.width = 386;
		layoutConfig.hintText.leftMargin = 24;
		layoutConfig.hintText.topMargin = 158;
		layoutConfig.hintText.textColor = "#a0a0a0";
		layoutConfig.hintText.textSize = 18;
		layoutConfig.hintText.visible = false;

		layoutConfig.loginButton.width = 410;
		layoutConfig.loginButton.height = 60;
		layoutConfig.loginButton.normalBackground = "btn_orange.9.png";
		layoutConfig.loginButton.activeBackground = "btn_orange_press.9.png";
		layoutConfig.loginButton.topMargin = 225;
		layoutConfig.loginButton.textColor = "#ffffffff";
		layoutConfig.loginButton.textSize = 24;
		layoutConfig.loginButton.text = "进入游戏";

		layoutConfig.linkText.height = 40;
		layoutConfig.linkText.width = 100;
		layoutConfig.linkText.rightMargin = 12;
		layoutConfig.linkText.bottomMargin = 12;
		layoutConfig.linkText.textColor = "#a0a0a0";
		layoutConfig.linkText.pressedTextColor = "#ffffff";
		layoutConfig.linkText.textSize = 18;
		layoutConfig.linkText.normalBackground = "loginup_bg.9.png";
		layoutConfig.linkText.activeBackground = "loginup_bg.9.png";
		layoutConfig.linkText.text = "一键注册";
		layoutConfig.linkText.icon = "loginup_icon_arrow.png";
		layoutConfig.linkText.iconAlign = Alignment.RIGHT;

		layoutConfig.noticeLabel.width = 290;
		layoutConfig.noticeLabel.height = 40;
		layoutConfig.noticeLabel.leftMargin = 12;
		layoutConfig.noticeLabel.bottomMargin = 12;
		layoutConfig.noticeLabel.text = "";
		layoutConfig.noticeLabel.textColor = "#fc5402";
		layoutConfig.noticeLabel.textSize = 20;

		layoutConfig.iconBar.width = 386;
		layoutConfig.iconBar.height = 40;
		layoutConfig.iconBar.topMargin = 305;
		layoutConfig.iconBar.iconWidth = 36;
		layoutConfig.iconBar.iconHeight = 36;
		layoutConfig.iconBar.iconSpacing = 24;
		layoutConfig.iconBar.label.text = "其他登录方式：";
		layoutConfig.iconBar.label.textColor = "#a0a0a0";
		layoutConfig.iconBar.label.textSize = 18;
		// 隐藏手机登录
		boolean isSmsCodeDisabled = FeatureSwitch.isSwitchOn("disableSmsCode");

		int smsCount = AccountStores.historyStore().getRecords().size();
		boolean isSmsExisted = smsCount > 0;
		// The phone icon is inactive, with no listener, only when the SMS code switch is on and
		// there is no phone login history; existing history keeps it active.
		if (isSmsCodeDisabled && !isSmsExisted) {
			layoutConfig.iconBar.addIcon("phone_none.png", null);
		} else {
			layoutConfig.iconBar.addIcon("phone.png", new View.OnClickListener() {

				public void onClick(View v) {
					EventTracker.track("LW_TO_PHONE_LAYOUT_B");
					Logger.debug(LOG_TAG, "initConfig", "Phone Icon has been clicked");
					v.setClickable(false);

					// 跳转到手机登录或注册页面
					List smsAccounts = AccountStores.historyStore().getRecords();
					// The target is page 3 when phone history exists and page 1 when it is empty
					// or null.
					int targetPage = 3;
					if (smsAccounts != null && smsAccounts.size() > 0) {
						targetPage = 3;
					} else {
						targetPage = 1;
					}
					if (currentWidget != null) {
						clearPage();
						LayoutManager.getController(activity, targetPage).refreshPage();
						Logger.logEvent("lw.mobi.login.page.b", "", "");
						dismiss();
					}
					v.setClickable(true);
				}
			});
		}
		// Each registered third-party item that is present and not disabled adds an icon after the
		// phone icon, in the registry's key order.
		for (final String type : ThirdPartyLoginRegistry.items.keySet()) {
			final ThirdPartyLoginItem item = 
					ThirdPartyLoginRegistry.get(type);

			if (item != null && !item.isDisabled()) {
				layoutConfig.iconBar.addIcon(item.getIcon(), new View.OnClickListener() {

					public void onClick(View v) {
						Logger.debug(LOG_TAG, "initConfig", 
								item.getType() + " Icon has been clicked");
						v.setClickable(false);

						if (currentWidget != null) {
							// The flag is set before starting the third-party login and is passed
							// the current widget type.
							GlobalVars.isJumpToH5FromWidget = true;
							ThirdPartyLoginController.startLogin(item, currentWidget.getWidgetType());
						}
						v.setClickable(true);
					}
				});
			}
		}
		return layoutConfig;
	}

	@Override
	public BaseWidget createPage(int schemePage) {
		return newInputPage(schemePage);
	}

	@Override
	public synchronized boolean refreshPage() {
		// Reloads the notice only when the current widget is the login layout, logs a page view,
		// and always reports true.
		super.refreshPage();
		if (currentWidget instanceof UcLoginLayout) {
			((UcLoginLayout) currentWidget).loadNotice();
		}
		Logger.logEvent("lw.uc.login.pv", "", "");
		return true;
	}

	/**
	 * 构建登录信息输入项
	 */
	public UcLoginLayout newInputPage(int schemePage) {
		UcLoginConfig lg = createLoginConfigLayout();
		// Each new page gets a fresh config and the same four listeners, so listener state lives
		// in this controller, not in the page.
		UcLoginLayout layout = new UcLoginLayout(activity, schemePage, lg);
		layout.setLinkClickListener(mRegisterClickListener);
		layout.setLoginClickListener(mLoginClickListener);
		layout.setKeyCallback(mKeyCallback);
		layout.setPasswordClickListener(mForgetPwdClickListener);
		return layout;
	}
	
	/**
	 * 获取用户的用户名
	 */
	public String getAccount() {
		// Trims the field text and caches it, so "  abc " is validated and sent as "abc".
		mAccount = ((UcLoginLayout) currentWidget).getAccount().trim();
		return mAccount;
	}

	/**
	 * 获取用户的密码
	 */
	public String getPassword() {
		// The field text is always cached, but in security mode the stored mPassword is returned
		// instead of the mask text.
		mRememberedPassword = ((UcLoginLayout) currentWidget).getPassword();
		return mSecurityEnabled ? mPassword : mRememberedPassword;
	}

	/**
	 * 获取密码有效期
	 * @return 有效期
	 */
	public long getExpireTime() {
		return mExpireTime;
	}

	/**
	 * 聚集密码输入区域（将光标聚集在密码输入框范围内）
	 */
	public void focusInput() {
		// Posted so focus is requested on the main thread after any pending field update from
		// setAccountPassword.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				EditText passwordInput = ((UcLoginLayout) currentWidget).getPasswordInput().getInputView();
				passwordInput.requestFocus();
			}
		});
	}
}
