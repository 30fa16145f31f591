/*
 * Builds one login page of a given type from a LoginLayoutConfig: a fixed-size FrameLayout holding
 * the logo, title, subtitle, an input box with a right-hand action button, a tip, the submit
 * button, a third-party icon bar, footer text and a register link. Each view is placed by the
 * size, gravity and margins the config gives it. On type 2, setPhone records the number and the
 * action button serves as a resend button locked by a 60-second countdown; other types read the
 * number from the input. reset stops pending countdown ticks and detaches the listeners set
 * through the setters.
 */
package cn.uc.gamesdk.core.ui.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.layout.login.config.LoginLayoutConfig;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.InputWidget;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * 手机号登录的页面：页面类型 1 输入手机号、2 输入短信验证码（带“重新发送”倒计时）、3 从历史手机号中选择
 */
public class LoginInputPage extends BaseWidget {

	private static final String TAG = "LoginInputPage";

	/** 重新发送短信验证码前的等待秒数 */
	private static final int COUNTDOWN_SECONDS = 60;

	private LoginLayoutConfig config;

	private InputWidget input;
	private TextView tipText;
	private Button submitButton;
	private TextView registerLink;

	/** 验证码已发往的手机号（页面类型 2） */
	private String phone = "";

	private int secondsLeft = 0;

	/**
	 * Each tick first decrements. It then either shows the remaining seconds after the button text
	 * and reschedules itself one second later on mainHandler, or, at zero, restores the plain text
	 * and re-enables the button.
	 */
	private final Runnable countdownTick = new Runnable() {
		@Override
		public void run() {
			Button resend = input.getActionButton();
			secondsLeft--;
			if (secondsLeft > 0) {
				resend.setText(config.input.buttonStyle.text + "(" + secondsLeft + ")");
				mainHandler.postDelayed(this, 1000);
			} else {
				resend.setText(config.input.buttonStyle.text);
				resend.setEnabled(true);
			}
		}
	};

	public LoginInputPage(Activity activity, int widgetType, LoginLayoutConfig config) {
		super(activity, widgetType);
		this.config = config;
		update();
	}

	@Override
	protected void update() {
		// Views are added in order, so where they overlap, later ones draw on top of earlier ones.
		contentLayout = new FrameLayout(context);
		WidgetDrawableUtil.setBackground(contentLayout, config.backgroundImage);

		ImageView logo = new ImageView(context);
		logo.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(context, config.logo.normalImage));
		FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(config.logo.width, config.logo.height, Gravity.LEFT);
		logoLp.leftMargin = config.logo.leftMargin;
		logoLp.topMargin = config.logo.topMargin;
		contentLayout.addView(logo, logoLp);

		// The title text is parsed as HTML, replacing the plain text that addText set from the
		// same style.
		addText(config.title, Gravity.LEFT | Gravity.TOP).setText(Html.fromHtml(config.title.text));
		addText(config.subtitle, Gravity.LEFT | Gravity.TOP);

		input = new InputWidget(context, config.input);
		WidgetDrawableUtil.setBackgroundWithStates(input,
				config.input.inputStyle.normalBackground, config.input.inputStyle.activeBackground);
		FrameLayout.LayoutParams inputLp = new FrameLayout.LayoutParams(
				config.input.width, config.input.height, Gravity.CENTER_HORIZONTAL);
		inputLp.topMargin = config.input.topMargin;
		contentLayout.addView(input, inputLp);

		tipText = addText(config.tip, Gravity.CENTER_HORIZONTAL);

		submitButton = new Button(context);
		submitButton.setText(config.button.text);
		submitButton.setTextColor(Color.parseColor(config.button.textColor));
		submitButton.setTextSize(ScreenUtil.toPixels(config.button.textSize, ScreenUtil.getDensity()));
		WidgetDrawableUtil.setBackgroundWithStates(submitButton,
				config.button.normalBackground, config.button.activeBackground);
		FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(
				config.button.width, config.button.height, Gravity.CENTER_HORIZONTAL);
		buttonLp.topMargin = config.button.topMargin;
		contentLayout.addView(submitButton, buttonLp);

		IconBar iconBar = new IconBar(context, config.thirdParty);
		FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(
				config.thirdParty.width, config.thirdParty.height, Gravity.CENTER_HORIZONTAL);
		barLp.topMargin = config.thirdParty.topMargin;
		contentLayout.addView(iconBar, barLp);

		addText(config.footer, Gravity.LEFT | Gravity.BOTTOM);

		registerLink = addText(config.registerEntry, Gravity.RIGHT | Gravity.BOTTOM);
		WidgetDrawableUtil.setBackgroundWithStates(registerLink,
				config.registerEntry.normalBackground, config.registerEntry.activeBackground);
		registerLink.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(
				config.registerEntry.textColor, config.registerEntry.pressedTextColor));
		// An empty icon name adds no icon. Otherwise iconAlign picks the side: INVISIBLE adds
		// none, and any value not listed falls to the left.
		if (StringUtils.isNotEmpty(config.registerEntry.icon)) {
			Drawable icon = WidgetDrawableUtil.loadDrawable(context, config.registerEntry.icon);
			switch (config.registerEntry.iconAlign) {
			case INVISIBLE:
				break;
			case TOP:
				registerLink.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
				break;
			case RIGHT:
				registerLink.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				break;
			case BOTTOM:
				registerLink.setCompoundDrawablesWithIntrinsicBounds(null, null, null, icon);
				break;
			default:
				registerLink.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				break;
			}
		}

		addView(contentLayout, new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP));
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/**
	 * 按样式添加一段文字，gravity 含 BOTTOM 时按下边距定位，否则按上边距定位
	 */
	private TextView addText(TextStyle style, int gravity) {
		TextView view = new TextView(context);
		view.setText(style.text);
		// Color.parseColor throws IllegalArgumentException for an unparseable string, so every
		// style color must be valid.
		view.setTextColor(Color.parseColor(style.textColor));
		view.setTextSize(ScreenUtil.toPixels(style.textSize, ScreenUtil.getDensity()));
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setVisibility(style.visible ? View.VISIBLE : View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				style.width > 0 ? style.width : ViewGroup.LayoutParams.WRAP_CONTENT, style.height, gravity);
		lp.leftMargin = style.leftMargin;
		lp.topMargin = style.topMargin;
		lp.rightMargin = style.rightMargin;
		lp.bottomMargin = style.bottomMargin;
		contentLayout.addView(view, lp);
		return view;
	}

	@Override
	public LayoutConfig getConfig() {
		return config;
	}

	@Override
	public void reset() {
		// Removing the pending tick stops the countdown; otherwise it would keep posting itself on
		// the main handler after the page is dropped.
		mainHandler.removeCallbacks(countdownTick);
		input.getInputView().setOnKeyListener(null);
		submitButton.setOnClickListener(null);
		registerLink.setOnClickListener(null);
	}

	/**
	 * 输入的手机号；短信验证码页面返回验证码已发往的手机号
	 */
	public String getPhone() {
		// On type 2 the input holds the SMS code, so the number comes from the field set by
		// setPhone, which is empty until then.
		return 2 == widgetType ? phone : input.getInputView().getText().toString().trim();
	}

	/**
	 * 输入的短信验证码
	 */
	public String getSmsCode() {
		return input.getInputView().getText().toString().trim();
	}

	/**
	 * 设置输入框的内容
	 */
	public void setAccount(String account) {
		input.getInputView().setText(account);
	}

	/**
	 * 设置验证码已发往的手机号，并在提示中显示
	 */
	public void setPhone(String phone) {
		this.phone = phone;
		// config.tip.text is used as a format string: a %s in it is replaced by the number, and a
		// malformed format throws IllegalFormatException.
		tipText.setText(String.format(config.tip.text, phone));
	}

	/**
	 * 显示或隐藏输入框右侧的历史下拉按钮
	 */
	public void setDropdownVisible(boolean visible) {
		if (visible) {
			input.showActionButton();
		} else {
			input.hideActionButton();
		}
	}

	public void setRightButtonListener(OnClickListener listener) {
		input.getActionButton().setOnClickListener(listener);
	}

	public void setSubmitListener(OnClickListener listener) {
		submitButton.setOnClickListener(listener);
	}

	public void setRegisterListener(OnClickListener listener) {
		registerLink.setOnClickListener(listener);
	}

	/**
	 * 设置按键回调：返回键交给回调处理，回车键触发提交按钮
	 */
	public void setKeyCallback(final KeyEvent.Callback callback) {
		input.getInputView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first key-down of a press is handled, so holding a key does not fire
				// repeatedly. Returning false leaves the event to the input view's normal
				// handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						callback.onKeyDown(keyCode, event);
					} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
						submitButton.performClick();
					}
				}
				return false;
			}
		});
	}

	/**
	 * “重新发送”按钮进入倒计时，倒计时结束前不可点击
	 */
	public void startCountdown() {
		// Removing a pending tick first keeps a single tick chain running, so repeated calls do
		// not make the count drop twice a second.
		mainHandler.removeCallbacks(countdownTick);
		// Starting at 61 makes the immediate first tick show 60. The button then counts down from
		// 60 to 1 and is re-enabled on the tick 60 seconds after the start.
		secondsLeft = COUNTDOWN_SECONDS + 1;
		input.getActionButton().setEnabled(false);
		countdownTick.run();
	}

	/**
	 * 页面显示时把焦点放到输入框
	 */
	public void refresh() {
		input.focusInput();
	}
}
