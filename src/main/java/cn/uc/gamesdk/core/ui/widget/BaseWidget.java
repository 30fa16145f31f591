/*
 * Abstract FrameLayout base for SDK widgets that keeps the creating context, an integer type code
 * and a Handler bound to the main looper, which subclasses can use to post UI work from any
 * thread. Subclasses supply update, getConfig and reset, and the type is read back through
 * getWidgetType.
 */
package cn.uc.gamesdk.core.ui.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;

public abstract class BaseWidget extends FrameLayout {

    protected Context context;
    protected int widgetType;
    protected FrameLayout contentLayout;

    protected final Handler mainHandler;

    public BaseWidget(Context context, int type) {
        super(context);
        // setLayerType only exists from API 14. From that level on, the widget renders through a
        // software layer instead of hardware acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.context = context;
        this.widgetType = type;

        // The handler is bound to the main looper, not the constructing thread's looper, so posted
        // runnables always run on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());

    }

    protected abstract void update();

    public abstract LayoutConfig getConfig();

    public abstract void reset();

    public int getWidgetType() {
        return widgetType;
    }
}
