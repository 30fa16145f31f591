/*
 * Builds the exit dialog's view from an ExDialogConfig: a frame of the configured size whose
 * children are placed absolutely, by gravity plus margins taken from each element style. The
 * constructor runs update once. That call adds the banner image, then the optional close icon, the
 * message text, the caller-supplied content view and the left and right panels; each optional
 * element is added only when its style is visible. The listener setters must be called after
 * construction, since they attach to views update created and do nothing for hidden elements.
 * Panel clicks branch on ExDialogCtrl.currentType and report each click through
 * ExDialogCtrl.statLog.
 */
package cn.uc.gamesdk.core.exitdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl.ExDialogType;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

@SuppressLint("ViewConstructor")
public class ExDialogLayout extends BaseWidget {
    private ExDialogConfig config;
    private static final String TAG = "ExDialogLayout";
    
    /**
     * Caller-owned view placed in the middle of the frame. update adds it as a child, so it must
     * not already have a parent.
     */
    private View contentView;
    /**
     * Passed back as the DialogInterface argument of every click callback.
     */
    private Dialog dialog = null;
    private ImageView iconView;
    private TextView messageView;

    /**
     * The dialog supplies the Context for every child view. update runs here, so config must be
     * fully filled before construction; later changes to it do not reach the built views.
     */
    public ExDialogLayout(Dialog dialog, ExDialogConfig config, View contentView) {
        super(dialog.getContext(), 0);
        this.config = config;
        this.contentView = contentView;
        this.dialog = dialog;
        update();
    }

    /**
     * These stay null when the matching style is not visible, and the close button also stays null
     * when it has no icon; the listener setters test for that.
     */
    private Button closeButton;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;

    @Override
    protected void update() {
        // A new frame is made on each call and added to this widget at the end. Calling update a
        // second time would stack another frame and re-add contentView, which by then already has
        // a parent.
        contentLayout = new FrameLayout(context);
        FrameLayout.LayoutParams lpMain = new FrameLayout.LayoutParams(config.width, config.height, Gravity.LEFT | Gravity.TOP);
        
        //左上角的icon
        iconView = new ImageView(context);
        Drawable iconDrawable = WidgetDrawableUtil.loadDrawable(context, config.bannerConfig.normalImage);
        iconView.setBackgroundDrawable(iconDrawable);
        // The banner is added whatever bannerConfig.visible says. It sits at the left edge, offset
        // by its x and y margins.
        FrameLayout.LayoutParams lpBanner = new FrameLayout.LayoutParams(config.bannerConfig.width, config.bannerConfig.height, Gravity.LEFT);
        lpBanner.leftMargin = config.bannerConfig.x;
        lpBanner.topMargin = config.bannerConfig.y;
        contentLayout.addView(iconView, lpBanner);
        
        //关闭按钮
        if(config.closeItemConfig.visible) {
            // Unlike the other elements, which are placed by x from the left, the close icon is
            // placed from the right edge by its margin.
            FrameLayout.LayoutParams lpClose = new FrameLayout.LayoutParams(config.closeItemConfig.width, config.closeItemConfig.height, Gravity.RIGHT);
            lpClose.rightMargin = config.closeItemConfig.margin;
            lpClose.topMargin = config.closeItemConfig.y;
            String closeBackgroundImage = config.closeItemConfig.icon;
            if(StringUtils.isNotEmpty(closeBackgroundImage)) {
                Drawable closeItemDrawable = WidgetDrawableUtil.loadDrawable(context, closeBackgroundImage);
                ImageView closeButtonImage = new ImageView(context);
                closeButtonImage.setBackgroundDrawable(closeItemDrawable);
                contentLayout.addView(closeButtonImage, lpClose);
                
                //实现点击区域放大
                FrameLayout.LayoutParams lpCloseButton = new FrameLayout.LayoutParams(config.closeItemConfig.width * 4, config.closeItemConfig.height * 3, Gravity.RIGHT);
                closeButton = new Button(context);
                closeButton.setBackgroundColor(Color.parseColor("#00000000"));
                contentLayout.addView(closeButton, lpCloseButton);
            }
        }

        //标题
        if(config.messageConfig.visible) {
            messageView = new TextView(context);
            FrameLayout.LayoutParams lpMessage = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.LEFT);
            lpMessage.leftMargin = config.messageConfig.x;
            lpMessage.topMargin = config.messageConfig.y;
            // The message text is parsed as HTML, so markup in it is rendered. textColor must be a
            // string that Color.parseColor accepts; otherwise it throws IllegalArgumentException
            // and update fails.
            messageView.setText(Html.fromHtml(config.messageConfig.text));
            messageView.setTextSize(ScreenUtil.toPixels(config.messageConfig.textSize, ScreenUtil.getDensity()));
            messageView.setTextColor(Color.parseColor(config.messageConfig.textColor));
            contentLayout.addView(messageView, lpMessage);
        }
        
        //内容区域
        FrameLayout.LayoutParams lpContent = new FrameLayout.LayoutParams(config.contentConfig.width,config.contentConfig.height,Gravity.CENTER_HORIZONTAL);
        lpContent.topMargin = config.contentConfig.y;
        contentLayout.addView(contentView, lpContent);

        if(config.leftItemConfig.visible) {
            FrameLayout.LayoutParams lpLeftItem = new FrameLayout.LayoutParams(config.leftItemConfig.width, config.leftItemConfig.height, Gravity.LEFT);
            lpLeftItem.leftMargin = config.leftItemConfig.x;
            lpLeftItem.topMargin = config.leftItemConfig.y;
            
            LinearLayout.LayoutParams lpIconAndText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
            LinearLayout iconAndTextLayout = new LinearLayout(context);
            iconAndTextLayout.setGravity(Gravity.CENTER);
            iconAndTextLayout.setOrientation(LinearLayout.HORIZONTAL);

            String loadImagePath = config.leftItemConfig.icon;
            TextView textWithIcon = new TextView(context);
            textWithIcon.setTextSize(ScreenUtil.toPixels(config.leftItemConfig.textSize, ScreenUtil.getDensity()));
            textWithIcon.setTextColor(Color.parseColor(config.leftItemConfig.textColor));
            textWithIcon.setText(config.leftItemConfig.text);
            // Puts 10 pixels between the icon and the label.
            textWithIcon.setCompoundDrawablePadding(10);
            if(StringUtils.isNotEmpty(loadImagePath)) {
                Drawable iconDrawableItem = WidgetDrawableUtil.loadDrawable(context, loadImagePath);
                // setCompoundDrawables draws a drawable at the bounds it already has, so the 25
                // dip square must be set first. When the icon path is empty, the text is shown
                // alone.
                iconDrawableItem.setBounds(new Rect(0, 0, ScreenUtil.dipToPx(25), ScreenUtil.dipToPx(25)));

                textWithIcon.setCompoundDrawables(iconDrawableItem, null, null, null);
            }
            iconAndTextLayout.addView(textWithIcon, lpIconAndText);
            
            LinearLayout.LayoutParams lpLeftPanel = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 16);
            leftPanel = new LinearLayout(context);
            leftPanel.setOrientation(LinearLayout.VERTICAL);
            leftPanel.setGravity(Gravity.CENTER);
            // The panel background comes from the normal and pressed image paths. The panel
            // itself, not the text inside it, is the view that setLeftClickListener makes
            // clickable.
            WidgetDrawableUtil.setBackgroundWithStates(leftPanel, config.leftItemConfig.normalImage, config.leftItemConfig.pressedImage);
            leftPanel.addView(iconAndTextLayout, lpLeftPanel);
            contentLayout.addView(leftPanel, lpLeftItem);
        }
        
        // Built the same way as the left panel, from rightItemConfig.
        if(config.rightItemConfig.visible) {
            FrameLayout.LayoutParams lpRightItem = new FrameLayout.LayoutParams(config.rightItemConfig.width, config.rightItemConfig.height, Gravity.LEFT);
            lpRightItem.leftMargin = config.rightItemConfig.x;
            lpRightItem.topMargin = config.rightItemConfig.y;
            
            LinearLayout.LayoutParams lpIconAndText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
            LinearLayout iconAndTextLayout = new LinearLayout(context);
            iconAndTextLayout.setGravity(Gravity.CENTER);
            iconAndTextLayout.setOrientation(LinearLayout.HORIZONTAL);

            String loadImagePath = config.rightItemConfig.icon;
            TextView textWithIcon = new TextView(context);
            textWithIcon.setTextSize(ScreenUtil.toPixels(config.rightItemConfig.textSize, ScreenUtil.getDensity()));
            textWithIcon.setTextColor(Color.parseColor(config.rightItemConfig.textColor));
            textWithIcon.setText(config.rightItemConfig.text);
            textWithIcon.setCompoundDrawablePadding(10);
            if(StringUtils.isNotEmpty(loadImagePath)) {
                Drawable iconDrawableItem = WidgetDrawableUtil.loadDrawable(context, loadImagePath);
                iconDrawableItem.setBounds(new Rect(0, 0, ScreenUtil.dipToPx(25), ScreenUtil.dipToPx(25)));

                textWithIcon.setCompoundDrawables(iconDrawableItem, null, null, null);
            }
            iconAndTextLayout.addView(textWithIcon, lpIconAndText);
            
            LinearLayout.LayoutParams lpRightPanel = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 16);
            rightPanel = new LinearLayout(context);
            rightPanel.setOrientation(LinearLayout.VERTICAL);
            rightPanel.setGravity(Gravity.CENTER);
            WidgetDrawableUtil.setBackgroundWithStates(rightPanel, config.rightItemConfig.normalImage, config.rightItemConfig.pressedImage);
            rightPanel.addView(iconAndTextLayout, lpRightPanel);

            contentLayout.addView(rightPanel, lpRightItem);
        }

        addView(contentLayout, lpMain);
        // Only this widget's own placement inside its parent: wrap-content size, anchored at the
        // top.
        this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,Gravity.TOP));
    }

    /**
     * In DOWNLOADCLIENT mode the click is handled here and clickListener is never called. A
     * non-empty business value goes to LoginGuard.request and becomes the stat id; otherwise the
     * configured url is opened under the id exPage. In any other mode the click is logged as exit
     * and forwarded with which 0, so clickListener must be non-null whenever that branch can run.
     */
    public void setLeftClickListener(final DialogInterface.OnClickListener clickListener) {
        if(leftPanel != null) {
            leftPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentType is read when the click happens, not when the listener is
                    // attached, so a later resolveType call changes how an existing listener
                    // behaves.
                    if(ExDialogType.DOWNLOADCLIENT == ExDialogCtrl.currentType) {
                        String url = config.leftItemConfig.url;
                        String statName = config.leftItemConfig.business;
                        if(StringUtils.isNotEmpty(statName))
                            LoginGuard.request(statName, "", "", statName);
                        else
                            LoginGuard.openUrl("exPage", url);

                        // For example, a business value of promo in DOWNLOADCLIENT mode logs
                        // st_exitdialog_2_promoB followed by statSuffix.
                        if(StringUtils.isNotEmpty(statName)) {
                            ExDialogCtrl.statLog(statName, "B");
                        } else {
                            ExDialogCtrl.statLog("exPage", "B");
                        }
                    } else {
                        ExDialogCtrl.statLog("exit", "B");
                        clickListener.onClick(dialog, 0);
                    }
                }
            });
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public LayoutConfig getConfig() {
        return config;
    }

    /**
     * Branches the same way as the left panel, except that outside DOWNLOADCLIENT mode the click
     * is logged as close rather than exit.
     */
    public void setRightClickListener(final DialogInterface.OnClickListener clickListener) {
        if(rightPanel != null) {
            rightPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ExDialogType.DOWNLOADCLIENT == ExDialogCtrl.currentType) {
                        String url = config.rightItemConfig.url;
                        String statName = config.rightItemConfig.business;
                        if(StringUtils.isNotEmpty(statName))
                            LoginGuard.request(statName, "", "", statName);
                        else
                            LoginGuard.openUrl("exPage", url);

                        if(StringUtils.isNotEmpty(statName)) {
                            ExDialogCtrl.statLog(statName, "B");
                        } else {
                            ExDialogCtrl.statLog("exPage", "B");
                        }
                    } else {
                        ExDialogCtrl.statLog("close", "B");
                        clickListener.onClick(dialog, 0);
                    }
                }
            });
        }
    }
    
    /**
     * Whatever the mode, the callback runs first, with which 0, and the stat is logged after it.
     */
    public void setCloseClickListener(final DialogInterface.OnClickListener closeListener) {
        if(closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    closeListener.onClick(dialog, 0);
                    ExDialogCtrl.statLog("close", "B");
                }
            });
        }
    }
}
