/*
 * Captcha row with a tip TextView on the left and a refresh Button on the right. The tip shows
 * either a status text or the captcha image as its background. applyConfig builds and adds the
 * row, and it must run before showLoading or showResult, which read the refresh backgrounds from
 * the stored config. showLoading disables the button, switches it to its active background and
 * starts an endless spin. showResult then stops the spin through the animation that showLoading
 * created, restores the normal background and re-enables the button, so each showResult call
 * expects a prior showLoading.
 */
package cn.uc.gamesdk.core.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.ui.view.style.CaptchaStyle;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

public class CaptchaWidget extends LinearLayout {

    private static final String TAG = "CaptchaWidget";
    private Button refreshButton;
    private TextView tipView;
    private CaptchaStyle config;
    private Context context;
    private RotateAnimation loadingAnimation;

    /**
     * Both child views are only created here. They become visible once applyConfig places them
     * inside its container.
     */
    public CaptchaWidget(Context context) {
        super(context);
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        tipView = new TextView(this.context);
        refreshButton = new Button(this.context);
    }

    /**
     * The button spins from 0 to 360 degrees around its own center, one turn every 1500 ms, at
     * constant speed and with no end until it is cancelled.
     */
    private void startRotation() {
        // 1.创建旋转动画对象
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setDuration(1500);// 设置动画的执行时间
        loadingAnimation.setStartOffset(-1);
        loadingAnimation.setRepeatCount(Animation.INFINITE);// 设置旋转的次数，ValueAnimator.INFINITE 无限旋转
        loadingAnimation.setInterpolator(new LinearInterpolator());// 匀速
        // 2. 开始播放动画
        refreshButton.setAnimation(loadingAnimation);
        loadingAnimation.start();
    }


    /**
     * While loading, the button is disabled and shows the active background, and the tip drops any
     * previous captcha image in favour of the "fetching" text.
     */
    public void showLoading() {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(context, config.refreshStyle.activeBackground));

        startRotation();
        tipView.setBackgroundDrawable(null);
        tipView.setText("获取中");
    }

    /**
     * A null drawable means the fetch failed and shows the failure text. Otherwise the image
     * becomes the tip's background and the text is cleared so it does not overlay the image.
     */
    public void showResult(Drawable drawable) {
        if (drawable == null) {// 获取失败。显示获取失败
            tipView.setBackgroundDrawable(null);
            tipView.setText("获取失败");
        } else {
            tipView.setText("");
            tipView.setBackgroundDrawable(drawable);

        }

        // 显示刷新按钮
        loadingAnimation.cancel();
        refreshButton.setBackgroundDrawable(WidgetDrawableUtil.loadDrawable(context, config.refreshStyle.normalBackground));
        refreshButton.setEnabled(true);
    }

    /**
     * Each call builds a fresh container and adds it to this layout. The tip gets a fixed width
     * from imageStyle and fills the row's height, and the button gets a fixed width and height and
     * is vertically centered.
     */
    public void applyConfig(CaptchaStyle config) {
        this.config = config;
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER_VERTICAL;
        tipView.setText("获取中");
        tipView.setTextColor(Color.parseColor(this.config.imageStyle.textColor));
        tipView.setTextSize(ScreenUtil.toPixels(this.config.imageStyle.textSize, ScreenUtil.getDensity()));
        tipView.setBackgroundDrawable(null);
        tipView.setPadding(10, 0, 0, 0);
        tipView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The button background switches between the normal and active images by view state.
        // showLoading and showResult later override this with a single image.
        WidgetDrawableUtil.setBackgroundWithStates(refreshButton, this.config.refreshStyle.normalBackground, this.config.refreshStyle.activeBackground);

        // image_layout_params
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
                config.imageStyle.width,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageLayoutParams.leftMargin = this.config.imageStyle.leftMargin;
        imageLayoutParams.topMargin = this.config.imageStyle.topMargin;
        imageLayoutParams.rightMargin = this.config.imageStyle.rightMargin;
        imageLayoutParams.bottomMargin = this.config.imageStyle.bottomMargin;
        container.addView(tipView, imageLayoutParams);

        // refresh_layout_params
        LinearLayout.LayoutParams refreshViewLayoutParams = new LinearLayout.LayoutParams(
                this.config.refreshStyle.width, config.refreshStyle.height);
        refreshViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        refreshViewLayoutParams.leftMargin = this.config.refreshStyle.leftMargin;
        refreshViewLayoutParams.rightMargin = this.config.refreshStyle.rightMargin;
        refreshButton.setGravity(Gravity.CENTER);
        container.addView(refreshButton, refreshViewLayoutParams);
        // The button does not take clicks itself. setEnabled in showResult changes only its
        // enabled state, not its clickability.
        refreshButton.setClickable(false);
        this.addView(container, containerParams);
    }

}
