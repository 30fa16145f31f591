/*
 * Builds an account login form on a fixed-size FrameLayout from a UcLoginConfig: logo, HTML title,
 * subtitle, account and password inputs joined by a divider, hint, login button, an IconBar, a
 * notice label with a loading spinner, and a bottom-right link. The constructor runs update once;
 * each optional child is created and stored only when its config part is visible, so later methods
 * either null-check it or assume it exists. Callers attach behaviour through setKeyCallback and
 * the listener setters, then call loadNotice to fetch a notice, remove the spinner and make the
 * label open the notice in a dialog.
 */
package cn.uc.gamesdk.core.ui.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.dialog.DialogUtils;
import cn.uc.gamesdk.core.ui.view.account.config.UcLoginConfig;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.InputWidget;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import org.json.JSONObject;

/**
 * UC账号登录布局
 */
public class UcLoginLayout extends BaseWidget {

	private final static String TAG = "UCLoginLayout";

	// 公告加载进度
	private ProgressBar progressBar;
	
	// UC Logo
	private ImageView logoImage;
	
	// 标题
	private TextView titleText;
	
	// 副标题
	private TextView subtitleText;
	
	// 账号输入
	private InputWidget accountInput;
	
	// 密码输入
	private InputWidget passwordInput;
	
	// 中间提示
	private TextView hintText;
	
	// 登录按钮
	private Button loginButton;
	
	// icon菜单
	private IconBar iconBar;
	
	// 右下角链接文字
	private TextView linkText;

	// 公告
	private TextView noticeLabel;
	
	private UcLoginConfig config;
	
	/**
	 * 构造函数，传入所属的Activity对象和控件id 
	 * @param activity  所属的Activity对象
	 *  @param widgetType 控件id
	 */
	public UcLoginLayout(Activity activity, int widgetType, UcLoginConfig config) {
		super(activity, widgetType);

		// Set before update, which reads every part of the layout from it.
		this.config = config;
		
		update();
	}

	/**
	 * 更新布局
	 * 
	 */
	@Override
	protected void update() {
		// Each call builds a new content FrameLayout; children are placed in it by gravity and
		// config margins.
		contentLayout = new FrameLayout(context);
		WidgetDrawableUtil.setBackground(contentLayout, config.backgroundImage);
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP);

		// Logo图片
		logoImage = new ImageView(context);
		Drawable backgroundDraw = WidgetDrawableUtil.loadDrawable(context, config.logo.normalImage);
		logoImage.setBackgroundDrawable(backgroundDraw);
		FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(
				config.logo.width, config.logo.height, Gravity.LEFT);
		logoLp.leftMargin = config.logo.leftMargin;
		logoLp.topMargin = config.logo.topMargin;
		contentLayout.addView(logoImage, logoLp);

		// 顶部标题文字说明
		if (config.titleText.visible) {
			titleText = new TextView(context);
			FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			topLp.leftMargin = config.titleText.leftMargin;
			topLp.topMargin = config.titleText.topMargin;
			@SuppressWarnings("deprecation")
			Spanned html = Html.fromHtml(config.titleText.text);
			titleText.setText(html);
			titleText.setTextSize(ScreenUtil.toPixels(config.titleText.textSize, ScreenUtil.getDensity()));
			titleText.setTextColor(Color.parseColor(config.titleText.textColor));
			contentLayout.addView(titleText, topLp);
		}

		// 顶部副标题文字说明
		if (config.subtitleText.visible) {
			subtitleText = new TextView(context);
			FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			topLp.leftMargin = config.subtitleText.leftMargin;
			topLp.topMargin = config.subtitleText.topMargin;
			subtitleText.setText(config.subtitleText.text);
			subtitleText.setTextSize(ScreenUtil.toPixels(config.subtitleText.textSize, ScreenUtil.getDensity()));
			subtitleText.setTextColor(Color.parseColor(config.subtitleText.textColor));
			contentLayout.addView(subtitleText, topLp);
		}

		// 输入框及分隔线
		LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(1), 1.0f);// 可在此调整输入框间距
		// Whenever the divider is added, setMargins below replaces these margins with 2 px on each
		// side.
		splitLp.leftMargin = config.accountInput.leftMargin;// 第一个输入框左缩进
		splitLp.rightMargin = config.accountInput.rightMargin;// 第一个输入框右缩进
		LinearLayout inputLayout = new LinearLayout(context);// 用于包容两个输入框及其分隔线
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams inputLp = new FrameLayout.LayoutParams(
				config.accountInput.width,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		inputLp.topMargin = config.accountInput.topMargin;//可在此调整输入框纵坐标
		// The account input's normal and active backgrounds frame the whole container, covering
		// both fields and the divider.
		WidgetDrawableUtil.setBackgroundWithStates(inputLayout, 
				config.accountInput.inputStyle.normalBackground, 
				config.accountInput.inputStyle.activeBackground);
		// 第一个输入框
		if (config.accountInput.visible) {
			accountInput = new InputWidget(context, config.accountInput);
			LinearLayout.LayoutParams firstInputLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, config.accountInput.height, 1);
			accountInput.setInputTextSize(ScreenUtil.toPixels(config.accountInput.inputStyle.textSize, ScreenUtil.getDensity()));
			inputLayout.addView(accountInput, firstInputLp);
		}
		// 第二个输入框
		if (config.passwordInput.visible) {
			// The divider comes only with the password input; if the account input is hidden, it
			// is the container's top child.
			TextView splitText = new TextView(context);// 分隔线
			splitText.setBackgroundColor(Color.parseColor("#a0a0a0"));
			splitLp.setMargins(2, 0, 2, 0);//调整分隔线缩进
			inputLayout.addView(splitText, splitLp);
			LinearLayout.LayoutParams secondInputLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, config.passwordInput.height, 1);
			passwordInput = new InputWidget(context, config.passwordInput);
			passwordInput.setInputTextSize(ScreenUtil.toPixels(config.passwordInput.inputStyle.textSize, ScreenUtil.getDensity()));
			inputLayout.addView(passwordInput, secondInputLp);
		}
		contentLayout.addView(inputLayout, inputLp);

		// 中段提示文字说明
		if (config.hintText.visible) {
			hintText = new TextView(context);
			FrameLayout.LayoutParams middleLp = new FrameLayout.LayoutParams(
					config.hintText.width, config.hintText.height, Gravity.CENTER_HORIZONTAL);
			// Gravity. CENTER_HORIZONTAL水平居中，
			middleLp.topMargin = config.hintText.topMargin;//提示文字纵缩进
			hintText.setText(config.hintText.text);
			hintText.setTextSize(ScreenUtil.toPixels(config.hintText.textSize, ScreenUtil.getDensity()));
			hintText.setTextColor(Color.parseColor(config.hintText.textColor));
			contentLayout.addView(hintText, middleLp);
		}

		// 登录按钮
		if (config.loginButton.visible) {
			loginButton = new Button(context);
			loginButton.setTextColor(Color.parseColor(config.loginButton.textColor));
			WidgetDrawableUtil.setBackgroundWithStates(loginButton, 
					config.loginButton.normalBackground, 
					config.loginButton.activeBackground);
			FrameLayout.LayoutParams loginLp = new FrameLayout.LayoutParams(
					config.loginButton.width,
					config.loginButton.height,
					Gravity.CENTER_HORIZONTAL);
			loginLp.topMargin = config.loginButton.topMargin;// 登录按钮纵缩进
			loginButton.setText(config.loginButton.text);
			loginButton.setTextSize(ScreenUtil.toPixels(config.loginButton.textSize, ScreenUtil.getDensity()));
			contentLayout.addView(loginButton, loginLp);
		}

		// 图标栏
		if (config.iconBar.visible) {
			// IconBar builds its title and icons in its own constructor from config.iconBar; the
			// same config also gives its size and top margin here.
			iconBar = new IconBar(context, config.iconBar);
			FrameLayout.LayoutParams midBotLp = new FrameLayout.LayoutParams(
					config.iconBar.width, config.iconBar.height,
					Gravity.CENTER_HORIZONTAL);
			// Gravity. CENTER_HORIZONTAL水平居中，
			midBotLp.topMargin = config.iconBar.topMargin;// 图标栏纵缩进
			contentLayout.addView(iconBar, midBotLp);
		}

		// 公告
		if (config.noticeLabel.visible) {
			// The label first shows the configured text; loadNotice later replaces it with the
			// fetched notice title.
			noticeLabel = new TextView(context);//为了显示公告
			FrameLayout.LayoutParams noticeLp = new FrameLayout.LayoutParams(
					config.noticeLabel.width, config.noticeLabel.height, Gravity.LEFT | Gravity.BOTTOM);
			noticeLp.leftMargin = config.noticeLabel.leftMargin;
			noticeLp.bottomMargin = config.noticeLabel.bottomMargin;
			noticeLabel.setText(config.noticeLabel.text);
			noticeLabel.setTextSize(ScreenUtil.toPixels(config.noticeLabel.textSize, ScreenUtil.getDensity()));
			noticeLabel.setTextColor(Color.parseColor(config.noticeLabel.textColor));
			noticeLabel.setGravity(Gravity.CENTER_VERTICAL);
			contentLayout.addView(noticeLabel, noticeLp);
			// The spinner is a square of the label's height at the same bottom-left position,
			// drawn over the start of the label until loadNotice removes it.
			progressBar = new ProgressBar(context);// 公告加载完成前显示
			FrameLayout.LayoutParams progressLp = new FrameLayout.LayoutParams(
					config.noticeLabel.height, config.noticeLabel.height, Gravity.LEFT|Gravity.BOTTOM);
			progressLp.leftMargin = config.noticeLabel.leftMargin;			
			progressLp.bottomMargin = config.noticeLabel.bottomMargin;			
			contentLayout.addView(progressBar, progressLp);
		}

		// 右下角文字，支持图标和点击变色
		if (config.linkText.visible) {
			linkText = new TextView(context);
			WidgetDrawableUtil.setBackgroundWithStates(linkText,
					config.linkText.normalBackground,
					config.linkText.activeBackground);
			FrameLayout.LayoutParams linkLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, config.linkText.height, Gravity.BOTTOM|Gravity.RIGHT);
			linkLp.rightMargin = config.linkText.rightMargin;
			linkLp.bottomMargin = config.linkText.bottomMargin;
			linkText.setText(config.linkText.text);
			linkText.setTextSize(ScreenUtil.toPixels(config.linkText.textSize, ScreenUtil.getDensity()));
			linkText.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(
					config.linkText.textColor,
					config.linkText.pressedTextColor));
			linkText.setGravity(Gravity.CENTER_VERTICAL);

			/* 设置文字旁的图标，默认放在左侧 */
			if (StringUtils.isNotEmpty(config.linkText.icon)) {
				Drawable drawable = WidgetDrawableUtil.loadDrawable(context, config.linkText.icon);
				switch (config.linkText.iconAlign) {
				case INVISIBLE:
					linkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
					break;
				case TOP:
					linkText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
					break;
				case RIGHT:
					linkText.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);
					break;
				case BOTTOM:
					linkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
					break;
				default:
					linkText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					break;
				}
			}
			contentLayout.addView(linkText, linkLp);
		}

		// The content keeps its configured size; the widget wraps it and requests top gravity from
		// a FrameLayout parent.
		addView(contentLayout, clp);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}
	
	/**
	 * 设置按键监听回调：返回键交给回调处理，密码框中的回车键触发登录按钮
	 */
	public void setKeyCallback(final KeyEvent.Callback callback) {
		// Call after construction, since listeners go only on inputs that update created. Both
		// inputs pass the first ACTION_DOWN of Back to callback.onKeyDown, but only the password
		// input turns Enter into a login button click; key repeats are ignored, and returning
		// false leaves the key to the input's own handling.
		if (accountInput != null) {
			accountInput.getInputView().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (event.getRepeatCount() == 0) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								callback.onKeyDown(keyCode, event);
							}
						}
					}
					return false;
				}
			});
		}
		if (passwordInput != null) {
			passwordInput.getInputView().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (event.getRepeatCount() == 0) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								callback.onKeyDown(keyCode, event);
							} else if (keyCode == KeyEvent.KEYCODE_ENTER && loginButton != null) {
								loginButton.performClick();
							}
						}
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * 设置UC登录监听
	 * 
	 * @param listener UC登录监听器
	 */
	public void setLoginClickListener(final OnClickListener listener) {
		// The wrapper calls the listener on every click, including one triggered by Enter in the
		// password field; the listener must not be null, and nothing is attached when the login
		// button is hidden.
		if (loginButton != null) {
			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
				}
			});
		}
	}

	/**
	 * 设置账号名称
	 * 
	 * @param accountText 账号名称内容
	 */
	public void setAccount(String accountText) {
		// Assumes the account input is visible; accountInput is null otherwise.
		accountInput.getInputView().setText(accountText);
	}

	@Override
	public LayoutConfig getConfig() {
		return config;
	}

	/**
	 * Link点击监听
	 * @param listener
	 */
	public void setLinkClickListener(OnClickListener listener) {
		if (linkText != null) {
			linkText.setOnClickListener(listener);
		}
	}

	/**
	 * 设置密码输入框内容
	 * 
	 * @param passwordText 密码输入框内容内容
	 */
	public void setPassword(String passwordText) {
		// Assumes the password input is visible; passwordInput is null otherwise.
		passwordInput.getInputView().setText(passwordText);
	}

	@Override
	public void reset() {
		// Removes the key listeners from both inputs and the click listeners from the login button
		// and link text, so these views stop calling back into the caller.
		if (accountInput != null) {
			accountInput.getInputView().setOnKeyListener(null);
		}
		if (passwordInput != null) {
			passwordInput.getInputView().setOnKeyListener(null);
		}
		if (loginButton != null) {
			loginButton.setOnClickListener(null);
		}
		if (linkText != null) {
			linkText.setOnClickListener(null);
		}
	}

	/**
	 * 设置密码输入框清空按钮的点击监听
	 * @param listener
	 */
	public void setPasswordClickListener(OnClickListener listener) {
		// Targets the password input's action button, not its text field; nothing happens when the
		// password input is hidden.
		if (passwordInput != null) {
			passwordInput.getActionButton().setOnClickListener(listener);
		}
	}

	/**
	 * 加载并显示公告
	 */
	public void loadNotice() {
		// fetchNotice reports back through this callback with a status, which is not read here,
		// and data that is cast to JSONObject.
		DialogUtils.fetchNotice(context, new UniversalCallback() {
			@Override
			public void callback(Integer status, Object data) {
				onNotice(status, (JSONObject) data);
			}

			public void onNotice(Integer status, final JSONObject notice) {
				
				// The spinner is removed before the null check, so it disappears even when no
				// notice arrives; like the label update below, the removal is posted to
				// GlobalVars.globalHandler.
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						contentLayout.removeView(progressBar);
					}
				});
				
				if (notice == null) {
					return;
				}

				// Missing title or content fields default to empty strings, so the label and
				// dialog still get non-null text.
				final String title = notice.optString("title", "");
				final String content = notice.optString("content", "");

				// When showDialog is true the notice dialog opens at once, in addition to the
				// label becoming clickable.
				if (notice.optBoolean("showDialog", false)) {
					DialogUtils.showDialog(context, title, content,
							0);
				}

				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						// A hidden notice label means there is nothing to update, even though the
						// dialog above may already have been shown.
						if (noticeLabel == null) {
							return;
						}
						// The title is wrapped in u tags and parsed as HTML so it appears
						// underlined; for example, a title of News becomes <u>News</u>.
						noticeLabel.setText(Html.fromHtml(String.format(
								"<u>%s</u>", title)));
						// Each click logs an event and reopens the same title and content in a
						// dialog.
						noticeLabel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Logger.logEvent("widget_notice_label_clicked",
										"", "");
								DialogUtils.showDialog(context, title, content,
										0);
							}
						});
						// Logged each time a fetched notice is placed on the label.
						Logger.logEvent("widget_notice_label_show", "", "");
					}
				});
			}
		});
	}

	public void setAccountClickListener(OnClickListener listener) {
		// Attaches to the account input's action button; nothing happens when the account input is
		// hidden.
		if (accountInput != null) {
			accountInput.getActionButton().setOnClickListener(listener);
		}
	}
	
	/**
	 *  隐藏账号清空按钮
	 */
	public void hideAccountClear() {
		if (accountInput != null) {
			// GONE removes the account action button from the layout as well as hiding it.
			accountInput.getActionButton().setVisibility(GONE);
		}
	}

	/**
	 * 获取帐号
	 * @return 账号输入框内容
	 */
	public String getAccount() {
		// Assumes the account input exists; the text comes straight from the field with no
		// trimming.
		return accountInput.getInputView().getText().toString();
	}
	
	/**
	 * 获取密码
	 * @return 密码输入框内容
	 */
	public String getPassword() {
		// Assumes the password input exists; the text is returned as typed.
		return passwordInput.getInputView().getText().toString();
	}
	
	/**
	 * 获取登录按钮
	 * @return 登录按钮
	 */
	public Button getLoginButton() {
		// Null when the login button is not visible in the config.
		return loginButton;
	}
	
	/**
	 * 获取账号输入框
	 * @return 账号输入框
	 */
	public InputWidget getAccountInput() {
		return accountInput;
	}
	
	/**
	 * 获取密码输入框
	 * @return 密码输入框
	 */
	public InputWidget getPasswordInput() {
		// Null when the password input is not visible in the config.
		return passwordInput;
	}
}
