/*
 * A system-alert tip bar shows a game icon, a message and a close button. One pair of '#' marks in
 * the message picks out a span that is drawn in the highlight color and underlined. initContent
 * builds the three children. refreshContent sizes the message to the current screen width less
 * 80dp, and it is rerun before every show and setMessage so the width follows the current display
 * metrics. bindClickListeners must be called after initContent, because it attaches listeners to
 * messageView and closeButton.
 */
package cn.uc.gamesdk.core.tip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.control.NotificationController;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.model.TipData;
import cn.uc.gamesdk.core.ui.DrawableUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

public class NotificationView extends TipView {

    private static final String TAG = "UCNotification";

    private ImageButton closeButton;
    private ImageView iconView;

    /**
     * Pressed-state nine-patch swapped onto the tip background on ACTION_DOWN; the resting
     * background comes from the inherited backgroundPath.
     */
    private final String selectedBackgroundPath = "conf/tipsBackgroundSelected.9.png";
    private final String iconPath = "conf/tipsGameIcon.png";
    private final String closeIconPath = "conf/tipsClose.png";
    private final String closeActiveIconPath = "conf/tipsCloseActive.png";

    /**
     * Applied together with an underline to the text between the '#' pair in show and setMessage.
     */
    private final int highlightColor = 0xFFFD7B35;
    private final int defaultTextSize = 15;// 设置文字大小

    public NotificationView(Context context) {
        // Hands the system-alert window type to TipView; no children exist until initContent runs
        // buildViews.
        super(context, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    }

    /**
     * Adds children left to right: a 26dp icon, the message text and a 26dp close button, both
     * icons with 2dp side and 8dp vertical margins.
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
        messageView.setTextSize(defaultTextSize);
        messageView.setTextColor(0xFFFFFFFF);

        // Sets the message width before the view is added; refreshContent reads GlobalVars.context
        // rather than the context passed here.
        refreshContent();

        addView(messageView);
        // 设置关闭按钮

        closeButton = new ImageButton(context);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(DrawableUtil.dipToPx(26), DrawableUtil.dipToPx(26));
        closeParams.setMargins(DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8), DrawableUtil.dipToPx(2), DrawableUtil.dipToPx(8));

        closeButton.setLayoutParams(closeParams);
        Drawable closeIcon = DrawableUtil.getAssetDrawable(closeIconPath);
        Drawable closeActiveIcon = DrawableUtil.getAssetDrawable(closeActiveIconPath);
        // One combined drawable switches the close button between the normal and active icons by
        // focus state.
        Drawable closeBackground = DrawableUtil
                .createFocusStateDrawable(closeIcon, closeActiveIcon);
        closeButton.setBackgroundDrawable(closeBackground);
        addView(closeButton);

    }

    @Override
    protected void initContent() {
        buildViews(getContext());
    }

    /**
     * Must run after initContent, since it uses messageView and closeButton; tipView is the view
     * whose background shows press feedback and may be null.
     */
    public void bindClickListeners(final TipData tip, final TipView tipView) {

        final OnClickListener contentClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tip without a content URL ignores taps on its text apart from a debug log, so
                // it stays visible.
                if (StringUtils.isNotEmpty(tip.getContentUrl())) {
                    EventTracker.track("tips_link_l{" + tip.getCode() + "}", true); // 点击Tips
                    LoginGuard.openUrl("tipsPage", tip.getContentUrl());
                    // The tip is hidden before NotificationController is told it was opened.
                    hide();
                    NotificationController.onTipOpened();
                    // 只有在点击tips的内容的 时候才关闭
                } else {
                    Logger
                            .debug(TAG, "setViewClickListener",
                                    "tips contentUrl is empty .........");
                }

            }
        };

        final OnClickListener closeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("tips_close_b{" + tip.getCode() + "}", true); // 点击关闭
                hide();
                // Type 1 tips are only hidden; every other type is also cancelled by id in
                // NotificationController.
                if (tip.getType() != 1) {
                    NotificationController.cancel(tip.getId());
                }
            }
        };


        // 设置监听器
        OnTouchListener ontouch = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tipView != null) {
                            tipView
                                    .setBackgroundDrawable(DrawableUtil
                                            .getNinePatchDrawable(selectedBackgroundPath));
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (tipView != null) {
                            tipView.setBackgroundDrawable(DrawableUtil
                                    .getNinePatchDrawable(backgroundPath));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener on
                // messageView still fires after the background swap.
                return false;
            }
        };
        messageView.setOnTouchListener(ontouch);
        messageView.setOnClickListener(contentClickListener);
        closeButton.setOnClickListener(closeClickListener);


    }

    @Override
    public void show(String message) {

        refreshContent();

        // Markers are searched in the shortened text; for "ab#cd#ef", leftID 2 and rightID 5 build
        // "abcdef" with both '#' removed.
        String msg = StringUtils.truncate(message, 16, "...");
        int leftID = msg.indexOf('#');
        int rightID = msg.lastIndexOf('#');
        StringBuilder newmsg = new StringBuilder();

        if ((leftID != -1) && (rightID != -1) && (leftID != rightID)) {
            newmsg.append(msg.substring(0, leftID));
            newmsg.append(msg.substring(leftID + 1, rightID));
            if (msg.length() > rightID + 1) {
                newmsg.append(msg.substring(rightID + 1));
            }

        }

        // 只有一对 '#' 时才高亮显示
        if ((leftID == -1) || (rightID == -1) || (leftID == rightID)) {
            super.show(msg);
            return;
        }
        SpannableString content = new SpannableString(newmsg.toString());
        // The end is rightID - 1 because dropping the first '#' shifts later text left by one; in
        // the example the span covers indices 2 to 4, exactly "cd". Any '#' between the first and
        // last stays in the text.
        content.setSpan(new ForegroundColorSpan(highlightColor), leftID,
                rightID - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan us = new UnderlineSpan();
        content.setSpan(us, leftID, rightID - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Spanned text goes through showSpannable, plain text through super.show.
        super.showSpannable(content);

    }

    /**
     * The message width is the screen width less 80dp held back for the icon and close button; the
     * height fills the bar and the text is centered.
     */
    @Override
    protected void refreshContent() {
        // 调整宽度
        Context context = GlobalVars.context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int width = screenWidth - DrawableUtil.dipToPx(80);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        messageView.setLayoutParams(textParams);
        messageView.setGravity(Gravity.CENTER);
    }

    // 显示提示信息
    @Override
    public void setMessage(String message) {
        // Same '#' parsing and span bounds as show, but the result goes to the super.setMessage
        // overloads rather than the show paths.
        refreshContent();
        String msg = StringUtils.truncate(message, 16, "...");
        int leftID = msg.indexOf('#');
        int rightID = msg.lastIndexOf('#');
        StringBuilder newmsg = new StringBuilder();

        if ((leftID != -1) && (rightID != -1) && (leftID != rightID)) {
            newmsg.append(msg.substring(0, leftID));
            newmsg.append(msg.substring(leftID + 1, rightID));
            if (msg.length() > rightID + 1) {
                newmsg.append(msg.substring(rightID + 1));
            }

        }

        if ((leftID == -1) || (rightID == -1) || (leftID == rightID)) {
            super.setMessage(msg);
            return;
        }
        SpannableString content = new SpannableString(newmsg.toString());
        content.setSpan(new ForegroundColorSpan(highlightColor), leftID,
                rightID - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan us = new UnderlineSpan();
        content.setSpan(us, leftID, rightID - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setMessage(content);

    }

}
