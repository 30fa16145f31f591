/*
 * Captures the current screen to a JPEG file, shows a floating tip window over the app, and lets
 * the user upload the saved shot to share it. showFloatButton is the entry point: while isShowing
 * is false, it starts a background thread that captures and saves, and adds the floating window on
 * the calling thread. A successful save records the file in screenshotFile, switches the tip to
 * its success state and schedules removal ten seconds later. The share click checks
 * screenshotFile, login and network, then hands the upload to ShareScreenShotController on another
 * thread; the result hides the tip and may open a forum page. isShowing, floatButton, appContext
 * and screenshotFile are static state shared across these threads.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.http.ForumUrls;
import cn.uc.gamesdk.core.http.HttpResponse2;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.ScreenshotInfo;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.ui.ScreenshotTipView;
import cn.uc.gamesdk.core.ui.util.ScreenshotUtil;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.download2.NetworkUtil;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 截屏控制器。
 * <p/>
 * 截屏，并显示悬浮按钮。
 */
public class ScreenshotController {
    private static final String TAG = "ScreenshotCtrl";
    /**
     * With a 14-digit yyyyMMddHHmmss timestamp and the JPEG format, names look like
     * "screen_<timestamp>.jpeg".
     */
    private static final String FILE_NAME_FORMAT = "screen_%s.%s"; // 图片名称样式
    private static ScreenshotInfo screenshotFile;
    private static Context appContext;

    /**
     * 10 000 ms, counted from the moment the save succeeds.
     */
    private static final int HIDE_DELAY_MS = 10 * 1000; // 悬浮提示框的持续时间
    /**
     * Width and height are in dp and are converted to pixels with dipToPx when the window is
     * added.
     */
    private static final int BUTTON_WIDTH = 348; // 分享按钮宽度
    private static final int BUTTON_HEIGHT = 60; // 分享按钮高度
    /**
     * 截屏存放位置。
     * <p/>
     * 格式  sd卡根路径 + ucgamesdk/screenshot/
     */
    private static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ucgamesdk" + File.separator + "screenshot";

    private static ScreenshotTipView floatButton = null;
    /**
     * True from showFloatButton until the window is removed or capture or save fails.
     */
    private static Boolean isShowing = false;
    private static final Bitmap.CompressFormat FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * 显示悬浮按钮
     *
     * @param activity 当前的activity
     */
    public static void showFloatButton(final Activity activity) {
        // While a tip is showing, further calls do nothing, so only one capture and one floating
        // window exist at a time.
        if (!isShowing) {
            isShowing = true;
            // The capture and file write run on a separate thread while the window is added right
            // away, so the window can appear before the file exists.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 保存截屏到ucgamesdk/screenshot目录
                    saveCurrentScreen(activity);
                }
            }).start();

            // 显示分享悬浮按钮
            addFloatButton(activity);
        }
    }

    /**
     * 添加分享悬浮按钮
     */
    private static void addFloatButton(final Activity activity) {
        // Stored for the network check made when the share button is clicked.
        appContext = activity;
        floatButton = new ScreenshotTipView(activity);
        floatButton.setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logEvent("screen.shot.share.b", "enter", "", true);
                Logger.logEvent("screen.shot.share.b", "", "", true);
                shareScreenShot();
            }
        });

        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // A system-alert window that is not focusable, so key input keeps going to the windows
        // behind it; translucent pixels let the app show through.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                ScreenUtil.dipToPx(BUTTON_WIDTH),
                ScreenUtil.dipToPx(BUTTON_HEIGHT),
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        layoutParams.gravity = Gravity.TOP;
        layoutParams.dimAmount = 0;
        // Pinned to the top of the screen, 12 dp down.
        layoutParams.y = ScreenUtil.dipToPx(12);
        windowManager.addView(floatButton, layoutParams);
    }

    /**
     * 截图当前屏幕
     */
    private static void saveCurrentScreen(final Activity activity) {
        // Runs on the background thread started in showFloatButton.
        final Bitmap bitmap = ScreenshotUtil.captureScreen(activity);
        // 保存图片
        if (bitmap != null) {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = String.format(FILE_NAME_FORMAT, format.format(date), FORMAT.toString().toLowerCase());
            String filePath = SAVE_DIR + File.separator + fileName;
            // A file is added to the media store and recorded for sharing only after a successful
            // write.
            if (ScreenshotUtil.saveBitmap(bitmap, filePath, FORMAT)) {
                ScreenshotUtil.insertImageToMediaStore(activity, SAVE_DIR + File.separator + fileName, date.getTime(), FORMAT);

                // UI changes are posted to the main looper because this code runs on a background
                // thread; the delayed handler is created inside that post, so the removal also
                // runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        floatButton.showSuccess();
                        // N秒后悬浮按钮消失
                        Handler disappearHandler = new Handler();
                        disappearHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checking isShowing stops a window that was already removed from
                                // being removed a second time.
                                if (isShowing) {
                                    floatButton.remove();
                                    isShowing = false;
                                }
                            }
                        }, HIDE_DELAY_MS);
                    }
                });

                // The same ScreenshotInfo object is reused, and its path is overwritten with the
                // newest file.
                if (screenshotFile == null) {
                    screenshotFile = new ScreenshotInfo();
                }
                screenshotFile.setFormat(FORMAT);
                screenshotFile.setPath(filePath);
            } else {
                // Clearing screenshotFile makes a later share click report the failure instead of
                // uploading a stale file.
                hideFloatButton();
                ToastUtil.show("\u4fdd\u5b58\u56fe\u7247\u5931\u8d25");
                Logger.log(TAG, "saveCurrentScreen", "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25");
                screenshotFile = null;
                isShowing = false;
                Logger.error(TAG, "saveCurrentScreen", "\u4fdd\u5b58\u56fe\u7247\u5931\u8d25");
            }

            // The bitmap is recycled after either outcome, since only the written file is needed
            // from here on.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        } else {
            hideFloatButton();
            ToastUtil.show("\u622a\u56fe\u5931\u8d25");
            Logger.log(TAG, "saveCurrentScreen", "\u622a\u56fe\u5931\u8d25");
            isShowing = false;
            Logger.error(TAG, "saveCurrentScreen", "\u622a\u56fe\u5931\u8d25");
        }
    }

    /**
     * 分享截图
     */
    private static void shareScreenShot() {
        // No saved file, or no login, shows a toast and hides the window; no network shows a toast
        // but keeps it. The network check runs only when appContext is set.
        if (screenshotFile == null) {
            ToastUtil.show("\u56fe\u7247\u4fdd\u5b58\u5931\u8d25");
            hideFloatButton();
            return;
        } else if (!GlobalVars.loginSucceeded) {
            // 未登录不显示分享
            ToastUtil.show("\u8bf7\u767b\u5f55\u540e\u91cd\u8bd5");
            hideFloatButton();
            return;
        } else if (appContext != null) {
            if (!NetworkUtil.isNetworkAvailable(appContext)) {
                ToastUtil.show("\u6ca1\u6709\u7f51\u7edc");
                return;
            }
        }
        final UniversalCallback listener = new UniversalCallback<HttpResponse2>() {
            @Override
            public void callback(Integer code, HttpResponse2 response) {
                onShareResult(code, response);
            }

            public void onShareResult(Integer what, HttpResponse2 response) {
                hideFloatButton();

                if (response.isSuccess()) {
                    JSONObject json = response.getData();
                    try {
                        // 向论坛发消息
                        if (json.getString("aid") != null) {
                            ArrayList<String> params = new ArrayList<String>();
                            params.add(json.getString("aid"));
                            String url = ForumUrls.buildWithAidUrl(params);
                            LoginGuard.openUrl("forumTopicNew", url);
                        }
                    } catch (JSONException e) {
                        ToastUtil.show("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25");
                        Logger.log(TAG, "shareScreenShotImage", "json", "\u4e0a\u4f20\u56fe\u7247\u8fd4\u56de\u540e\uff0c\u83b7\u53d6 aid \u51fa\u9519\uff0cjson\u89e3\u6790\u51fa\u9519", e, 2, AppConfig.moduleVersion);
                    }
                } else {
                    String errMsg = "\u56fe\u7247\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
                    // Code -6 keeps the default message; any other failure shows the server
                    // message when it is not empty.
                    if (response.getCode() == -6) {
                        // 分享无权限
                    } else if (StringUtils.isNotEmpty(response.getMessage())) {
                        errMsg = response.getMessage();
                    }
                    ToastUtil.show(errMsg);
                    Logger.log(TAG, "shareScreenShotImage", "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff0c\u539f\u56e0\uff1acode is " + response.getCode() + " msg :" + response.getMessage());
                }
            }
        };

        // 显示分享中
        floatButton.showSharing();

        // The upload blocks, so it runs on a new thread; the callback also arrives on that thread,
        // which is why hideFloatButton posts to the main handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareScreenShotController.share(screenshotFile, listener);
            }
        }).start();
    }

    /**
     * 隐藏当前显示的悬浮按钮。由于悬浮按钮不能在非主线程中隐藏，所以利用Handler在主线程中隐藏。
     */
    private static void hideFloatButton() {
        // Does nothing when no window is showing; otherwise removal is posted to the global
        // handler so it runs on the main thread.
        if (isShowing && floatButton != null) {
            GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                    floatButton.remove();
                    isShowing = false;
                }
            });
        }
    }
}
