/*
 * Login-style captcha dialog: a logo, a row holding the input field and the captcha image, and a
 * submit button, in a fixed-size centred window. The constructor sets the window background and
 * scene and fills the four style objects. show() then runs buildContent, which lays the views out,
 * attaches the click listeners and starts the first fetch. loadCaptcha disables submit and sets
 * loading, and setCaptchaImage clears it, enabling submit again only when an image arrived. Submit
 * reports the trimmed text with RESULT_SUBMIT and does not dismiss the dialog. Back logs a
 * scene-specific event and reports RESULT_CANCEL.
 */
package cn.uc.gamesdk.core.captcha;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.CaptchaStyle;
import cn.uc.gamesdk.core.ui.view.style.InputStyle;
import cn.uc.gamesdk.core.ui.view.style.LogoStyle;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.global.UniversalCallback;

public class LoginCaptchaDialog extends CaptchaDialog {
	private static final String TAG = "LoginCaptchaDialog";
	/**
	 * Maximum number of characters inputField accepts, enforced by the LengthFilter set in
	 * applyStyles.
	 */
	private static final int CAPTCHA_MAX_LENGTH = 10;
	private static final String BACKGROUND_IMAGE = "bg.9.png";
	/**
	 * Window size in dp, converted by ScreenUtil.dipToPx when buildContent sizes the window.
	 */
	private static final int DIALOG_WIDTH_DP = 430;
	private static final int DIALOG_HEIGHT_DP = 250;

	private LogoStyle logoStyle;
	private InputStyle inputStyle;
	private CaptchaStyle captchaStyle;
	private ButtonStyle buttonStyle;

	public LoginCaptchaDialog(Context context, CaptchaType type,
			final String imageUrl, UniversalCallback<String> handler) {
		super(context, imageUrl, handler);
		// Must run before any content is set on the dialog; buildContent sets content later, when
		// show() is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(
				WidgetDrawableUtil.loadDrawable(context, BACKGROUND_IMAGE));
		setScene(type);
		// Runs in the constructor so every style field is filled before show() calls buildContent,
		// which reads them.
		applyStyles();
	}

	/**
	 * Each style's update() runs only after all of its fields are assigned, including the nested
	 * imageStyle and refreshStyle of captchaStyle.
	 */
	private void applyStyles() {
		logoStyle = new LogoStyle();
		inputStyle = new InputStyle();
		captchaStyle = new CaptchaStyle();
		buttonStyle = new ButtonStyle();

		logoStyle.normalBackground = "logo.png";
		logoStyle.height = 45;
		logoStyle.width = 80;
		logoStyle.leftMargin = 160;
		logoStyle.topMargin = 10;
		logoStyle.disabledBackground = logoStyle.normalBackground;

		inputStyle.height = 66;
		inputStyle.width = 170;
		inputStyle.topMargin = 70;
		inputStyle.textColor = "#ffffff";
		inputStyle.textSize = 24;

		inputStyle.normalBackground = "input_bg.9.png";
		inputStyle.activeBackground = "input_bg.9.png";

		captchaStyle.width = 130;
		captchaStyle.height = 66;
		captchaStyle.topMargin = 70;
		captchaStyle.leftMargin = 9;
		captchaStyle.imageStyle.leftMargin = 9;
		captchaStyle.imageStyle.topMargin = 9;
		captchaStyle.imageStyle.bottomMargin = 9;

		captchaStyle.imageStyle.width = 99;
		captchaStyle.imageStyle.textSize = 21;
		captchaStyle.imageStyle.textColor = "#a0a0a0";
		captchaStyle.refreshStyle.width = 36;
		captchaStyle.refreshStyle.height = 36;
		captchaStyle.refreshStyle.leftMargin = 9;
		captchaStyle.refreshStyle.topMargin = 9;
		captchaStyle.refreshStyle.normalBackground = "refresh.png";
		captchaStyle.refreshStyle.activeBackground = "refreshing.png";

		captchaStyle.normalBackground = "input_bg.9.png";
		captchaStyle.activeBackground = "input_bg.9.png";

		buttonStyle.width = 380;
		buttonStyle.height = 60;
		buttonStyle.normalBackground = "btn_orange.9.png";
		buttonStyle.activeBackground = "btn_orange_press.9.png";
		// The disabled background and disabledTextColor are applied by loadCaptcha while an image
		// is being fetched.
		buttonStyle.disabledBackground = "btn_black_press.9.png";
		buttonStyle.topMargin = 150;
		buttonStyle.textColor = "#ffffffff";
		buttonStyle.disabledTextColor = "#a0a0a0";
		buttonStyle.text = "确定";
		buttonStyle.textSize = 18;

		logoStyle.update();
		inputStyle.update();
		captchaStyle.update();
		buttonStyle.update();

		// Replaces any existing filters on inputField. With the cap of 10, an 11th typed character
		// is rejected and longer pasted text is cut to 10.
		inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CAPTCHA_MAX_LENGTH)});
	}

	@Override
	public void loadCaptcha() {
		// A refresh tap during a fetch only logs. loading is cleared only in setCaptchaImage, so
		// refreshes stay blocked until a result is delivered.
		if (loading) {
			Logger.log(TAG, "refreshCaptcha",
					"refreshing captcha,wait for a moment");
		} else {
			loading = true;
			// Clears the previous answer, since it belongs to the image being replaced.
			inputField.setText("");
			captchaView.showLoading();

			// The disabled look is set explicitly because the enabled backgrounds are installed
			// directly and do not follow the enabled state.
			submitButton.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(
					context, buttonStyle.disabledBackground));
			submitButton.setTextColor(Color
					.parseColor(buttonStyle.disabledTextColor));
			submitButton.setEnabled(false);
			// The base class fetches the image and hands it to setCaptchaImage through the global
			// handler.
			super.loadCaptcha();
		}
	}

	@Override
	protected void setCaptchaImage(Drawable drawable) {
		Logger.log(TAG, "setCaptcha", "set captcha");
		// The widget gets the result even when it is null. In that case the submit button stays
		// disabled, but loading is still cleared so the user can tap the image to retry.
		captchaView.showResult(drawable);
		if (drawable != null) {
			WidgetDrawableUtil.setBackgroundWithStates(submitButton,
					buttonStyle.normalBackground, buttonStyle.activeBackground);
			submitButton.setTextColor(Color.parseColor(buttonStyle.textColor));
			submitButton.setEnabled(true);
		}
		loading = false;
	}

	@Override
	protected void buildContent() {
		// Creates a new layout on every show() but reuses the same widgets from the base
		// constructor.
		final FrameLayout layout = new FrameLayout(context);
		final FrameLayout.LayoutParams dialogParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT
						| Gravity.TOP);

		// LOGO
		Drawable logoDrawable = WidgetDrawableUtil.loadDrawable(context,
				logoStyle.normalBackground);
		logoImage.setBackgroundDrawable(logoDrawable);
		FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
				logoStyle.width, logoStyle.height, Gravity.CENTER_HORIZONTAL);
		logoParams.topMargin = logoStyle.topMargin;
		layout.addView(logoImage, logoParams);

		// Captcha区域开始
		LinearLayout captchaLayout = new LinearLayout(context);
		captchaLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row is as wide as the button and as tall as the input field. Each child has weight
		// 1.0, so space left over after their set widths is shared equally between them.
		FrameLayout.LayoutParams captchaLayoutParams = new FrameLayout.LayoutParams(
				buttonStyle.width, inputStyle.height,
				Gravity.CENTER_HORIZONTAL);
		// captchaStyle.topMargin is used for the whole row; inputStyle.topMargin is set to the
		// same 70 but is not read here.
		captchaLayoutParams.topMargin = captchaStyle.topMargin;

		// 输入框
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
				inputStyle.width, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		inputParams.leftMargin = inputStyle.leftMargin;
		inputParams.gravity = Gravity.LEFT;

		WidgetDrawableUtil.setBackgroundWithStates(inputField,
				inputStyle.normalBackground, inputStyle.activeBackground);
		inputField.setPadding(15, 0, 0, 0);
		inputField.setSingleLine();
		inputField.setHint("请输入验证码");
		inputField.setGravity(Gravity.CENTER_VERTICAL);
		// Text size goes through ScreenUtil.toPixels with the current density before setTextSize.
		inputField.setTextSize(ScreenUtil.toPixels(inputStyle.textSize,
				ScreenUtil.getDensity()));
		// Keeps the keyboard from replacing the dialog with a full-screen extract editor, for
		// example in landscape.
		inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
				| EditorInfo.IME_FLAG_NO_FULLSCREEN);
		captchaLayout.addView(inputField, inputParams);

		captchaView.applyConfig(captchaStyle);
		LinearLayout.LayoutParams captchaParams = new LinearLayout.LayoutParams(
				captchaStyle.width, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		// The captcha widget uses the input field's background files here, not captchaStyle's own
		// background fields.
		WidgetDrawableUtil.setBackgroundWithStates(captchaView,
				inputStyle.normalBackground, inputStyle.activeBackground);
		captchaParams.leftMargin = captchaStyle.leftMargin;
		captchaParams.rightMargin = captchaStyle.rightMargin;
		captchaParams.gravity = Gravity.RIGHT;
		captchaLayout.addView(captchaView, captchaParams);

		layout.addView(captchaLayout, captchaLayoutParams);

		// 验证按钮
		submitButton.setTextColor(Color.parseColor(buttonStyle.textColor));
		WidgetDrawableUtil.setBackgroundWithStates(submitButton,
				buttonStyle.normalBackground, buttonStyle.activeBackground);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				buttonStyle.width, buttonStyle.height,
				Gravity.CENTER_HORIZONTAL);
		buttonParams.topMargin = buttonStyle.topMargin;
		buttonParams.leftMargin = buttonStyle.leftMargin;
		buttonParams.rightMargin = buttonStyle.rightMargin;
		submitButton.setText(buttonStyle.text);
		submitButton.setTextSize(ScreenUtil.toPixels(buttonStyle.textSize,
				ScreenUtil.getDensity()));
		layout.addView(submitButton, buttonParams);

		// 设置布局
		setContentView(layout, dialogParams);

		// 设置对话框高度和宽度
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// Window size is applied after setContentView so it is not overridden by the layout's own
		// sizing.
		wl.width = ScreenUtil.dipToPx(DIALOG_WIDTH_DP);
		wl.height = ScreenUtil.dipToPx(DIALOG_HEIGHT_DP);
		window.setAttributes(wl);

		captchaView.setOnClickListener(refreshClickListener);
		submitButton.setOnClickListener(submitClickListener);
		// Starts a fetch on every show(); if an earlier fetch is still running, the loading guard
		// makes this call only log.
		loadCaptcha();
	}

	/**
	 * Logs a refresh event named after the scene, then refetches. A scene matched by no case logs
	 * nothing but still reloads.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (scene) {
			case Reg:
				Logger.logEvent("reg_captcha_refresh", "", "");
				break;
			case Login:
				Logger.logEvent("login_captcha_refresh", "", "");
				break;
			case SmsCodeLogin:
				Logger.logEvent("smscode_login_captcha_refresh", "", "");
				break;
			case SendSmsCode:
				Logger.logEvent("send_smscode_captcha_refresh", "", "");
				break;
			case TicketLogin:
				Logger.logEvent("ticket_login_captcha_refresh", "", "");
				break;
			}
			loadCaptcha();
		}
	};

	/**
	 * Submit never dismisses the dialog; the callback receiver decides what happens next. For
	 * example, "  ab12 " is sent as "ab12", while blank input only shows a toast.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tracked on every tap, including taps with empty input.
			EventTracker.track("LW_CAPTCHA_SUBMIT_B");
			String value = inputField.getText().toString().trim();
			if (StringUtils.isNotEmpty(value)) {
				callback.callback(CaptchaDialog.RESULT_SUBMIT, value);
			} else {
				ToastUtil.show("请输入验证码");
			}
		}
	};

	@Override
	public void onBackPressed() {
		switch (scene) {
		case Reg:
			Logger.logEvent("reg_captcha_dialog_cancel", "", "");
			break;
		case Login:
			Logger.logEvent("login_captcha_dialog_cancel", "", "");
			break;
		case SmsCodeLogin:
			Logger.logEvent("smscode_login_captcha_dialog_cancel", "", "");
			break;
		case SendSmsCode:
			Logger.logEvent("send_smscode_captcha_dialog_cancel", "", "");
			break;
		case TicketLogin:
			Logger.logEvent("ticket_login_captcha_dialog_cancel", "", "");
			break;
		}
		// Cancel is reported with a null value before super.onBackPressed, which runs the base
		// override that dismisses the dialog.
		callback.callback(CaptchaDialog.RESULT_CANCEL, null);
		super.onBackPressed();
	}
}
