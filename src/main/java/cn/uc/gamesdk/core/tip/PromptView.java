/*
 * A system-alert prompt bar shows a game icon, a message and an optional switch-account button.
 * The button's behaviour depends on a user-change feature switch that is read once when the class
 * loads. initContent builds the children and binds the button. refreshContent narrows the message
 * by 115dp while the button is visible and by 30dp otherwise. showWithSwitch, showWithUserSwitch
 * and postMessage each set the button's visibility before the text goes out, and maxCount is
 * static, so its value is shared by every instance.
 */
package cn.uc.gamesdk.core.tip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.LoginController;
import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.control.PromptController;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.DrawableUtil;
import cn.uc.gamesdk.global.GlobalVars;

public class PromptView extends TipView {

    private static final String TAG = "UCPrompt";
    public static final int DEFAULT_COUNT = 3;
    private static final String BUTTON_TEXT = "切换账号";

    private Button switchButton;
    private ImageView iconView;

    private final String iconPath = "conf/tipsGameIcon.png";
    private final String buttonBgPath = "conf/tips_button.9.png";
    private final String bgPath = "conf/tipsBackground.9.png";

    /**
     * Shared by all PromptViews; showWithSwitch only reveals the button while this is above zero.
     */
    private static int maxCount = DEFAULT_COUNT;
    private static boolean userChangeEnabled = false;
    private final int textSize = 13;
    private final int buttonReservedWidth = 115;
    private final int marginDp = 30;
    /**
     * Recomputed on every refreshContent call as the dp amount subtracted from the screen width.
     */
    private int reservedWidth = 30;
    static {
        // Read once at class load, so GlobalVars.gameParam must already be set by then, and later
        // changes to the feature switch are not seen.
        userChangeEnabled = GlobalVars.gameParam.getFeatureSwitch()
                .isEnableUserChange();
    }

    public PromptView(Context context) {
        super(context, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    }

    public static void setMaxCount(int num) {
        maxCount = num;

    }


    /**
     * Builds the icon, the message and a 65x26dp button that starts GONE; refreshContent runs
     * before switchButton exists, so the first width reserves only 30dp.
     */
    private void buildViews(Context context) {

        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DrawableUtil.dipToPx(26), DrawableUtil.dipToPx(26));
        iconParams.setMargins(DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8), DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8));
        iconView.setLayoutParams(iconParams);
        Drawable drawable = DrawableUtil.getAssetDrawable(iconPath);
        iconView.setImageDrawable(drawable);
        addView(iconView);

        // 设置文字
        messageView = new TextView(context);

        messageView.setTextSize(textSize);
        messageView.setTextColor(0xFFFFFFFF);
        // 如果可以切换账号,则少占用切换账号按钮的宽度

        refreshContent();

        addView(messageView);

        // 设置切换按钮
        switchButton = new Button(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DrawableUtil.dipToPx(65), DrawableUtil.dipToPx(26));
        buttonParams.setMargins(DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8), DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8));

        switchButton.setLayoutParams(buttonParams);
        // The button background switches between the two nine-patches by focus state.
        Drawable bg = DrawableUtil.createFocusStateDrawable(DrawableUtil.getNinePatchDrawable(buttonBgPath),DrawableUtil.getNinePatchDrawable(bgPath));
        switchButton.setBackgroundDrawable(bg);
        switchButton.setGravity(Gravity.CENTER);
        switchButton.setPadding(0, 0, 0, 0);
        switchButton.setTextColor(0xffffffff);
        switchButton.setTextSize(textSize);
        switchButton.setText(BUTTON_TEXT);
        switchButton.setVisibility(View.GONE);

        addView(switchButton);

    }

    public static int getMaxCount() {
        return maxCount;
    }

    // 绑定切换事件
    private void bindSwitchButton() {

        if (switchButton != null) {
            if (userChangeEnabled) {

                switchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.debug(TAG,
                                "setCancelLoginButtonClickListener",
                                "welcome prompt cancel button click........");
                        PromptController.hidePrompt();
                        NotificationController
                                .release();
                        Logger.logEvent("tips_welcome_logout_b", "",
                                "");
                        LoginController.logout(true);
                    }

                });
            } else {
                switchButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger
                                .debug(TAG,
                                        "setCancelLoginButtonClickListener",
                                        "loading prompt cancel button click........");
                        LoginController.logout(false);
                        PromptController.hidePrompt();
                        Logger.logEvent("tips_autologin_cancel_b", "",
                                "");
                    }
                });
            }
        }

    }

    @Override
    protected void initContent() {
        buildViews(getContext());
        bindSwitchButton();

    }

    @Override
    protected void refreshContent() {
        // 调整宽度
        Context context = GlobalVars.context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // Visible button: the message gets the screen width less 115dp, which covers the 65dp
        // button and its margins; hidden: less 30dp.
        if(switchButton != null && switchButton.getVisibility() == View.VISIBLE) {
            reservedWidth = buttonReservedWidth;
        } else {
            reservedWidth = marginDp;
        }
        int width = screenWidth - DrawableUtil.dipToPx(reservedWidth);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        messageView.setLayoutParams(textParams);
        messageView.setGravity(Gravity.CENTER);
    }

    // 显示提示信息
    public void showWithSwitch(String message) {
        // Reveals the button only when user change is off and maxCount is positive; nothing here
        // sets it back to GONE.
        if (switchButton != null && !userChangeEnabled) {

            if (maxCount > 0) {
                switchButton.setVisibility(View.VISIBLE);
            }
        }

        show(message);

    }

    @Override
    public synchronized void destroy() {

        super.destroy();

    }

    // 显示业务信息
    public void postMessage(final String message) {
        // Runs on the inherited handler's thread; unlike the show methods it also sets the button
        // to GONE when user change is off.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (switchButton != null) {
                    if (userChangeEnabled) {
                        switchButton.setVisibility(View.VISIBLE);
                    } else {
                        switchButton.setVisibility(View.GONE);
                    }
                }
                setMessage(message);
            }
        });

    }

    /**
     * Counterpart of showWithSwitch: reveals the button only when user change is on, ignoring
     * maxCount.
     */
    public void showWithUserSwitch(String message) {
        if (switchButton != null && userChangeEnabled) {
            switchButton.setVisibility(View.VISIBLE);

        }
        show(message);

    }

}
