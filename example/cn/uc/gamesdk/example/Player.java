/*
 * Acts on SDK screens as a player would: it locates widgets inside shown dialogs, types into them,
 * clicks by visible text, and waits. Every wait is a bounded loop around idle, which advances the
 * main looper's clock by 20 ms and then sleeps 20 ms so background threads can progress. When a
 * wait runs out, it returns null or simply returns instead of failing. At 20 ms of sleep per
 * round, 250 rounds add up to at least five seconds and 100 rounds to at least two.
 */
package cn.uc.gamesdk.example;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.stubs.SdkServerStub;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 玩家的替身：在 SDK 显示的对话框里找到页面、输入、点击，并等待 SDK 的后台请求和主线程消息
 */
public class Player {

    /** 主线程的时钟走 20 毫秒并处理到期的消息，再给后台线程一点时间 */
    public static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** 等到替身服务器收到某个服务的请求 */
    public static void waitForRequest(SdkServerStub server, String service) throws InterruptedException {
        // Stops early once lastRequest(service) is non-null. Otherwise it returns after 250 rounds
        // without telling the caller.
        for (int i = 0; i < 250 && server.lastRequest(service) == null; i++) {
            idle();
        }
    }

    /** 等到游戏收到以 prefix 开头的回调 */
    public static String waitForCallback(ExampleGame game, String prefix) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            // Locks the game because print, synchronized on the same object, may append at the
            // same time. The first matching line in arrival order is returned.
            synchronized (game) {
                for (String line : game.callbacks) {
                    if (line.startsWith(prefix)) {
                        return line;
                    }
                }
            }
            idle();
        }
        return null;
    }

    /** 显示中的对话框里某种页面（pageType 为 LayoutManager 的页面类型），没有时为 null */
    public static <T extends BaseWidget> T page(Class<T> type, int pageType) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs still listed but no longer showing are skipped. find returns only the
                // first widget of the type in depth-first order, so a second widget of that class
                // in the same dialog is never compared with pageType.
                T found = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), type) : null;
                if (found != null && found.getWidgetType() == pageType) {
                    return found;
                }
            }
            idle();
        }
        return null;
    }

    /**
     * A pre-order, depth-first search: the view itself is tested before its children, and a view
     * that is not a ViewGroup ends the loop at once.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 点击文字恰为 text 的视图 */
    public static void click(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) {
            throw new IllegalStateException("没有文字为 " + text + " 的视图");
        }
        // The text usually sits in a child TextView while the listener is on a parent, so this
        // climbs to the nearest ancestor that has one. If none does, the topmost view reached is
        // clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches case-insensitive substrings, so the results are narrowed to an
        // exact match here. A search for "OK" would also return a "Look" label.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // With only FIND_VIEWS_WITH_TEXT set, the matches come from TextViews, which is what
            // this cast relies on.
            if (text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }
}
