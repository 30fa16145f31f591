/*
 * Builds a registration-style form on a fixed-size FrameLayout from a RegisterConfig: a logo, an
 * optional HTML title, one or two input fields stacked with a divider, a tip, a submit button and
 * two bottom-corner text links. The constructor calls update once, which creates each child and
 * stores it in a field; every child except the logo and the input container appears only when its
 * config part is visible, so the other methods either null-check it or assume a visible input.
 * Callers then attach behaviour with setKeyCallback and the listener setters, read input through
 * the widget-type-specific getters, and detach listeners with reset.
 */
package cn.uc.gamesdk.core.ui.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.account.config.RegisterConfig;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.InputWidget;

public class RegisterLayout extends BaseWidget {
	private static final String TAG = "RegisterLayout";

	private ImageView logoImage;
	private TextView topText;
	private InputWidget firstInput;
	private InputWidget secondInput;
	private TextView  noticeText;
	private Button submitButton;
	private TextView linkText;
	private TextView bottomText;

	/**
	 * Source of every size, margin, text and visibility flag used by update; also returned by
	 * getConfig.
	 */
	private RegisterConfig config;

	/**
	 * 构造函数，传入所属的Activity对象和控件id 
	 * @param activity  所属的Activity对象
	 *  @param widgetType 控件id
	 */
	public RegisterLayout(Activity activity, int widgetType, RegisterConfig config) {
		super(activity, widgetType);

		// Assigned before update runs, since update reads every part of the form from it.
		this.config = config;
		update();
	}

	

	/**
	 * 更新布局
	 */
	@Override
	protected void update() {
		// A new content FrameLayout is created on each call, and each child is positioned in it by
		// its own gravity and margins from the config.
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

		// 顶部文字说明
		if (config.title.visible) {
			topText = new TextView(context);
			FrameLayout.LayoutParams topLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			topLp.leftMargin = config.title.leftMargin;
			topLp.topMargin = config.title.topMargin;
			@SuppressWarnings("deprecation")
			Spanned html = Html.fromHtml(config.title.text);
			topText.setText(html);
			topText.setTextSize(ScreenUtil.toPixels(config.title.textSize, ScreenUtil.getDensity()));
			topText.setTextColor(Color.parseColor(config.title.textColor));
			contentLayout.addView(topText, topLp);
		}

		// 输入框及分隔线
		LinearLayout.LayoutParams splitLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(1), 1.0f);// 可在此调整输入框间距
		splitLp.leftMargin = config.firstInput.leftMargin;
		splitLp.rightMargin = config.firstInput.rightMargin;
		LinearLayout inputLayout = new LinearLayout(context);// 用于包容两个输入框及其分隔线
		inputLayout.setOrientation(LinearLayout.VERTICAL);
		// The input container takes the first input's configured width and wraps its height around
		// whatever inputs are added, centred horizontally.
		FrameLayout.LayoutParams inputLp = new FrameLayout.LayoutParams(
				config.firstInput.width,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		inputLp.topMargin = config.firstInput.topMargin;// 可在此调整输入框纵坐标	
		// The normal and active backgrounds from the first input's style are applied to the whole
		// container, so both fields share one framed background.
		WidgetDrawableUtil.setBackgroundWithStates(inputLayout, 
				config.firstInput.inputStyle.normalBackground, 
				config.firstInput.inputStyle.activeBackground);
		// 第一个输入框
		if (config.firstInput.visible) {
			firstInput = new InputWidget(context, config.firstInput);
			LinearLayout.LayoutParams firstInputLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, config.firstInput.height, 1);
			firstInput.setInputTextSize(ScreenUtil.toPixels(config.firstInput.inputStyle.textSize, ScreenUtil.getDensity()));
			// When the style is not editable the field gets InputType.TYPE_NULL; otherwise the
			// configured input type value is cast to int. The second input gets no such setting
			// here.
			if (config.firstInput.inputStyle.editable) {
				firstInput.getInputView().setInputType((int)config.firstInput.inputStyle.inputType);
			} else {
				firstInput.getInputView().setInputType(InputType.TYPE_NULL);
			}
			inputLayout.addView(firstInput, firstInputLp);
		}
		// 第二个输入框
		if (config.secondInput.visible) {
			// The divider is added only together with the second input and comes before it; if the
			// first input is hidden, the divider becomes the topmost child of the container.
			TextView splitText = new TextView(context);// 分隔线
			splitText.setBackgroundColor(Color.parseColor("#a0a0a0"));
			// setMargins replaces the left and right margins copied from the first input's config
			// above, leaving 2 px on each side.
			splitLp.setMargins(2, 0, 2, 0);
			inputLayout.addView(splitText, splitLp);
			secondInput = new InputWidget(context, config.secondInput);
			LinearLayout.LayoutParams secondInputLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, config.secondInput.height, 1);
			secondInput.setInputTextSize(ScreenUtil.toPixels(config.secondInput.inputStyle.textSize, ScreenUtil.getDensity()));
			inputLayout.addView(secondInput, secondInputLp);
		}
		contentLayout.addView(inputLayout, inputLp);

		// 中段文字说明
		if (config.tip.visible) {
			noticeText = new TextView(context);
			FrameLayout.LayoutParams middleLp = new FrameLayout.LayoutParams(
					config.tip.width, config.tip.height, Gravity.CENTER_HORIZONTAL);
			// Gravity. CENTER_HORIZONTAL水平居中，
			middleLp.topMargin = config.tip.topMargin;
			noticeText.setText(config.tip.text);
			noticeText.setTextSize(ScreenUtil.toPixels(config.tip.textSize, ScreenUtil.getDensity()));
			noticeText.setTextColor(Color.parseColor(config.tip.textColor));
			contentLayout.addView(noticeText, middleLp);		
		}

		// 提交按钮
		if (config.confirmButton.visible) {
			submitButton = new Button(context);
			submitButton.setTextColor(Color.parseColor(config.confirmButton.textColor));
			WidgetDrawableUtil.setBackgroundWithStates(submitButton, 
					config.confirmButton.normalBackground, 
					config.confirmButton.activeBackground);
			FrameLayout.LayoutParams submitLp = new FrameLayout.LayoutParams(
					config.confirmButton.width,
					config.confirmButton.height,
					Gravity.CENTER_HORIZONTAL);
			submitLp.topMargin = config.confirmButton.topMargin;
			submitButton.setText(config.confirmButton.text);
			submitButton.setTextSize(ScreenUtil.toPixels(config.confirmButton.textSize, ScreenUtil.getDensity()));
			contentLayout.addView(submitButton, submitLp);
		}

		// 右下角文字
		if (config.backButton.visible) {
			linkText = new TextView(context);
			WidgetDrawableUtil.setBackgroundWithStates(linkText, 
					config.backButton.normalBackground, 
					config.backButton.activeBackground);
			FrameLayout.LayoutParams linkLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, config.backButton.height, Gravity.BOTTOM|Gravity.RIGHT);
			linkLp.rightMargin = config.backButton.rightMargin;
			linkLp.bottomMargin = config.backButton.bottomMargin;
			linkText.setText(config.backButton.text);
			linkText.setTextSize(ScreenUtil.toPixels(config.backButton.textSize, ScreenUtil.getDensity()));
			// The text colour is a state list built from the normal and pressed hex colours, so it
			// changes while the link is pressed.
			linkText.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(
					config.backButton.textColor,
					config.backButton.pressedTextColor));
			linkText.setGravity(Gravity.CENTER_VERTICAL);

			/* 设置文字旁的图标，默认放在左侧 */  
			if (StringUtils.isNotEmpty(config.backButton.icon)) {
				Drawable drawable = WidgetDrawableUtil.loadDrawable(context, config.backButton.icon);
				switch (config.backButton.iconAlign) {
				case TOP:
					linkText.setCompoundDrawablesWithIntrinsicBounds( null, drawable, null, null);
					break;
				case RIGHT:
					linkText.setCompoundDrawablesWithIntrinsicBounds( null, null, drawable, null);
					break;
				case BOTTOM:
					linkText.setCompoundDrawablesWithIntrinsicBounds( null, null, null, drawable);
					break;
				default:
					linkText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
					break;
				}
			}
			contentLayout.addView(linkText, linkLp);
		}

		// 左下角文字，可点击
		if (config.agreement.visible) {
			bottomText = new TextView(context);
			WidgetDrawableUtil.setBackgroundWithStates(bottomText, 
					config.agreement.normalBackground, 
					config.agreement.activeBackground);
			FrameLayout.LayoutParams bottomLp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, config.agreement.height, Gravity.BOTTOM | Gravity.LEFT);
			bottomLp.leftMargin = config.agreement.leftMargin;
			bottomLp.bottomMargin = config.agreement.bottomMargin;
			bottomText.setText(config.agreement.text);
			bottomText.setTextSize(ScreenUtil.toPixels(config.agreement.textSize, ScreenUtil.getDensity()));
			bottomText.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(
					config.agreement.textColor,
					config.agreement.pressedTextColor));
			bottomText.setGravity(Gravity.CENTER_VERTICAL);
			contentLayout.addView(bottomText, bottomLp);
		}
		// The content keeps the configured width and height, while the widget itself wraps it and
		// asks a FrameLayout parent for top gravity.
		addView(contentLayout, clp);
		setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}
	
	/**
	 * 设置按键监听回调：返回键交给回调处理，回车键触发提交按钮
	 */
	public void setKeyCallback(final KeyEvent.Callback callback) {
		// Must be called after construction, because listeners go only on inputs that update
		// created. Each listener reacts only to the first ACTION_DOWN of a key, so holding a key
		// does not repeat the action: Back goes to callback.onKeyDown, and Enter clicks the submit
		// button if it exists. Returning false lets the input still handle the key itself.
		if (firstInput != null) {
			firstInput.getInputView().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (event.getRepeatCount() == 0) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								callback.onKeyDown(keyCode, event);
							} else if (keyCode == KeyEvent.KEYCODE_ENTER && submitButton != null) {
								submitButton.performClick();
							}
						}
					}
					return false;
				}
			});
		}
		if (secondInput != null) {
			secondInput.getInputView().setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (event.getRepeatCount() == 0) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								callback.onKeyDown(keyCode, event);
							} else if (keyCode == KeyEvent.KEYCODE_ENTER && submitButton != null) {
								submitButton.performClick();
							}
						}
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * 设置提交监听
	 * 
	 * @param listener 提交监听器
	 */
	public void setSubmitClickListener(final OnClickListener listener) {
		// The listener is wrapped rather than set directly and is called for every click,
		// including the one triggered by Enter in setKeyCallback, so it must not be null. Nothing
		// is attached if the submit button was hidden.
		if (submitButton != null) {
			submitButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(v);
				}
			});
		}
	}

	/**
	 * 设置第一个输入框内容（仅限控件类型4）
	 * @param text 输入框内容
	 */
	public void setFirstInputText(String text) {
		// Only widget type 4 writes the text, and it assumes the first input is visible, since
		// firstInput is otherwise null.
		if (4 == this.getWidgetType()) {
			firstInput.getInputView().setText(text);
		}
	}

	/**
	 * 设置两个输入框内容（仅限控件类型5）
	 * @param text1 第一个输入框内容
	 * @param text2 第二个输入框内容
	 */
	public void setInputTexts(String text1, String text2) {
		// For widget type 5 both inputs must be visible, because both fields are written without a
		// null check.
		if (5 == this.widgetType) {
			firstInput.getInputView().setText(text1);
			secondInput.getInputView().setText(text2);
		}
	}

	@Override
	public LayoutConfig getConfig() {
		return config;
	}

	// 右下角文字的点击监听
	public void setLinkClickListener(OnClickListener listener) {
		if (linkText != null) {
			linkText.setOnClickListener(listener);
		}
	}

	@Override
	public void reset() {
		// Detaches the key listeners and the submit and link click listeners so these views no
		// longer call back into the caller.
		if (firstInput != null) {
			firstInput.getInputView().setOnKeyListener(null);
		} 
		if (secondInput != null) {
			secondInput.getInputView().setOnKeyListener(null);
		}
		if (submitButton != null) {
			submitButton.setOnClickListener(null);
		}
		if (linkText != null) {
			linkText.setOnClickListener(null);
		}
	}

	public void setBottomClickListener(OnClickListener listener) {
		if (bottomText != null) {
			bottomText.setOnClickListener(listener);
		}
	}

	/**
	 * 获取输入框的内容
	 * 控件类型4取第一个输入框，类型5取第二个输入框
	 * @return 输入的内容
	 */
	public String getInputText() {
		String inputText = null;
		// The field read depends on the widget type: 4 reads the first input, 5 reads the second,
		// and any other type returns null.
		if (4 == getWidgetType()) {
			inputText = firstInput.getInputView().getText().toString();
		} else if (5 == getWidgetType()) {
			inputText = secondInput.getInputView().getText().toString();
		}

		return inputText;
	}

	/**
	 * 获取第一个输入框的内容（仅限控件类型5）
	 * @return 输入的内容，其他类型返回null
	 */
	public String getFirstInputText() {
		String inputText = null;
		// Only type 5 reads the first input here; every other type gets null.
		if (5 == getWidgetType()) {
			inputText = firstInput.getInputView().getText().toString();
		}

		return inputText;
	}

	public InputWidget getFirstInput() {
		return firstInput;
	}

	public InputWidget getSecondInput() {
		return secondInput;
	}

	/**
	 * 重置输入框并获得输入焦点
	 */
	public void resetInput() {
		// Only asks the first input to take focus through focusInput; firstInput must exist.
		firstInput.focusInput();
	}
}
