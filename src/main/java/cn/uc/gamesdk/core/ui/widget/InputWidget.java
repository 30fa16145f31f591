/*
 * Single-row text input built entirely in the constructor from an InputConfig. It holds an
 * optional title, an EditText that takes the remaining width and an optional action button, all
 * inside an inner container sized to config.width by config.height. The title and button are
 * created only when their styles are visible, and otherwise stay null. One typeface set on the
 * whole config overrides the per-part typefaces. The setters and replace method only swap stored
 * references, and later calls act on whatever reference is current.
 */
package cn.uc.gamesdk.core.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.config.InputConfig;
import cn.uc.gamesdk.core.ui.util.FontUtil;
import cn.uc.gamesdk.core.ui.util.KeyboardUtil;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

@SuppressLint("ViewConstructor")
public class InputWidget extends LinearLayout {

    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    private static final String TAG = "InputWidget";

    private EditText inputView;
    private TextView titleView;
    private Button actionButton;

    private LayoutParams containerParams;

    private LinearLayout container;

    private Context context;
    private InputConfig config;

    public InputWidget(Context context, InputConfig config) {
        super(context);
        this.context = context;
        this.config = config;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        container = new LinearLayout(context);
        // The inner container, not this outer layout, carries the configured width and height.
        containerParams = new LinearLayout.LayoutParams(
                config.width, config.height);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, 0, 0, 0);
        // When the title is hidden, titleView stays null and getTitleView returns null.
        if (config.titleStyle.visible) {
            titleView = new TextView(context);// 输入框标题

            // A background image is loaded only when a name is given, so an empty name leaves the
            // title without a background.
            if (StringUtils.isNotEmpty(config.titleStyle.backgroundImage)) {
                titleView.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(context, config.titleStyle.backgroundImage));
            }
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    config.titleStyle.width, LinearLayout.LayoutParams.MATCH_PARENT);
            titleView.setText(this.config.titleStyle.text);
            // Text sizes in the config are passed through ScreenUtil.toPixels with the screen
            // density before reaching setTextSize. The input and button sizes below follow the
            // same path.
            titleView.setTextSize(ScreenUtil.toPixels(this.config.titleStyle.textSize, ScreenUtil.getDensity()));
            titleView.setTextColor(Color.parseColor(this.config.titleStyle.textColor));
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            this.container.addView(titleView, titleLayoutParams);

        }

        inputView = new EditText(context);
        // Width WRAP_CONTENT with weight 1 makes the field absorb whatever width the title and
        // button leave. For example, in a 600-wide row with a 120-wide title and a 100-wide
        // button, the field gets roughly the remaining 380.
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, config.inputStyle.height);
        inputLayoutParams.weight = 1.0f;
        inputLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        inputView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        inputView.setPadding(10, 0, 0, 0);
        // A null background removes the EditText's default frame, so only the container's layout
        // shows.
        inputView.setBackgroundDrawable(null);
        inputView.setHint(config.inputStyle.hint);
        inputView.setTextColor(Color.parseColor(config.inputStyle.textColor));
        inputView.setText(config.inputStyle.text);
        inputView.setTextSize(ScreenUtil.toPixels(config.inputStyle.textSize, ScreenUtil.getDensity()));


        // The configured inputType is cast to int. A non-editable field gets TYPE_NULL, so the
        // input method offers no text editing for it.
        if (config.inputStyle.editable) {
            inputView.setInputType((int) config.inputStyle.inputType);
        } else {
            inputView.setInputType(InputType.TYPE_NULL);
        }

        // Without a configured hint color, the platform's default hint color applies.
        if (config.inputStyle.hintColor != null) {
            inputView.setHintTextColor(Color.parseColor(config.inputStyle.hintColor));
        }
        container.addView(inputView, inputLayoutParams);


        // When the button is hidden, actionButton stays null, which is why the typeface code below
        // checks it.
        if (config.buttonStyle.visible) {
            actionButton = new Button(context);
            LinearLayout.LayoutParams buttonLayoutParams;
            buttonLayoutParams = new LinearLayout.LayoutParams(config.buttonStyle.width, config.buttonStyle.height);
            buttonLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;// 按钮的布局关系为垂直且居中|放在parent的右边
            buttonLayoutParams.rightMargin = config.buttonStyle.rightMargin;
            actionButton.setGravity(Gravity.CENTER);
            actionButton.setTextColor(Color.parseColor(config.buttonStyle.textColor));
            actionButton.setText(this.config.buttonStyle.text);
            actionButton.setTextSize(ScreenUtil.toPixels(config.buttonStyle.textSize, ScreenUtil.getDensity()));
            actionButton.setPadding(0, 0, 0, 0);
            // The button background switches between the normal and active images by its pressed
            // or active state.
            WidgetDrawableUtil.setBackgroundWithStates(actionButton, config.buttonStyle.normalBackground, config.buttonStyle.activeBackground);

            container.addView(actionButton, buttonLayoutParams);
        }

        // A whole-widget typeface wins and goes to both the input and the button. For example,
        // typeface "a.ttf" sets both and ignores inputStyle.typeface. Only when it is null are the
        // per-part typefaces applied, each only if set.
        if(this.config.typeface!=null){
            setInputTypeface(this.config.typeface);
        }else{
            if(this.config.inputStyle.typeface!=null){
                inputView.setTypeface(FontUtil.getTypefaceFromAsset(context,this.config.inputStyle.typeface));
            }
            if(this.config.buttonStyle.typeface!=null && actionButton!=null){
                actionButton.setTypeface(FontUtil.getTypefaceFromAsset(context, this.config.buttonStyle.typeface));
            }
        }
        // The container goes in last, so every child is already attached when it is laid out.
        addView(container, containerParams);
    }

    public EditText getInputView() {
        return inputView;
    }
    public void setInputTextSize(int size){
        inputView.setTextSize(size);
    }
    /**
     * This only swaps the reference. The new button is not added to the layout, and the old one
     * stays on screen. The same holds for setInputView, setTitleView and replaceActionButton.
     */
    public void setActionButton(Button actionButton) {
        this.actionButton = actionButton;
    }
    public void setInputView(EditText input){
        this.inputView = input;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    /**
     * The button is skipped when it is absent, so this is safe to call with the button hidden.
     */
    public void setInputTypeface(String typeface){
        inputView.setTypeface(FontUtil.getTypefaceFromAsset(context, typeface));
        if(actionButton!=null){
            actionButton.setTypeface(FontUtil.getTypefaceFromAsset(context,typeface));
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Replaces every existing input filter with a single length limit. For example, len 6 stops
     * input after 6 characters.
     */
    public void setMaxLength(int len) {
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
    }

    public void replaceActionButton(Button newBtn) {
        actionButton = newBtn;
    }

    public Button getActionButton() {
        return actionButton;
    }
    public Button getActionButtonView() {
        return actionButton;
    }
    /**
     * Requires an action button, which means buttonStyle.visible was true or a button was set
     * later. GONE frees its width, so the weighted input widens.
     */
    public void hideActionButton() {
        actionButton.setVisibility(View.GONE);
    }

    public void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
    }
    /**
     * Focus moves to the field before the soft keyboard is requested.
     */
    public void focusInput(){
        getInputView().requestFocus();
        KeyboardUtil.showSoftInput();
    }
}
