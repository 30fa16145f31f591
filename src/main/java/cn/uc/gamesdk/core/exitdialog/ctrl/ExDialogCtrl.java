/*
 * Static state and helpers for the exit dialog: choosing its mode, filtering server config entries
 * by mode, downloading the game client, showing a timed toast, logging stats and caching banner
 * images. resolveType writes currentType, which statLog and ExDialogLayout's click handlers read
 * later, so it has to run before the dialog is used. Config entries are matched to modes by the
 * enum ordinal held in their type field. downloadBanners saves banner images under EXIT_DIR on
 * background threads, and loadBannerBitmap reads them back, falling back to a bundled asset when
 * no file is there.
 */
package cn.uc.gamesdk.core.exitdialog.ctrl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.download2.HttpDownload;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.util.AppInfoUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExDialogCtrl {
    private static String TAG = "ExDialogCtrl";
    /**
     * Resolved once, when the class loads, from the external storage root. Every banner file path
     * is built under this directory and checked against it.
     */
    private static final String EXIT_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "ucgamesdk" + File.separator
            + "exitdialog";
    private static final String BANNER_IMAGE_FORMAT = "exdialog_banner_%s.%s";
    private static final String BANNER_DEFAULT_PATH = "ucgamesdk" + File.separator + "images" + File.separator
            + "exdialog_banner.png";
    /**
     * Config entries with type and params fields. downloadBanners reads this array and does
     * nothing while it is null.
     */
    public static JSONArray configArray = null;
    /**
     * Boxed, so resolveType would throw NullPointerException if this were set to null.
     */
    public static Boolean downloadEnabled = true;
    /**
     * Written by resolveType and read by statLog and the layout's click handlers; its ordinal goes
     * into every stat key.
     */
    public static ExDialogType currentType = ExDialogType.DEFAULT;
    public static boolean isShowing = false;
    /**
     * Appended to every stat key. When it is null, String.format writes the text null.
     */
    public static String statSuffix = null;
    private static final String NINE_GAME_PACKAGE = "cn.ninegame.gamemanager";
    
    private static Timer hideTimer = null;
    private static Toast toast = null;
    
    /**
     * The ordinals matter: they are compared with the numeric type field of config entries and
     * written into stat keys, where DOWNLOADCLIENT is 2. Reordering or inserting constants changes
     * both.
     */
    public enum ExDialogType {
        DEFAULT,
        SHOUYOUBA,
        DOWNLOADCLIENT;
        /**
         * Matches the constant name exactly. An unknown name throws IllegalArgumentException and
         * null throws NullPointerException.
         */
        public static ExDialogType parse(String exdialogType) {
            return ExDialogType.valueOf(ExDialogType.class, exdialogType);
        }
    }
    
    /**
     * Returns DOWNLOADCLIENT only when the package is not installed and downloads are enabled, and
     * DEFAULT otherwise. Either result is also stored in currentType.
     */
    public static ExDialogType resolveType() {
        //判断手机上有没有九游
        if(!AppInfoUtil.isApkInstalled(GlobalVars.context, NINE_GAME_PACKAGE) && downloadEnabled) {
            return (currentType = ExDialogType.DOWNLOADCLIENT);
        }   
        return (currentType = ExDialogType.DEFAULT);
    }
    
    /**
     * Keeps the entries whose type equals the mode's ordinal. optInt reads a missing type as 0, so
     * such entries count as DEFAULT. An element that is not an object is logged and skipped, and
     * the result is always a new array, empty rather than null.
     */
    public static JSONArray filterByType(JSONArray jsonArray, ExDialogType exdialogType) {
        JSONArray result = new JSONArray();
        JSONObject jsonData = null;
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonData = jsonArray.getJSONObject(i);
                int type = jsonData.optInt("type");
                if(exdialogType.ordinal() == type) {
                    result.put(jsonData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(TAG, "getJsonArrayWithType", "jsonArray:" + jsonArray.toString() + " exdialogType:" + exdialogType + " msg:" + e.getMessage());
            }
        }
        return result;
    }
   
    public static void downloadNineGame(String downloadUrl){
        if(StringUtils.isNotEmpty(downloadUrl) && StringUtils.isUrl(downloadUrl)) {
            String filename = "ninegameclient.apk";
            if(downloadUrl.lastIndexOf(".") != -1) {
                String postfix = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1).toLowerCase();
                if(postfix.length() > 4 &&  postfix.substring(postfix.length()-4).equals(".apk")) {
                    filename = postfix;
                }
            }
            Logger.log(TAG, "downloadNineGame", "donwload url is " + downloadUrl+" filename is"+filename);
            HttpDownload httpDownload = new HttpDownload();
            // From API level 9 the file goes to the download-manager path with an attachment
            // header naming it; older levels open the URL in a browser instead.
            if(Integer.parseInt(Build.VERSION.SDK) >= 9) {
                httpDownload.downloadByManager(downloadUrl, "attachment;filename=\"" + filename +"\"", "application/vnd.android.package-archive");
            } else {
                Logger.log(TAG, "downloadNineGame", "系统api level is " + Build.VERSION.SDK + ", 小于9， 使用外部浏览器下载");
                httpDownload.openInBrowser(downloadUrl);
            }
        } else {
            ToastUtil.show("下载地址出错");
            Logger.error(TAG, "downloadNineGame", "下载地址出错，url is " + downloadUrl);
        }
    }
    
    /**
     * 显示浮动框
     */
    public static void showToast(String message,int duration) {
        try {
            // duration is in seconds and is enforced by the timer below, not by LENGTH_SHORT,
            // because the toast is shown through its internal object rather than through
            // Toast.show.
            toast = Toast.makeText(GlobalVars.context, message,Toast.LENGTH_SHORT);
            
            // In portrait only, the toast is moved to the bottom with a y offset of -50.
            if(!ScreenUtil.isLandscape()) {
                toast.setGravity(Gravity.BOTTOM, 0,-50);
            }
            View toastView = toast.getView();                // 拿到Toast视图
            // Reads the private mTN field by reflection and invokes its show method directly. From
            // API 11 its mNextView field is first set to the toast's view.
            Class toastClazz = toast.getClass();             // 修改的是mTN
            Field TNField = toastClazz.getDeclaredField("mTN");
            TNField.setAccessible(true);
            
            Object mTN = TNField.get(toast);
            Method show = null;
            
            if (Build.VERSION.SDK_INT >= 11) {               // android 3.0
                // 修改的是mNextView
                Field mNextView = mTN.getClass()
                        .getDeclaredField("mNextView");
                mNextView.setAccessible(true);
                mNextView.set(mTN, toastView);
                show = mTN.getClass().getDeclaredMethod("show");
            } else {
                show = mTN.getClass().getDeclaredMethod("show");
            }
       
            show.invoke(mTN);                               // 显示toast视图
            
            // After duration seconds (for example 3 gives 3000 ms), the timer thread posts
            // cancelToast to the global handler, so the cancel runs on that handler's thread
            // instead of the timer thread.
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask(){
                public void run(){
                    GlobalVars.globalHandler.post(new Runnable(){
                        public void run(){
                            cancelToast();
                        }
                    });
                }
            }, duration * 1000);

        } catch (Exception e) {                             // 出现异常
            e.printStackTrace();
        }
    }
    
    /**
     * 隐藏提示框
     */
    public static void cancelToast() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }

        if (toast != null) {
            toast.cancel();
        }
        isShowing = false;
    }
    
    /**
     * Builds the key from the mode ordinal, bannerId, behavior and statSuffix. For example,
     * DOWNLOADCLIENT with exit, B and suffix _1 gives st_exitdialog_2_exitB_1. The same key goes
     * to EventTracker and to the log.
     */
    public static void statLog(String bannerId, String behavior){
        EventTracker.track(String.format("st_exitdialog_%d_%s%s%s", currentType.ordinal(), bannerId, behavior, statSuffix), true);
        Logger.log(TAG, "exdialogStatLog", "statlog:" + String.format("st_exitdialog_%d_%s%s%s", currentType.ordinal(), bannerId, behavior, statSuffix));
    }
    
    /**
     * Returns the cached banner only when url and id are non-empty, the resolved path lies inside
     * EXIT_DIR and the file exists; otherwise the bundled asset is loaded. A cached file that
     * cannot be decoded gives whatever decodeFile returns, which is null.
     */
    public static Bitmap loadBannerBitmap(String url, String id) {

        String path = bannerPath(url, id);
        if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(id) && isInExitDir(path) && fileExists(path)) {
            return BitmapFactory.decodeFile(path);
        } else {
            return StorageUtil.loadAssetBitmap(GlobalVars.context, BANNER_DEFAULT_PATH);
        }
    }
    
    /**
     * Holds the class lock, the same lock downloadBannerImage takes. One new thread is started for
     * each DOWNLOADCLIENT entry, and those threads' downloads run one at a time.
     */
    public static synchronized void downloadBanners() {
        if(configArray != null) {
            for(int i = 0; i < configArray.length(); i++) {
                try {
                    JSONObject configData = configArray.getJSONObject(i);
                    // getInt throws when type is missing or not numeric; only that entry is logged
                    // and skipped.
                    if(configData != null && configData.getInt("type") == ExDialogType.DOWNLOADCLIENT.ordinal()) {
                        final JSONArray params = configData.getJSONArray("params");

                        Thread thread = new Thread(new Runnable(){

                            @Override
                            public void run() {
                                JSONObject data = null;
                                String picId = null;
                                String url = null;
                                // Each param needs id and icon strings. A missing field skips only
                                // that param, and a failed download is logged without stopping the
                                // loop.
                                for(int y = 0; y < params.length(); y++) {
                                    try {
                                        data = params.getJSONObject(y);
                                        
                                        picId = data.getString("id");
                                        url = data.getString("icon");
                                        
                                        downloadBannerImage(url, picId);
                                        
                                        
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Logger.error(TAG, "updateBannerImage", "read exdialog's banner's params config ,param is + " + params.opt(y) + " msg is " + e.getMessage());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.error(TAG, "updateBannerImage", "download exdialog's banner fail ,param is " + data.toString() + " msg is " + e.getMessage());
                                    }
                                }
                            }
                            
                        });
                        
                        thread.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "updateBannerImage", "update exdialog's banner fail ,msg is " + e.getMessage()); 
                }
            }
        }
    }
    
    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Compares canonical paths, so an id or extension containing .. that resolves outside EXIT_DIR
     * is rejected. The trailing separator stops a sibling such as exitdialog2 from matching. An
     * IOException counts as outside.
     */
    private static boolean isInExitDir(String path) {
        try {
            String base = new File(EXIT_DIR).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Returns without downloading when url or id is empty, the url fails StringUtils.isUrl, or the
     * path leaves EXIT_DIR. An existing file is kept as it is and never fetched again. Network and
     * file errors propagate to the caller.
     */
    private static synchronized void downloadBannerImage(String url, String picId) throws Exception {
        if(!StringUtils.isNotEmpty(url) || !StringUtils.isNotEmpty(picId) || !StringUtils.isUrl(url)) {
            Logger.log(TAG, "downloadBannerImage", "download params is wrong : url is " + url + " picId is " + picId);
            return;
        }
       
        String path = bannerPath(url, picId);
        if(!isInExitDir(path)) {
            Logger.log(TAG, "downloadBannerImage", "download params is wrong : url is " + url + " picId is " + picId);
            return;
        }
        if(!fileExists(path)) {
            // Creates EXIT_DIR and any missing parents before the .tmp file is opened in it.
            new File(path).getParentFile().mkdirs();

            Logger.log(TAG, "downloadBannerImage", "exdialog's banner image_" + picId + "is not exist, now go to download");
            HttpURLConnection httpURLConnection = (HttpURLConnection)(new URL(url)).openConnection();
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();
                int total = httpURLConnection.getContentLength();
                int writed = 0;
                // 先写入临时文件，下载完整后才改为图片文件名，中断或不完整时不会被当作已下载的图片
                File bannerFile = new File(path + ".tmp");
                FileOutputStream fileOutputStream = new FileOutputStream(bannerFile);
                byte data[] = new byte[1024];    
                int read;
                try {
                    while ((read = inputStream.read(data)) != -1) {    
                        fileOutputStream.write(data, 0, read);    
                        writed += read;
                    } 
                } finally {
                    inputStream.close();  
                    fileOutputStream.close();
                }
                
                // getContentLength is -1 when the server sends no length, so any completed read
                // then passes. A short body leaves only the .tmp file, so the next call finds no
                // final file and downloads again.
                if(writed >= total) {
                    bannerFile.renameTo(new File(path));
                    Logger.log(TAG, "downloadBannerImage", "download exdialog's banner image_" + picId + ",response success, writed success");
                } else {
                    Logger.log(TAG, "downloadBannerImage", "download exdialog's banner image_" + picId + ",response success, but wirted fail");
                }
            } else {
                Logger.error(TAG, "downloadBannerImage", "exdialog's banner image_" + picId + ",response fail, code is " + httpURLConnection.getResponseCode());
            }
            
            httpURLConnection.disconnect();
        } else {
            Logger.log(TAG, "downloadBannerImage", "exdialog's banner image_" + picId + " is exist");
        }
    }
    
    private static String bannerPath(String url, String id) {
        return EXIT_DIR + File.separator + bannerFileName(url, id);
    }
    
    private static String bannerFileName(String url, String id) {
        return StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(id) && url.lastIndexOf(".") != -1 ? String.format(BANNER_IMAGE_FORMAT, id, url.substring(url.lastIndexOf(".") + 1)) : "";
    }
}
