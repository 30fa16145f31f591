/*
 * Drives a two-step account registration flow and then logs the new account in. Clicking submit on
 * the register page (widget type 4) checks the password and, on a background thread, submits it,
 * showing a captcha dialog first whenever RegisterController requires one or the server answers
 * code 13. A successful registration swaps in the success page (type 5), which shows the returned
 * ucid and the password as read-only fields; its button logs in with those values. Back navigation
 * pops to the previous widget, or closes everything and reports -2 with null data to
 * resultCallback.
 */
package cn.uc.gamesdk.core.login.layout;

import android.app.Activity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.KeyEvent.Callback;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;

import cn.uc.gamesdk.core.common.CpNotifier;
import cn.uc.gamesdk.core.consts.UCGameSDKStatusCode;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.common.model.RegisterInfo;
import cn.uc.gamesdk.core.control.CaptchaCtrl;
import cn.uc.gamesdk.core.control.RegisterController;
import cn.uc.gamesdk.core.control.UploadLogCtrl;
import cn.uc.gamesdk.core.pay.config.LoginConfig;
import cn.uc.gamesdk.core.pay.config.UpdateController;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.ui.view.account.config.RegisterConfig;
import cn.uc.gamesdk.core.ui.account.RegisterLayout;
import cn.uc.gamesdk.core.ui.widget.base.BaseLoginCtrl;
import cn.uc.gamesdk.core.captcha.CaptchaDialog;
import cn.uc.gamesdk.core.captcha.CaptchaType;
import cn.uc.gamesdk.core.ui.widget.config.Alignment;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.login.RegisterService;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.global.UniversalCallback;
import cn.uc.gamesdk.service.CommonService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 注册页面控制类
 *
 *
 */
public class RegisterLayoutCtrl extends BaseLoginCtrl {

	/**
	 * Log tag passed to Logger.log in the login failure path.
	 */
	private static final String TAG = "RegisterLayoutCtrl";

	// 点击"完成注册"按钮触发的事件
	private OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.track("LW_REGISTER_B");
			if (currentWidget instanceof RegisterLayout) {
				final String password = ((RegisterLayout) currentWidget)
						.getInputText();
				// Only length is checked here; a short password stops at a toast and no request is
				// made.
				if (isPasswordValid(password)) {
					// Registration starts off the calling thread; later UI changes in the register
					// callbacks are posted through handler.
					new Thread(new Runnable() {
						public void run() {
							registerAccount(password, false);
						}
					}).start();
				} else {
					ToastUtil.show("密码要求6~20位之间");
				}
			}
		}
	};

	// 点击"进入游戏"按钮监听器
	private OnClickListener loginClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.track("LW_REGISTER_LOGIN_B");
			if (currentWidget instanceof RegisterLayout) {
				RegisterLayout tmpCurrentWidget = (RegisterLayout) currentWidget;
				// On the success page the first input holds the new ucid and the second holds the
				// password, both filled in by the register success callback.
				String uid = tmpCurrentWidget.getFirstInputText();
				String password = tmpCurrentWidget.getInputText();
				loginWithAccount(uid, password);
			}
		}
	};

	// 返回按钮监听器
	private OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			EventTracker.track("LW_TO_UC_OR_PHONE_LOGIN_LAYOUT_B");
			// Hides and closes the page, then hands control back with result -2 and null data.
			clearPage();
			close();
			// 返回到原来页面
			resultCallback.callback(-2, null);
		}
	};
	
	/** 注册协议监听器 */
	private OnClickListener agreementClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The flag is set before the agreement page is requested.
			GlobalVars.isJumpToH5FromWidget = true;
			LoginGuard.request("agreement", "", "", "agreement");
		}
	};

	// 按下返回键触发的事件
	private Callback keyCallback = new Callback() {
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			// Only onKeyDown does any work; every other key hook returns false.
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			return false;
		}

		// The keyCode is not checked, so any key down pops one level. With no previous widget it
		// closes the page, reports -2 and nulls resultCallback so a later press cannot report
		// again. Otherwise it resets and removes the current widget and shows the previous one.
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 获取上一个widget
			BaseWidget previousWidget = getPreviousWidget();

			// 上一个widget为空
			if (previousWidget == null) {
				// 隐藏当前布局
				clearPage();

				// 当前widget置空
				close();

				// 返回回调
				if(resultCallback != null) {
					resultCallback.callback(-2, null);
				}
				
				// 返回回调置空
				resultCallback = null;
			}
			// 上一个widget不为空
			else {
				// 当前widget重置
				currentWidget.reset();

				// 移除当前widget
				removeWidget(currentWidget);

				// 当前wdiget置空
				currentWidget = null;

				// 上一个widget给当前widget
				currentWidget = previousWidget;

				// 重新显示布局
				refreshPage();
				
				// 4: 注册页面
				if(4 == currentWidget.getWidgetType()) {
					((RegisterLayout) currentWidget).setFirstInputText("");
					// Posted rather than run directly, so the input reset for type 4 happens after
					// refreshPage's work already queued on the handler.
					handler.post(new Runnable() {
						public void run() {
							refreshCurrentPage();
						}
					});
				}
			}
			// Returning false leaves the event unconsumed.
			return false;
		}
	};

	/**
	 * Receives -2 with null data when the user backs out of registration; set through
	 * setResultCallback.
	 */
	private UniversalCallback<Object> resultCallback = null;

	/**
	 * 创建注册页面
	 * 
	 * @param activity
	 *            注册页Activity
	 */
	public RegisterLayoutCtrl(Activity activity) {
		super(activity);
	}

	/**
	 * 使用填写的账户、密码登录
	 * 
	 * @param uid
	 *            账号
	 * @param password
	 *            密码
	 */
	private void loginWithAccount(final String uid, final String password) {
		// Sends a login for the given account unless the password fails isPasswordValid. On
		// success the code picks one of three exits (alpha-code page, game-not-open page, or
		// ending the SDK session), then clears the page and resets LayoutManager. Any non-success
		// code only shows the server message.
		if (currentWidget instanceof RegisterLayout) {

			if (!isPasswordValid(password)) {
				ToastUtil.show("密码要求6~20位之间");
			} else {
				// Message 1 is sent before the request; each callback path sends message 2.
				handler.sendEmptyMessage(1);
				RequestCallback callback = new RequestCallback() {
					@Override
					public void onSuccess(
							SdkResponse response,
							LoginVo loginvo) {
						switch (response.getCode()) {
						case SdkResponse.CODE_SUCCESS:
							handler.sendEmptyMessage(2);
							// 判断游戏是否开启了公测
							boolean openTest = response.isOpenTest();
							// 是否在内测期内
							boolean isAlpha = response.isAlpha() ;
							// openTest true and isAlpha true goes to the alpha-code page; openTest
							// false goes to game-not-open whatever isAlpha is; only openTest true
							// with isAlpha false notifies LOGIN_EXIT and resets the shared SDK
							// state.
							if(openTest && isAlpha) {
								// 跳转至内测码收集页面
								GlobalVars.isAlphaOrNotOpen = true;
								LoginGuard.request("alpha_code", "", "", "alpha_code");
							} else if(!openTest) {
								// 跳转到游戏未开放页面
								GlobalVars.isAlphaOrNotOpen = true;
								LoginGuard.request("game_not_open", "", "", "game_not_open");
							} else {
								// 通知游戏登录退出
								CpNotifier.notifyResult(
										UCGameSDKStatusCode.LOGIN_EXIT,
										"登录退出");
								// 重置CPNotifier
								CpNotifier.reset();
								// 启用日志上传线程
								UploadLogCtrl.startUploadThread();
								// 重置所有界面的出口位置
								CommonService.currentNativeSourcePageInfo = null;
								// 标识SDK已不再展示
								GlobalVars.isSdkShowing = false;
								
								UpdateController.asyncCheckUnzip();
								// 清除登录配置
								LoginConfig.clear();
							}
							
							// Tests the LoginVo handed back to the callback, not the request built
							// below, which always has a null captcha.
							if (StringUtils.isNotEmpty(loginvo.getCaptcha())) {
								CaptchaCtrl.cancelCaptcha();
							}

							clearPage();
							LayoutManager.reset();
							break;
						default:
							ToastUtil.show(
									response.getMessage());
							break;
						}
					}

					@Override
					public void onFailure(
							SdkResponse response,
							LoginVo loginvo) {
						Logger.log(TAG,
								"setLoginButtonClickListener",
								"登录调用失败, onError，response = "
										+ response.toJson());
						// 提示框显示信息
						String msg = response != null ? response.getMessage() : "登录失败!";
						// Falls back to a fixed message when there is no response.
						ToastUtil.show(msg);
						handler.sendEmptyMessage(2);
					}
				};
				// 构造登录调用参数
				LoginVo loginvo = new LoginVo();
				// Remember-password is on; account type and security type are both 0 and no
				// captcha is sent.
				loginvo.setAccount(uid);
				loginvo.setAccountType(0);
				loginvo.setPassword(password);
				loginvo.setRememberPwd(true);
				// 验证码内容
				loginvo.setCaptcha(null);
				// 安全类型
				loginvo.setSecurityType(0);

				// Results come back through the RequestCallback above.
				WidgetRequestCtrl.login(loginvo, callback);
			}

		}
	}

	/**
	 * 注册
	 * 
	 * @param password
	 *            注册的密码
	 * @param showCaptcha
	 *            是否先输入图片验证码（服务器要求验证码时）
	 */
	private void registerAccount(final String password,
			final boolean showCaptcha) {
		// Either submits the registration at once or, when RegisterController requires a captcha
		// or showCaptcha is true, hides the page and shows the captcha dialog, whose submit result
		// sends the same request with the captcha value attached. Both routes share
		// registerCallback, so server failures are handled in one place.
		handler.sendEmptyMessage(1);

		// 注册后的回调
		final RequestCallback registerCallback = new RequestCallback() {
			@Override
			public void onSuccess(SdkResponse response,
					LoginVo request) {
				handler.sendEmptyMessage(2);

				// The new account id from the response data; it is shown on the success page with
				// the password the user typed.
				final String uid = response.getData().optString(
						"ucid");

				// 取消掉全局的验证码
				CaptchaCtrl.cancelCaptcha();
				// 隐藏当前的布局
				clearPage();
				// Page switching is posted to the handler so it runs on the handler's thread, not
				// the request callback's.
				handler.post(new Runnable() {
					public void run() {
						// 跳转至注册成功布局
						currentWidget = getPage(5);
						// getPage(5) builds the success page through createRegisterPage, which
						// returns a RegisterLayout.
						if (currentWidget instanceof RegisterLayout) {
							((RegisterLayout) currentWidget).setInputTexts(uid,
									password);
						}
						refreshPage();
					}
				});
			}

			@Override
			public void onFailure(final SdkResponse response,
					final LoginVo request) {
				handler.sendEmptyMessage(2);

				// A null response only clears the wait state; nothing is shown. Otherwise the
				// branch depends on whether the failed request carried a captcha.
				handler.post(new Runnable() {
					public void run() {
						
						if(response != null) {
							// 获取验证码
							String captcha = request == null ? null : request.getCaptcha();
							// With a captcha, codes 12 and 13 keep the dialog open and load a new
							// image under the same getUniqueKey value.
							if(StringUtils.isNotEmpty(captcha)) {
								// 输入验证码之后的提交
								switch (response.getCode()) {
								// 12: 验证码输入错误，刷新验证码
								case 12:
									// Code 12 is a wrong captcha, so the user is asked to enter it
									// again.
									CaptchaCtrl.refreshCaptcha( getUniqueKey(), null);
									ToastUtil.show( "验证码输入错误，请重新输入");
									break;
									// 13: 刷新验证码
								case 13:
									CaptchaCtrl.refreshCaptcha( getUniqueKey(), null);
									ToastUtil.show(response != null ? response.getMessage() : "注册调用失败!");
									break;
								// No-network and -5 show the message and leave the captcha dialog
								// as it is.
								case SdkResponse.CODE_NO_NETWORK:
								case -5:
									ToastUtil.show(response != null ? response.getMessage() : "注册调用失败!");
									break;
									// 其他错误：取消验证码、还原页面
								default:
									// Any other code gives up on the captcha and puts the register
									// page back.
									ToastUtil.show(response != null ? response.getMessage() : "注册调用失败!");
									// 取消验证码
									CaptchaCtrl.cancelCaptcha();
									restoreLayout();
									break;
								}
							} else {
								// 第一次操作，无验证码
								switch (response.getCode()) {
								// 13: 需要验证码
								case 13:
									// First submit without a captcha and server code 13: calls
									// registerAccount again with showCaptcha true, which opens the
									// captcha dialog instead of resubmitting.
									registerAccount(password, true);
									break;
								default:
									ToastUtil.show(response != null ? response.getMessage() : "注册调用失败!");
									break;
								}
							}
						}
					}
				});
			}
		};

		// 验证码回调，验证成功则调用注册
		UniversalCallback captchaCallback = new UniversalCallback() {
			// RESULT_SUBMIT sends the registration with the entered captcha; RESULT_CANCEL
			// restores the register page; other results do nothing.
			public void handleResult(Integer result, String captchaVal) {
				switch (result) {
				case CaptchaDialog.RESULT_SUBMIT:
					handler.sendEmptyMessage(1);
					RegisterInfo regInfo = new RegisterInfo();
					regInfo.setPassword(password);
					regInfo.setRandomPassword(false);
					// 全局的是否随机密码变量
					GlobalVars.isRandomPassword = regInfo.isRandomPassword();
					// 验证码内容
					regInfo.setCaptcha(captchaVal);
					// GlobalVars.isRandomPassword is set to false just before each register
					// request, since the user chose the password.
					WidgetRequestCtrl.register(regInfo, registerCallback);
					break;
				// Puts the register page back after the user cancels the captcha dialog.
				case CaptchaDialog.RESULT_CANCEL:
					// 用户取消验证码了则还原页面
					restoreLayout();
					break;
				}
			}

			@Override
			public void callback(Integer result, Object data) {
				handleResult(result, (String) data);
			}
		};

		// 无需验证码时直接注册
		if (RegisterController.isCaptchaRequired() == false
				&& showCaptcha == false) {
			// 注册所需信息
			RegisterInfo regInfo = new RegisterInfo();
			// No captcha needed and none requested: the request goes out directly and the method
			// returns before any captcha UI is built.
			regInfo.setPassword(password);
			regInfo.setRandomPassword(false);
			// 全局的是否随机密码变量
			GlobalVars.isRandomPassword = regInfo.isRandomPassword();
			// 直接提交注册申请
			WidgetRequestCtrl.register(regInfo, registerCallback);
			return;
		}

		// Message 2 ends the wait state sent at the top, because the captcha dialog comes next and
		// sends 1 again on submit.
		handler.sendEmptyMessage(2);

		// 隐藏注册页面
		clearPage();

		// 展示验证码
		RegisterService.showCaptcha(CaptchaType.Reg, activity, getUniqueKey(),
				captchaCallback);
	}

	/**
	 * 判断密码格式是否合法
	 * 
	 * @param pwd
	 *            密码输入框的值
	 * @return 密码是否合法
	 */
	private boolean isPasswordValid(String pwd) {
		// Null or empty input fails before the regex runs.
		if (StringUtils.isEmpty(pwd)) {
			return false;
		}

		// Needs at least six characters, none a line break except one allowed at the very end:
		// "12345" fails, "123456" passes. No upper length is enforced here.
		Pattern pwdPattern = Pattern.compile("^.{6,}$");
		Matcher matcher = pwdPattern.matcher(pwd);
		return matcher.find();
	}

	/**
	 * 注册布局
	 */
	private RegisterConfig createRegisterLayout() {
		// Register page: starts from buildLayout and reuses the first input as a visible-text
		// password field, hides the second input and the input titles, and turns on the agreement
		// link that buildLayout hides.
		RegisterConfig layoutConfig = (RegisterConfig)buildLayout();
		layoutConfig.height = 365;
		
		/** UC号标签 */
		layoutConfig.firstInput.titleStyle.visible = false;
		/** 密码标签 */
		layoutConfig.secondInput.titleStyle.visible = false;
		
		/** 密码输入类型 */
		layoutConfig.firstInput.inputStyle.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		/** 标题 */
		layoutConfig.title.text = "<font color='#a0a0a0'>|</font> 注册UC号";
		/** 密码文本请输入密码 */
		layoutConfig.firstInput.inputStyle.hint = "请输入密码";
		/** 重置提示信息 */
		layoutConfig.tip.text = "仅需一步,即可完成！";
		
		/** 重置按钮标签 */
		layoutConfig.confirmButton.text = "完成注册";
		
		/** 隐藏密码输入框 */
		layoutConfig.secondInput.visible = false;
		
		layoutConfig.backButton.bottomMargin = 12;
		/** 服务条款文本设置 */
		layoutConfig.agreement.height = 40;
		layoutConfig.agreement.width = 100;
		layoutConfig.agreement.leftMargin = 24;
		layoutConfig.agreement.bottomMargin = 12;
		layoutConfig.agreement.textColor = "#a0a0a0";
		layoutConfig.agreement.pressedTextColor = "#ffffff";
		layoutConfig.agreement.textSize = 18;
		layoutConfig.agreement.text = "注册即同意《UC服务条款》";
		layoutConfig.agreement.visible = true;
		
		// Called last, after every field change.
		layoutConfig.update();
		return layoutConfig;
	}
	
	/**
	 * 注册成功布局
	 */
	private RegisterConfig createRegisterSuccessLayout() {
		// Success page: both inputs get "UC号:" and "密码:" titles and are non-editable, the second
		// input is shown, the tip and back button are hidden, and the confirm button reads "进入游戏".
		RegisterConfig layoutConfig = (RegisterConfig)buildLayout();
		
		/** 整体修改 */
		layoutConfig.height = 340;
		/** UC号标签 */
		layoutConfig.firstInput.titleStyle.visible = true;
		/** 密码标签 */
		layoutConfig.secondInput.titleStyle.visible = true;
		
		layoutConfig.firstInput.titleStyle.text = "UC号:";
		layoutConfig.firstInput.titleStyle.height = 60;
		layoutConfig.firstInput.titleStyle.width = 85;
		layoutConfig.firstInput.titleStyle.leftMargin = 24;
		layoutConfig.firstInput.titleStyle.topMargin = 158;
		layoutConfig.firstInput.titleStyle.textColor = "#000000";
		layoutConfig.firstInput.titleStyle.textSize = 24;
		
		/** UC号输入框不可编辑 */
		layoutConfig.firstInput.inputStyle.editable = false;
		
		layoutConfig.secondInput.titleStyle.text = "密码:";
		layoutConfig.secondInput.titleStyle.height = 60;
		layoutConfig.secondInput.titleStyle.width = 85;
		layoutConfig.secondInput.titleStyle.leftMargin = 24;
		layoutConfig.secondInput.titleStyle.topMargin = 158;
		layoutConfig.secondInput.titleStyle.textColor = "#000000";
		layoutConfig.secondInput.titleStyle.textSize = 24;
		/** 密码输入框不可编辑 */
		layoutConfig.secondInput.inputStyle.editable = false;
		
		/** 标题 */
		layoutConfig.title.text = "<font color='#a0a0a0'>|</font> 注册成功";

		/** 显示密码输入框 */
		layoutConfig.secondInput.visible = true;
		/** 重置按钮标签 */
		layoutConfig.confirmButton.text = "进入游戏";
		
		/** 隐藏提示信息 */
		layoutConfig.tip.visible = false;
		/** 隐藏返回登录按钮 */
		layoutConfig.backButton.visible = false;
		
		// 230, lower than the 200 (60 + 50 + 90) set in buildLayout, to make room for the second
		// visible input.
		layoutConfig.confirmButton.topMargin = 130 + 100;
		
		layoutConfig.update();
		
		return layoutConfig;
	}

	/**
	 * 获取唯一识别码
	 */
	private String getUniqueKey() {
		// Key under which the captcha is shown and refreshed; the same device and si values give
		// the same key on each call.
		String key = "";
		String si = SdkPreference.getSi();
		String imei = DeviceInfo
				.getImei(GlobalVars.context);

		si = (si == null ? "" : si);
		imei = (imei == null ? "" : imei);

		// Null parts become empty, so si "a" with a null IMEI yields "a_", and si "a" with IMEI
		// "b" yields "a_b".
		key = si + "_" + imei;
		return key;
	}

	/**
	 * 设置回调
	 * 
	 * @param resultCallback
	 *            回调
	 */
	public void setResultCallback(UniversalCallback<Object> resultCallback) {
		// Replaced, not added to; only the last callback set is notified.
		this.resultCallback = resultCallback;
	}

	/** 
	 * 创建布局配置 
	 */
	@Override
	protected LayoutConfig buildLayout() {
		// Base layout shared by both pages: a 460 by 405 box with the logo, title, two 410-wide
		// inputs, tip, confirm button and back button. The two create methods then override fields
		// per page.
		RegisterConfig layoutConfig = new RegisterConfig(
				/*** 布局宽 */
				LayoutParams.MATCH_PARENT, 
				/** 布局高 */
				LayoutParams.MATCH_PARENT,
				/** 登录框宽 */
				460,
				/** 登录框高 */
				405,
				/** 全屏背景 */
				"",
				/** 登录框背景 */
				"bg.9.png");
		
		/** Logo图标设置 */
		layoutConfig.logo.normalImage = "logo.png";
		layoutConfig.logo.height = 45;
		layoutConfig.logo.width = 80;
		layoutConfig.logo.leftMargin = 24;
		layoutConfig.logo.topMargin = 24;
		layoutConfig.logo.defaultImage = "logo.png";
		
		/** 标题文字设置  */
		layoutConfig.title.height = 45;
		layoutConfig.title.width = 100;
		layoutConfig.title.leftMargin = 115;
		layoutConfig.title.topMargin = 33;
		layoutConfig.title.textColor = "#ffffff";
		layoutConfig.title.textSize = 24;
		
		/** 重置UC号输入框 */
		layoutConfig.firstInput.height = 60;
		layoutConfig.firstInput.width = 410;
		layoutConfig.firstInput.topMargin = 94;
		layoutConfig.firstInput.backgroundColor = "#ffffff";
		layoutConfig.firstInput.inputStyle.normalBackground = "input_bg.9.png";
		layoutConfig.firstInput.inputStyle.activeBackground = "input_bg.9.png";
		
		layoutConfig.firstInput.inputStyle.height = 51;
		layoutConfig.firstInput.inputStyle.width = 371;
		layoutConfig.firstInput.inputStyle.textColor = "#000000";
		layoutConfig.firstInput.inputStyle.textSize = 24;
		layoutConfig.firstInput.inputStyle.leftMargin = 5;
		layoutConfig.firstInput.inputStyle.backgroundColor = "#66ffffff";
		
		layoutConfig.firstInput.buttonStyle.textColor= "#000000";
				
		/** 重置密码输入框 */
		layoutConfig.secondInput.height = 60;
		layoutConfig.secondInput.width = 410;
		layoutConfig.secondInput.topMargin = 0;
		layoutConfig.secondInput.backgroundColor = "#ffffff";
		layoutConfig.secondInput.inputStyle.normalBackground = "input_bg.9.png";
		layoutConfig.secondInput.inputStyle.activeBackground = "input_bg.9.png";
		
		layoutConfig.secondInput.inputStyle.height = 51;
		layoutConfig.secondInput.inputStyle.width = 371;
		layoutConfig.secondInput.inputStyle.textColor = "#000000";
		layoutConfig.secondInput.inputStyle.textSize = 24;
		layoutConfig.secondInput.inputStyle.leftMargin = 5;
		layoutConfig.secondInput.inputStyle.backgroundColor = "#66ffffff";
		
		layoutConfig.secondInput.buttonStyle.textColor= "#000000";
		
		/** 提示文本设置 */
		layoutConfig.tip.height = 40;
		layoutConfig.tip.width = 386;
		layoutConfig.tip.leftMargin = 24;
		layoutConfig.tip.topMargin = 158;
		layoutConfig.tip.textColor = "#a0a0a0";
		layoutConfig.tip.textSize = 18;
		
		/** 重置按钮 */
		layoutConfig.confirmButton.width = 410;
		layoutConfig.confirmButton.height = 60;
		layoutConfig.confirmButton.normalBackground = "btn_orange.9.png";
		layoutConfig.confirmButton.activeBackground = "btn_orange_press.9.png";
		// 60 + 50 + 90 = 200.
		layoutConfig.confirmButton.topMargin = 60 + 50 + 90;
		layoutConfig.confirmButton.textColor = "#ffffffff";
		layoutConfig.confirmButton.textSize = 24;
		
		/** 返回登录文本设置 */
		layoutConfig.backButton.height = 40;
		layoutConfig.backButton.width = 100;
		layoutConfig.backButton.rightMargin = 12;
		layoutConfig.backButton.textColor = "#a0a0a0";
		layoutConfig.backButton.pressedTextColor = "#ffffff";
		layoutConfig.backButton.textSize = 18;
		layoutConfig.backButton.normalBackground = "loginup_bg.9.png";
		layoutConfig.backButton.activeBackground = "loginup_bg.9.png";
		layoutConfig.backButton.text = "返回登录";
		layoutConfig.backButton.icon = "loginup_icon_arrow.png";
		layoutConfig.backButton.iconAlign = Alignment.RIGHT;
		
		/** 服务条款文本设置 */
		layoutConfig.agreement.visible = false;
		
		// The agreement link stays hidden here; createRegisterLayout turns it on for the register
		// page only.
		return layoutConfig;
	}

	@Override
	public BaseWidget createPage(int type) {
		// Every page this controller builds is a RegisterLayout.
		return createRegisterPage(type);
	}

	public RegisterLayout createRegisterPage(int type) {
		// 注册页面布局
		RegisterLayout w = null;
		RegisterConfig config = null;
		// Only type 5 gets the success page; any other type, 4 included, gets the register page.
		switch (type) {
		// 注册页面
		default:
			config = createRegisterLayout();
			w = new RegisterLayout(activity, type, config);
			w.setSubmitClickListener(registerClickListener);
			w.setKeyCallback(keyCallback);
			w.setLinkClickListener(backClickListener);
			
			w.setBottomClickListener(agreementClickListener);
			break;
		// 注册成功页面
		case 5:
			config = createRegisterSuccessLayout();
			w = new RegisterLayout(activity, type, config);
			// Removing the key listeners and hiding the cursors keeps the shown ucid and password
			// from being edited.
			w.getFirstInput().getInputView().setKeyListener(null);
			w.getFirstInput().getInputView().setCursorVisible(false);
			w.getSecondInput().getInputView().setKeyListener(null);
			w.getSecondInput().getInputView().setCursorVisible(false);
			w.setSubmitClickListener(loginClickListener);
			w.setKeyCallback(keyCallback);
			w.setLinkClickListener(backClickListener);
			break;
		}
		return w;
	}
	
	/***
	 * 刷新当前页面
	 */
	public void refreshCurrentPage() {
		// Only the register page (type 4) resets its input; other types are left unchanged.
		if(currentWidget instanceof RegisterLayout) {
			int pageType = currentWidget.getWidgetType() ;
			switch (pageType) {
			// 注册页面
			case 4:
				((RegisterLayout)currentWidget).resetInput();
				break;
			}
		}
	}

}
