/*
 * Checkbox made from a row that holds an icon and a text label. A tap anywhere on the widget flips
 * the checked flag and swaps the icon between two asset images. onDraw paints a filled rounded
 * rectangle with a border behind the children. Fill and border colors start fully transparent, so
 * nothing shows until they are set. The stroke and color setters store the value and call
 * postInvalidate, which requests a redraw from any thread.
 */
package cn.uc.gamesdk.core.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.util.FontUtil;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

public class CheckBoxWidget extends LinearLayout {

    private static final String TAG = "CheckBoxWidget";

    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private LinearLayout container;
    private ImageView icon;
    private TextView label;
    private Context context;
    private boolean checked = false;
    /**
     * Eight-digit hex is ARGB, and an alpha of 00 makes both default colors invisible.
     */
    private String borderColor = "#00000000";
    private String fillColor = "#00000000";
    private int strokeWidth = 4;

    private static final String ICON_CHECK_NAME = "icon_check.png";
    private static final String ICON_CHECK_PRESS_NAME = "icon_check_press.png";
    LayoutParams iconParams;

    public CheckBoxWidget(Context context) {
        super(context);

        this.context = context;
        // Needed so that this LinearLayout runs onDraw and paints the fill and border.
        setWillNotDraw(false);


        container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;

        icon = new ImageView(context);
        label = new TextView(context);

        // icon_check.png is the unchecked image and icon_check_press.png is the checked one. Both
        // are loaded once and reused on every toggle.
        uncheckedDrawable = WidgetDrawableUtil.loadDrawable(context, ICON_CHECK_NAME);
        checkedDrawable = WidgetDrawableUtil.loadDrawable(context, ICON_CHECK_PRESS_NAME);

        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        icon.setImageDrawable(uncheckedDrawable);

        // The field keeps these params so that setIconSize can replace them later.
        iconParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(icon, iconParams);

        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        label.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(label, labelParams);

        addView(container, containerParams);

        // The listener sits on the whole widget, so taps on the icon, the label or the padding all
        // toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /**
     * Flips the flag and swaps the icon. No listener is told about the change; callers read it
     * back through isChecked.
     */
    public void toggle() {
        checked = !checked;
        if (checked) {
            icon.setImageDrawable(checkedDrawable);
        } else {
            icon.setImageDrawable(uncheckedDrawable);
        }
    }

    public void setLabelTextSize(int size) {
        label.setTextSize(size);
    }

    /**
     * The new params carry no gravity, so after resizing, the icon loses the CENTER_VERTICAL set
     * in the constructor.
     */
    public void setIconSize(int width, int height) {
        iconParams = new LinearLayout.LayoutParams(width, height);
        container.updateViewLayout(icon, iconParams);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setTextColor(String normalTextColor, String selectedTextColor) {
        label.setTextColor(WidgetDrawableUtil.createColorStateListFromHex(normalTextColor, selectedTextColor));

    }

    /**
     * Sets an explicit state instead of flipping it, so calling it twice with true leaves the box
     * checked.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checked) {
            icon.setImageDrawable(checkedDrawable);
        } else {
            icon.setImageDrawable(uncheckedDrawable);
        }
    }

    public void setStrokeWidth(int curStrokeWidth) {
        strokeWidth = curStrokeWidth;
        postInvalidate();
    }

    public void setStrokeColor(String curStrokeColor) {
        borderColor = curStrokeColor;
        postInvalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setFillColor(String curFillColor) {
        fillColor = curFillColor;
        postInvalidate();
    }

    public void setTypeface(String typeface) {
        label.setTypeface(FontUtil.getTypefaceFromAsset(context, typeface));
    }

    /**
     * The fill is painted first and the border second on the same rectangle with radius 3, so the
     * border sits on top. The view group draws the children afterwards, above both.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);//设置画笔的锯齿效果

        RectF oval = new RectF(0, 0, this.getWidth(), this.getHeight());

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(fillColor));

        float radius = 3.0f;
        canvas.drawRoundRect(oval, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        // As in BorderLayout, the stroke straddles the view edge, so only about half of
        // strokeWidth is visible. For example, the default 4 shows 2 pixels.
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.parseColor(borderColor));
        canvas.drawRoundRect(oval, radius, radius, paint);

        super.onDraw(canvas);
    }
}
