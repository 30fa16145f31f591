/*
 * Builds a password-change form from a RegisterConfig and offers hooks for wiring its behaviour.
 * The constructor stores the config and calls update(), which creates the child views inside
 * contentLayout. Each optional view is built only when its config entry is visible, so its field
 * stays null otherwise, and the listener setters and setMessage check for null before using it.
 * Callers attach behaviour through the set…Listener methods, and reset() detaches them again.
 * Enter in either input is routed to the confirm button's click, so the inputs and the button
 * share one submit path.
 */
package cn.uc.gamesdk.core.ui.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.view.account.config.RegisterConfig;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.widget.InputWidget;

/**
 * 此类描述的是账户管理中修改密码的界面
 * 
 */
public class UpdatePasswordLayout extends BaseWidget {

    private static final String TAG = "UpdatePasswordLayout";

    // 配置文件内容
    private RegisterConfig config;
    
    /**
     * 标题ICON
     */
    private ImageView iconView;
    
    /**
     * 标题
     */
    private TextView titleView;
    
    /**
     * 提示
     */
    private TextView messageView;

    /**
     * 原密码输入框
     */
    private InputWidget oldPasswordInput;
    
    /**
     * 新密码输入框
     */
    private InputWidget newPasswordInput;

    /**
     * 确认按钮
     */
    private Button confirmButton;

    /**
     * 右下角的返回登录链接
     */
    private TextView backLinkView;

    /**
     * 左下角的服务条款链接
     */
    private TextView agreementLinkView;
    
    /**
     * 构造方法
     * 
     * @param activity 上下文对象
     * @param widgetType 组件类型
     * @param config 组件配置对象
     */
    public UpdatePasswordLayout(Activity activity, int widgetType, RegisterConfig config) {
        // The config must be assigned before update() runs, because update() reads every layout
        // value from it.
        super(activity, widgetType);
        this.config = config;
        // 更新UI
        update();
    }

    /**
     * 更新并生成UI
     */
    @Override
    protected void update() {
        //顶层容器,背景图
        contentLayout = new FrameLayout(context);
        // contentLayout holds all the children; it gets its background here, but its config.width
        // by config.height size is applied only when it is attached at the end of update().
        WidgetDrawableUtil.setBackground(contentLayout, config.backgroundImage);
        
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(config.width, config.height,Gravity.LEFT | Gravity.TOP);
        //logo
        this.iconView=new ImageView(context);
        // The logo is added regardless of any visible flag, and its image is set as a background,
        // so it fills the config.logo width and height.
        Drawable logoDrawable=WidgetDrawableUtil.loadDrawable(context, config.logo.normalImage);
        iconView.setBackgroundDrawable(logoDrawable);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(config.logo.width, config.logo.height,Gravity.LEFT);
        logoParams.leftMargin=config.logo.leftMargin;
        logoParams.topMargin=config.logo.topMargin;
        // A FrameLayout draws children in the order they are added, so views added later in
        // update() paint over the logo where they overlap.
        contentLayout.addView(this.iconView,logoParams);
        
        //标题文字
        if(config.title.visible){
        // The title is parsed as HTML, so markup in config.title.text renders as styled text
        // instead of literal tags.
        titleView=new TextView(context);
        FrameLayout.LayoutParams titleParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT);
        titleParams.leftMargin=config.title.leftMargin;
        titleParams.topMargin=config.title.topMargin;
        titleView.setText(Html.fromHtml(config.title.text));
        titleView.setTextSize(ScreenUtil.toPixels(config.title.textSize, ScreenUtil.getDensity()));
        titleView.setTextColor(Color.parseColor(config.title.textColor));
        contentLayout.addView(this.titleView,titleParams);
        }
        //输入框
		LinearLayout.LayoutParams linelayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(1), 1F);
		// These params are for the 1 dp separator between the two inputs; the firstInput side
		// margins copied here are overwritten when the separator is added.
		linelayoutParams.leftMargin = config.firstInput.leftMargin;
        linelayoutParams.rightMargin = config.firstInput.rightMargin;

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The vertical group uses firstInput's width for both inputs and is centred horizontally;
        // its height wraps whatever inputs end up inside it.
        FrameLayout.LayoutParams inputLayoutParams = new FrameLayout.LayoutParams(config.firstInput.width, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL);
        inputLayoutParams.topMargin=config.firstInput.topMargin;
        

        // The state background covers the whole group, so both inputs sit inside one normal/active
        // frame taken from firstInput's style.
        WidgetDrawableUtil.setBackgroundWithStates(linearLayout,config.firstInput.inputStyle.normalBackground,config.firstInput.inputStyle.activeBackground);
        if(config.firstInput.visible){
            //旧密码
            oldPasswordInput=new InputWidget(context, config.firstInput);
            LinearLayout.LayoutParams lineoldlayoutParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, config.firstInput.height, 1F);
            oldPasswordInput.setInputTextSize(ScreenUtil.toPixels(config.firstInput.inputStyle.textSize, ScreenUtil.getDensity())); 
            // Only the old-password field is configured here: when editable it gets the configured
            // inputType, narrowed by the (int) cast, and otherwise TYPE_NULL. The new-password
            // field keeps whatever InputWidget sets.
            if(config.firstInput.inputStyle.editable){
            	oldPasswordInput.getInputView().setInputType((int)config.firstInput.inputStyle.inputType);
            }else{
            	oldPasswordInput.getInputView().setInputType(EditorInfo.TYPE_NULL);
            }
            
            linearLayout.addView(oldPasswordInput,lineoldlayoutParams);
        }
        // The separator is added only together with the second input, so a form showing just one
        // input has no divider line.
        if(config.secondInput.visible){
        	TextView linearTextView=new TextView(context);
    		linearTextView.setBackgroundColor(Color.parseColor("#a0a0a0"));
    		// setMargins replaces the firstInput left and right margins with 2 px on each side.
    		linelayoutParams.setMargins(2, 0, 2, 0);
    		linearLayout.addView(linearTextView,linelayoutParams);
    		//新密码
            newPasswordInput=new InputWidget(context, config.secondInput);
            LinearLayout.LayoutParams lineNewlayoutParams = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, config.secondInput.height, 1F);
            newPasswordInput.setInputTextSize(ScreenUtil.toPixels(config.secondInput.inputStyle.textSize, ScreenUtil.getDensity()));
            linearLayout.addView(newPasswordInput,lineNewlayoutParams);
        }
        
        // The group is added even when both inputs are hidden, which leaves an empty container
        // carrying the state background.
        contentLayout.addView(linearLayout,inputLayoutParams);
        //错误提示
        if(config.tip.visible){
        // messageView is the view that setMessage writes to; its initial text is HTML-parsed from
        // the config, whereas setMessage later sets plain text.
        messageView=new TextView(context);
        FrameLayout.LayoutParams messageParams=new FrameLayout.LayoutParams(config.tip.width, config.tip.height,Gravity.CENTER_HORIZONTAL);
        messageParams.topMargin=config.tip.topMargin;
        messageView.setText(Html.fromHtml(config.tip.text));
        messageView.setTextSize(ScreenUtil.toPixels(config.tip.textSize, ScreenUtil.getDensity()));
        messageView.setTextColor(Color.parseColor(config.tip.textColor));
        contentLayout.addView(this.messageView,messageParams);
        }
        //确认按钮
        if(config.confirmButton.visible){
        confirmButton = new Button(context);
        confirmButton.setTextColor(Color.parseColor(config.confirmButton.textColor));
        WidgetDrawableUtil.setBackgroundWithStates(confirmButton, config.confirmButton.normalBackground, config.confirmButton.activeBackground);
        FrameLayout.LayoutParams confirmParams=new FrameLayout.LayoutParams(config.confirmButton.width, config.confirmButton.height,Gravity.CENTER_HORIZONTAL);
        confirmParams.topMargin=config.confirmButton.topMargin;
        confirmButton.setText(config.confirmButton.text);
        confirmButton.setTextSize(ScreenUtil.toPixels(config.confirmButton.textSize, ScreenUtil.getDensity()));
        contentLayout.addView(this.confirmButton,confirmParams);
        }
        //返回登录链接
        if(config.backButton.visible){
        backLinkView = new TextView(context);
        WidgetDrawableUtil.setBackgroundWithStates(backLinkView, config.backButton.normalBackground, config.backButton.activeBackground);
        // Gravity plus rightMargin and bottomMargin anchor the link in the bottom-right corner;
        // its width wraps the text and its height is fixed by config.
        FrameLayout.LayoutParams backLinkParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, config.backButton.height,Gravity.RIGHT | Gravity.BOTTOM);
        backLinkParams.rightMargin=config.backButton.rightMargin;
        backLinkParams.bottomMargin=config.backButton.bottomMargin;
        backLinkView.setText(config.backButton.text);
        backLinkView.setTextSize(ScreenUtil.toPixels(config.backButton.textSize,ScreenUtil.getDensity()));
        // The colour list is built from the normal and pressed colours, so the link text changes
        // colour while it is pressed.
        backLinkView.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(config.backButton.textColor, config.backButton.pressedTextColor));
        backLinkView.setGravity(Gravity.CENTER_VERTICAL);
        
        // With no icon configured, no compound drawable is set. With one, iconAlign picks the
        // slot: for example, RIGHT fills the third slot after the text, and INVISIBLE clears every
        // slot even though the image was loaded. Any unlisted value falls to the default and puts
        // the icon before the text.
        if (StringUtils.isNotEmpty(config.backButton.icon)) { // 如果有图标，则按配置的位置显示
            Drawable backIcon = WidgetDrawableUtil.loadDrawable(context, config.backButton.icon);
            switch (config.backButton.iconAlign) {
                case INVISIBLE:
                    this.backLinkView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
                case TOP:
                    this.backLinkView.setCompoundDrawablesWithIntrinsicBounds(null, backIcon, null, null);
                    break;
                case RIGHT:
                    this.backLinkView.setCompoundDrawablesWithIntrinsicBounds(null, null, backIcon, null);
                    break;
                case BOTTOM:
                    this.backLinkView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, backIcon);
                    break;
                default: // 默认显示在链接的左边
                    this.backLinkView.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
                    break;
            }
        }
        
        contentLayout.addView(this.backLinkView,backLinkParams);
        }
        //服务条款链接
        if(config.agreement.visible){
        agreementLinkView = new TextView(context);
        WidgetDrawableUtil.setBackgroundWithStates(agreementLinkView, config.agreement.normalBackground, config.agreement.activeBackground);
        FrameLayout.LayoutParams agreementLinkParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, config.agreement.height,Gravity.LEFT | Gravity.BOTTOM);
        agreementLinkParams.leftMargin=config.agreement.leftMargin;
        agreementLinkParams.bottomMargin=config.agreement.bottomMargin;
        agreementLinkView.setText(config.agreement.text);
        agreementLinkView.setTextSize(ScreenUtil.toPixels(config.agreement.textSize,ScreenUtil.getDensity()));
        agreementLinkView.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(config.agreement.textColor, config.agreement.pressedTextColor));
        agreementLinkView.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(agreementLinkView,agreementLinkParams);
        }
        // This adds contentLayout last, using the params built at the top, which fixes it at
        // config.width by config.height; the widget itself wraps that content and aligns to the
        // top of its parent.
        this.addView(contentLayout,layoutParams);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * 为输入框设置返回键和回车键监听
     */
    public void setKeyListener(final KeyEvent.Callback callback) {
        if (oldPasswordInput != null) {
            oldPasswordInput.getInputView().setOnKeyListener(new View.OnKeyListener() {
    
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the first ACTION_DOWN of a press is handled (repeat count 0), so
                    // holding a key fires once. Back goes to the caller's callback, and Enter
                    // clicks the confirm button if it exists.
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
                            callback.onKeyDown(keyCode, event);
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER && confirmButton != null) {
                            // performClick runs whatever listener setConfirmClickListener has
                            // installed at the moment of the key press, so the two setters can be
                            // called in either order.
                            confirmButton.performClick();
                        }
                    }
                    // Returning false lets the input's own key handling run as well.
                    return false;
                }
            });
        }
        // This is the same handling as the old-password input, so Enter in either field submits
        // through the same confirm button.
        if (newPasswordInput != null) {
            newPasswordInput.getInputView().setOnKeyListener(new View.OnKeyListener() {
    
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
                            callback.onKeyDown(keyCode, event);
                        } else if (keyCode == KeyEvent.KEYCODE_ENTER && confirmButton != null) {
                            confirmButton.performClick();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 为确认按钮设置点击监听
     */
    public void setConfirmClickListener(final View.OnClickListener callback) {
        if (confirmButton != null) {
            // Each call installs a new wrapper that replaces the previous one; reset() removes it.
            confirmButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    callback.onClick(v);
                }
            });
        }
    }

    /**
     * 显示错误信息
     */
    public void setMessage(String message) {
        if (messageView != null) {
            // This does nothing when the tip was not configured visible.
            this.messageView.setText(message);
        }
    }

    /**
     * 获取UI配置对象
     */
    @Override
    public LayoutConfig getConfig() {
        return this.config;
    }

    /**
     * 为返回登录链接设置点击监听
     */
    public void setBackClickListener(View.OnClickListener listener) {
        if (backLinkView != null) {
            backLinkView.setOnClickListener(listener);
        }
    }

    /**
     * 重置
     */
    @Override
    public void reset() {
        // This detaches the key listeners and the confirm and back click listeners; the agreement
        // link's listener and the input text are left as they are.
        if (oldPasswordInput != null) {
            oldPasswordInput.getInputView().setOnKeyListener(null);
        }
        if (newPasswordInput != null) {
            newPasswordInput.getInputView().setOnKeyListener(null);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(null);
        }
        if (backLinkView != null) {
            backLinkView.setOnClickListener(null);
        }
    }

    /**
     * 为服务条款链接设置点击监听
     */
    public void setAgreementClickListener(View.OnClickListener listener) {
        if (agreementLinkView != null) {
            agreementLinkView.setOnClickListener(listener);
        }
    }

    /**
     * 获取输入框中的文字
     */
    public String getInputText() {
        // This returns the old-password text only when the widget type is 7; any other type yields
        // an empty string, and the new-password field is never read. For type 7,
        // config.firstInput.visible must have been true so that oldPasswordInput exists.
        if(7==getWidgetType())// 组件类型为7时返回原密码输入框的文字
        {
        	return oldPasswordInput.getInputView().getText().toString();
        }
        return "";
    }

    public void clearInput() {
        // This only moves focus to the old-password input and requires that input to exist
        // (config.firstInput.visible).
        this.oldPasswordInput.focusInput();
    }

    
}
