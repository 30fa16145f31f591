/*
 * A single floating-menu entry: an outer LinearLayout holding one vertical container with a 30dp
 * icon above a one-line label, all styled from a MenuItem. Colors and the selected background are
 * cached at build time so applySelection can switch between the normal and selected looks.
 * setTouchFeedback gives a pressed background on the container instead. setColumnCount sizes the
 * entry to a share of the shorter screen side and only works once the view has layout params.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.R;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.ui.DrawableUtil;

/**
 * 悬浮菜单单个游戏view
 */
public class MenuItemView extends LinearLayout  {
    public static final int ICON_ID = R.id.uc__menu_icon;
    public static final int TEXT_ID = R.id.uc__menu_label;

    private Drawable normalIcon;
    private Drawable selectedBackground;
    private int selectedColor;
    private int normalColor;

    private LinearLayout container;
    private Context context;
    /**
     * Read by buildViews, so it must be set before that call; above zero, the container gets a
     * fixed 60dp width.
     */
    private int columns;

    private ImageView iconView;
    private TextView labelView;


    public MenuItemView(Context context) {
        this(context, new MenuItem());
    }

    public MenuItemView(Context context, MenuItem menuItem) {
        this(context, menuItem, 0);
    }

    /**
     * Assigns columns before buildViews so the fixed 60dp container width applies when columns is
     * positive.
     */
    public MenuItemView(Context context, MenuItem menuItem, int columns) {
        super(context);
        this.context = context;
        this.columns = columns;
        buildViews(menuItem);
    }

    public MenuItemView(Context context, MenuItem menuItem,
                        String tab) {
        // columns is 0 both during and after buildViews here, so the container keeps its
        // MATCH_PARENT width.
        super(context);
        this.context = context;
        buildViews(menuItem);
        columns = 0;
    }

    private void buildViews(MenuItem menuItem) {

        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Horizontal padding comes from the MenuItem in dp; top and bottom are fixed at 3dp and
        // 1dp.
        container.setPadding(DrawableUtil.dipToPx(menuItem.getPaddingLeft()),
                DrawableUtil.dipToPx(3), DrawableUtil.dipToPx(menuItem.getPaddingRight()),
                DrawableUtil.dipToPx(1));
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        containerParams.weight = 1;
        if (columns > 0) {
            containerParams.width = DrawableUtil.dipToPx(60);
        }
        container.setLayoutParams(containerParams);
        container.setOrientation(VERTICAL);

        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, DrawableUtil.dipToPx(1), 0, 0);
        iconParams.width = DrawableUtil.dipToPx(30);
        iconParams.height = DrawableUtil.dipToPx(30);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        iconView.setLayoutParams(iconParams);
        iconView.setId(ICON_ID);
        normalIcon = DrawableUtil.getAssetDrawable(menuItem.getIcon());
        selectedBackground = DrawableUtil.getAssetDrawable(menuItem.getSelectedBackground());
        iconView.setImageDrawable(normalIcon);
        container.addView(iconView);

        // 设置文字
        labelView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        normalColor = menuItem.getTextColor();
        selectedColor = menuItem.getSelectedTextColor();
        labelView.setTextColor(normalColor);
        labelView.setSingleLine(true);
        labelView.setText(menuItem.getTitle());
        labelView.setLayoutParams(textParams);

        labelView.setTextSize(menuItem.getTextSize());
        labelView.setId(TEXT_ID);
        container.addView(labelView);

        addView(container);
    }

    /**
     * Returns the smaller of width and height in pixels, e.g. 720 on a 720x1280 display, so column
     * sizing is the same in either orientation.
     */
    private int getMinScreenSide() {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        return metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
    }

    public LinearLayout getContainer() {
        return container;
    }

    /**
     * Example: a 720px shorter side and 4 columns give 180px per entry; zero or negative counts
     * leave the width untouched. getLayoutParams must already be non-null, e.g. once the view is
     * added to a parent.
     */
    public void setColumnCount(int columns) {
        if (columns > 0) {
            getLayoutParams().width = getMinScreenSide() / columns;
        }
    }

    /**
     * Selecting changes only the label color and background; deselecting also restores the normal
     * icon and clears the background to null.
     */
    public void applySelection(boolean selected) {

        if (selected) {
            labelView.setTextColor(selectedColor);
            this.setBackgroundDrawable(selectedBackground);
        } else {
            labelView.setTextColor(normalColor);
            iconView.setImageDrawable(normalIcon);
            this.setBackgroundDrawable(null);
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getLabelView() {
        return labelView;
    }


    /**
     * Reads the touched view's tag as a MenuItem, so setTag must run first; the pressed background
     * goes on the container, and returning false lets the click listener still fire.
     */
    public void setTouchFeedback() {
        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MenuItem menuItem = (MenuItem) v.getTag();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        getContainer().setBackgroundDrawable(
                                DrawableUtil.getAssetDrawable(menuItem.getSelectedBackground()));
                        break;
                    case MotionEvent.ACTION_UP:
                        getContainer().setBackgroundDrawable(null);
                    default:
                        break;
                }
                return false;
            }

        });
    }
}
