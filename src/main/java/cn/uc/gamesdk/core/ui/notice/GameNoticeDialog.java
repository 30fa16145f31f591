/*
 * Shows a centred notice dialog whose size, colours, text and visible parts come from a
 * GameNoticeConfig. The constructor styles the window with a rounded, bordered background, a size
 * in dp and no title bar, then calls buildContent. buildContent stacks an optional title, content
 * text and close button vertically, each created by its own init method from its section of the
 * config. The only behaviour attached is that the button dismisses the dialog.
 */
package cn.uc.gamesdk.core.ui.notice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

/**
 * 通告弹出框
 * 
 */
public class GameNoticeDialog extends Dialog {

    private static final String TAG = "GameNoticeDialog";

    /**
     * 通告配置文件
     */
    private GameNoticeConfig config;
    
    private Context context;

    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param config 配置文件
     */
    public GameNoticeDialog(Context context, GameNoticeConfig config) {
        super(context);

        this.config = config;
        this.context = context;
        
        int borderColor= Color.parseColor("#2E3135");
        // The whole dialog is filled with the content section's background colour, while the
        // border colour is fixed.
        int fillColor= Color.parseColor(config.contentConfig.backgroundColor);
        GradientDrawable content = new GradientDrawable(); // 弹出框背景
        content.setColor(fillColor);
        // The corner radius of 8 and stroke width of 3 are raw pixels, not converted from dp like
        // the window size.
        content.setCornerRadius(8);
        content.setStroke(3, borderColor);
        
        // 设置窗口的参数和样式
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER); // 居中显示
        // config.width and config.height are in dp and are converted to pixels both here and again
        // after setContentView.
        wl.width=ScreenUtil.dipToPx(config.width);
        wl.height=ScreenUtil.dipToPx(config.height);
        window.setAttributes(wl); // 设置参数
        window.setBackgroundDrawable(content); // 设置背景
        // requestWindowFeature must be called before setContentView, which is why it comes before
        // buildContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉titile

        buildContent();
    }

    private void buildContent() {
        LinearLayout content = new LinearLayout(this.context); // diaLog布局
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                                                                      LinearLayout.LayoutParams.MATCH_PARENT,
                                                                      LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                      Gravity.CENTER);
        
        // The config margins inset the whole stacked content from the window edges.
        clp.leftMargin=config.marginLeft;
        clp.topMargin=config.marginTop;
        clp.rightMargin=config.marginRight;
        clp.bottomMargin=config.marginBottom;

        int startColor= Color.parseColor("#525252");
        int endColor= Color.parseColor("#383838");
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        		new int[]{startColor,endColor});
        
        // The radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so the title band has radius 8 at the top and 1 at the bottom, matching the
        // dialog's rounded top.
        background.setCornerRadii(new float[]{8,8,8,8,1,1,1,1});
        background.setStroke(3, 3);

        if (config.titleConfig.visible) {
            TextView titleView = initTextView(background); // 标题
            // Every child gets weight 1 in the vertical layout, so any height left after the fixed
            // and wrapped sizes is shared among the visible children.
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    config.titleConfig.height,1.0F);
            titleParam.leftMargin = config.titleConfig.marginLeft;
            titleParam.rightMargin = config.titleConfig.marginRight;
            titleParam.topMargin=config.titleConfig.marginTop;
            titleParam.gravity=Gravity.CENTER_VERTICAL;
            content.addView(titleView, titleParam);
        }
        // The content width comes from config and its height wraps the text, though the weight
        // lets it grow into leftover space.
        if (config.contentConfig.visible) {
            TextView contentView = initContentView(); // 显示内容
            LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(config.contentConfig.width,
            		LinearLayout.LayoutParams.WRAP_CONTENT,1.0F);
            contentParam.leftMargin=config.contentConfig.marginLeft;
            contentParam.rightMargin=config.contentConfig.marginRight;
            contentParam.topMargin=config.contentConfig.marginTop;
            content.addView(contentView, contentParam);
        }

        if (config.buttonConfig.visible) {
            Button button = initButton(); // 按钮
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
            		config.buttonConfig.width,
            		config.buttonConfig.height,1.0F);
            buttonParam.topMargin = config.buttonConfig.marginTop;
            buttonParam.bottomMargin=config.buttonConfig.marginBottom;
            // Clicking only closes the dialog; nothing is reported back to the code that opened
            // it.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameNoticeDialog.this.dismiss(); // 关闭对话框
                }
            });
            content.addView(button, buttonParam);
        }
        setContentView(content, clp);
        getWindow().setLayout(ScreenUtil.dipToPx(config.width), ScreenUtil.dipToPx(config.height)); // setContentView 会把浮动窗口重设为 WRAP_CONTENT
    }

    /**
     * 初始化标题布局
     * @param background 样式
     * @return 布局
     */
    private TextView initTextView(GradientDrawable background) {

        TextView titleLayout = new TextView(this.context); // 标题
        // The gradient passed in becomes the title's background, giving the title band a
        // top-to-bottom shading over the dialog fill.
        titleLayout.setBackgroundDrawable(background);
        
        titleLayout.setGravity(Gravity.CENTER); // 居中
        titleLayout.setText(config.titleConfig.text); // 设置显示文字
        titleLayout.setTextColor(Color.parseColor(config.titleConfig.textColor));
        titleLayout.setTextSize(ScreenUtil.toPixels(config.titleConfig.textSize, ScreenUtil.getDensity())); // 设置字体大小
        
        return titleLayout;
    }

    /**
     * 初始化内容布局
     * @return 布局
     */
    private TextView initContentView() {
        TextView contentTextView = new TextView(this.context); // 内容
        // The text starts at the top-left, so a long notice reads from the top instead of being
        // centred vertically.
        contentTextView.setGravity(Gravity.LEFT | Gravity.TOP);
        contentTextView.setText(config.contentConfig.text);
        contentTextView.setTextColor(Color.parseColor(config.contentConfig.textColor));
        contentTextView.setTextSize(ScreenUtil.toPixels(config.contentConfig.textSize, ScreenUtil.getDensity())); // 设置字体大小

        return contentTextView;
    }

    /**
     * 初始化按钮布局
     * @return 布局
     */
    private Button initButton() {
        Button button = new Button(this.context); // 按钮
        button.setTextColor(Color.parseColor(config.buttonConfig.textColor));
        button.setText(config.buttonConfig.text);
        button.setTextSize(ScreenUtil.toPixels(config.buttonConfig.textSize, ScreenUtil.getDensity())); // 设置字体大小
        // The background switches between the normal and pressed images while the button is held
        // down.
        WidgetDrawableUtil.setBackgroundWithStates(button, config.buttonConfig.backgroundImage,
                                            config.buttonConfig.pressedBackgroundImage);
        return button;
    }
}
