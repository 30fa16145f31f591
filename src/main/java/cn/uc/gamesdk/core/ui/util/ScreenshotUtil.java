/*
 * Captures an activity's window as a bitmap, saves bitmaps as image files held under a size cap,
 * and registers saved files with the MediaStore. captureScreen renders the decor view through its
 * drawing cache and crops off the status bar; saveBitmap encodes in memory, lowers quality over
 * several passes while too large, and writes only a result that fits. insertImageToMediaStore acts
 * only on an existing file, so it follows a successful save.
 */
package cn.uc.gamesdk.core.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.View;

import cn.uc.gamesdk.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 此类用于截取当前的Activity的方法
 * 
 */
public class ScreenshotUtil
{
    /**
     * log标识
     */
    private static final String TAG = "ScreenshotUtil";

    /**
     * framebuffer设备路径
     */
    private static final String FRAMEBUFFER_PATH = "/dev/graphics/fb0";

    /**
     * 最多压缩次数
     */
    private static final int MAX_COMPRESS_ATTEMPTS = 5;

    /**
     * 图片文件最大大小阈值 500 *1024
     */
    private static final int MAX_FILE_SIZE = 500 * 1024;


    /**
     * 截取当前的Activity
     * 
     * @param activity
     * @return 去掉状态栏后的截图
     */
    public static Bitmap captureScreen(Activity activity)
    {
        View v = activity.getWindow().getDecorView();
        // Enabling and building the drawing cache makes getDrawingCache return the current
        // rendering of the whole window, status bar area included.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();

        // 获取状态栏高度
        Rect frame = new Rect();
        v.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height, e.g. 50 when
        // content starts 50 pixels down.
        int statusBarHeight = frame.top;

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Width and height are clamped to the cache bitmap so createBitmap stays inside it; e.g. a
        // 1920 display height over an 1800-high cache uses 1800.
        if (height > bmp.getHeight())
        {
            height = bmp.getHeight();
        }
        if (width > bmp.getWidth())
        {
            width = bmp.getWidth();
        }
        // The crop starts at statusBarHeight and keeps height minus that many rows, so 1800 high
        // with a 50 bar yields 1750 rows.
        Bitmap bitmap = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);
        v.destroyDrawingCache();
        if (bmp.isRecycled() == false)
        {
            bmp.recycle();
            System.gc();
        }

        return bitmap;
    }


    /**
     * Get a inputstream for reading framebuffers
     * 
     * @return An inputstream to read framebuffer
     * @throws FileNotFoundException
     */
    public static InputStream openFramebuffer() throws FileNotFoundException
    {
        File framebufferFile = new File(FRAMEBUFFER_PATH);
        // The caller owns the stream and must close it; a device that cannot be opened surfaces as
        // FileNotFoundException.
        InputStream inputStream = new FileInputStream(framebufferFile);

        return inputStream;
    }


    /**
     * 向MediaStore插入的方法。
     * 
     * @param activity
     * @param fileName
     * @param date
     * @param format
     */
    public static void insertImageToMediaStore(Activity activity, String fileName, long date, Bitmap.CompressFormat format)
    {
        File mFile = new File(fileName);
        // A missing file is skipped with no row inserted.
        if (mFile.exists())
        {
            ContentResolver resolver = activity.getContentResolver();

            ContentValues values = new ContentValues(7);
            values.put(Images.Media.DISPLAY_NAME, mFile.getName());
            values.put(Images.Media.TITLE, mFile.getName());
            values.put(Images.Media.DATE_TAKEN, date);
            values.put(Images.ImageColumns.ORIENTATION, 0);
            values.put(Images.Media.DATA, fileName);
            values.put(Images.Media.SIZE, mFile.length());
            // The MIME type comes from the format name, e.g. PNG gives image/png and JPEG gives
            // image/jpeg.
            values.put(Images.Media.MIME_TYPE, "image/" + format.toString().toLowerCase());

            resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        }

    }


    /**
     * 保存bitmap对象图片到指定路径下，超过大小阈值时循环降低质量压缩。
     * 
     * @param bitmap
     *            保存图片
     * @param path
     *            路径
     * @param format
     *            保存的格式
     * @return boolean 是否已写入文件
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format)
    {
        File saveFile = new File(path);
        boolean compressResult = false;
        int fileSize = 0;
        int compressAttempts = 0;
        // Quality is a float so proportional estimates keep fractions between passes; it is
        // truncated to int only when passed to compress.
        float quality = 85f;
        try
        {
            // 首先创建文件夹
            saveFile.getParentFile().mkdirs();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 先以85的质量压缩
            compressResult = bitmap.compress(format, (int) quality, baos);
            // A failed first encoding sets the size to 0, which skips the loop and, with
            // compressResult false, writes nothing.
            fileSize = compressResult ? baos.toByteArray().length : 0;
            Logger.debug(TAG, "saveFile", "截图文件大小为 " + (fileSize / 1024) + " k");
            // 如果压缩后，不符合阈值，采用循环压缩
            if (fileSize > MAX_FILE_SIZE)
            {
                Logger.debug(TAG, "saveFile", "文件大小超出最大值 500k ,需要进行压缩");
                // Each pass estimates the quality that would scale the size to the cap: at 819200
                // bytes and quality 85 the estimate is 512000*85/819200 = 53.125, more than 5
                // lower, so it is used; at 532480 bytes the estimate 81.7 is under 5 lower, so
                // quality drops to 80. The loop stops after five passes, a failed encode, or a
                // fitting size.
                do
                {
                    // 计算quality质量
                    float nextQuality = MAX_FILE_SIZE * quality / fileSize;
                    // 按比例估算的质量比当前低5以上或当前质量不足5时直接采用估算值，否则降低5
                    quality = ((quality - nextQuality) >= 5) ? nextQuality : ((quality - 5 >= 0) ? quality - 5 : nextQuality);
                    // Resetting discards the previous pass's bytes so the buffer holds only the
                    // newest encoding.
                    baos.reset();
                    compressResult = bitmap.compress(format, (int) quality, baos);
                    ++compressAttempts;
                    fileSize = baos.toByteArray().length;
                    Logger.debug(TAG, "saveFile", "压缩第" + compressAttempts + " 次, quality为 " + quality + " ,文件大小为 " + (fileSize / 1024)
                            + " k");

                } while (compressResult && compressAttempts < MAX_COMPRESS_ATTEMPTS && fileSize > MAX_FILE_SIZE);
                // 反馈结果
                if (compressResult)
                {
                    // Still exceeding the cap after the last pass counts as failure, so nothing is
                    // written.
                    if (fileSize > MAX_FILE_SIZE)
                    {
                        compressResult = false;
                        Logger.debug(TAG, "saveFile", "压缩 " + compressAttempts + " 次后的文件大小仍超过限制, 大小为 " + (fileSize / 1024) + " k");
                    }
                    else
                    {
                        Logger.debug(TAG, "saveFile", "压缩 " + compressAttempts + " 次后成功，大小为 " + (fileSize / 1024) + " k");
                    }
                }
                else
                {
                    Logger.debug(TAG, "saveFile", "压缩文件过程中出错");
                }
            }
            // 写入
            if (compressResult)
            {
                Logger.debug(TAG, "saveFile", "开始写文件,大小为" + (fileSize / 1024) + " k");
                // The file receives exactly the bytes measured in the last pass; a write error is
                // caught below and makes the method return false.
                FileOutputStream fos = new FileOutputStream(saveFile);
                try
                {
                    baos.writeTo(fos);
                }
                finally
                {
                    fos.close();
                }
                baos.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            compressResult = false;
            Logger.error(TAG, "saveFile", "保存文件失败，错误信息：" + e.getMessage());
        }
        // The input bitmap is recycled whether saving succeeded or not, so callers must not draw
        // it afterwards.
        if (bitmap.isRecycled() == false)
        {
            bitmap.recycle();
            System.gc();
        }
        return compressResult;
    }


    /**
     * 获取外部存储卡的路径
     * 
     * @return 未挂载时返回null
     */
    public static String getExternalStoragePath()
    {
        String sdDir = null;
        // Only MEDIA_MOUNTED counts; read-only or absent storage returns null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            sdDir = Environment.getExternalStorageDirectory().toString();
        }
        return sdDir;
    }
}
