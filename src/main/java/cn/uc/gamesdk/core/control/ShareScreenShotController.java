/*
 * Reads a saved screenshot file into memory, Base64-encodes it along with name, type and size
 * metadata, and posts it as a signed request to the forum upload URL. share fills in the
 * ScreenshotInfo, calls uploadToBbsServer, and passes the response to the listener with code -2.
 * Failures before the upload are logged and return without calling the listener. Both steps block,
 * and ScreenshotController calls share from a worker thread.
 */
package cn.uc.gamesdk.core.control;

import android.graphics.Bitmap;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.ForumUrls;
import cn.uc.gamesdk.core.http.HttpResponse2;
import cn.uc.gamesdk.core.http.HttpWorker;
import cn.uc.gamesdk.core.http.SignedRequestParams;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.ScreenshotInfo;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.Base64Codec;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 分享截图
 */
public class ShareScreenShotController {
    private static final String TAG = "ShareScreenShotCtrl"; // 日志输出TAG
    private static final String FILE_PREFIX = "ucsdkscreenshot"; // 文件命名前缀
    private static final String MIME_PREFIX = "image"; // 上传截图类型前缀

    /**
     * 上传截图到BBS服务器
     *
     * @param fileInfo 文件内容描述
     * @return httpResp 返回对象
     */
    private static HttpResponse2 uploadToBbsServer(ScreenshotInfo fileInfo) {
        // Stays null if building the request throws, so the listener can receive a null response.
        HttpResponse2 httpResp = null;

        if (fileInfo != null) {
            try {
                // 签名参数 json
                JSONObject signParams = new JSONObject();
                signParams.put("ucid", GlobalVars.ucid);
                signParams.put("gameid", GlobalVars.gameParam.getGameId());
                signParams.put("filename", fileInfo.getFileName());
                signParams.put("filedesc", fileInfo.getFileDesc());
                signParams.put("filetype", fileInfo.getFileType());
                signParams.put("filesize", fileInfo.getFileSize());

                // json串复制，不含文件数据
                JSONObject signJsonCopy = new JSONObject(signParams.toString());
                signParams.put("filedata", fileInfo.getFileData());

                // 签名参数构建
                SignedRequestParams signedParams = new SignedRequestParams("forum.sdkclient", signParams, signJsonCopy);
                if (signedParams != null) {
                    httpResp = HttpWorker.post(ForumUrls.getUploadImageUrl(), signedParams.toString());
                } else {
                    Logger.log(TAG, "ShareToBBSServer", "\u8bf7\u6c42\u53c2\u6570\u4e3a\u7a7a");
                }
            } catch (Exception e) {
                Logger.log(TAG, "ShareToBBSServer", "json", "\u7ec4\u88c5 fileInfo json\u5931\u8d25", e, 2, AppConfig.moduleVersion);
            }
        } else {
            Logger.log(TAG, "ShareToBBSServer", "\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a \uff1afileInfo is " + fileInfo.toString());
        }

        return httpResp;
    }

    /**
     * 分享、转码，一次性上传文件。
     *
     * @param fileInfo 文件内容描述
     * @param listener 调用者回调
     */
    public static void share(ScreenshotInfo fileInfo, UniversalCallback<HttpResponse2> listener) {
        if (fileInfo != null) {
            Bitmap.CompressFormat fileType = fileInfo.getFormat();
            String filePath = fileInfo.getPath();

            // An empty format name or an empty path ends the share without calling the listener.
            if (!StringUtils.isNotEmpty(fileType.toString())
                    || !StringUtils.isNotEmpty(filePath)) {
                Logger.log(TAG, "Share", " \u8981\u5206\u4eab\u7684\u6587\u4ef6\u7c7b\u578b\u6216\u8def\u5f84\u4e3a\u7a7a fileType is " + fileType + " filePath is " + filePath);
                return;
            }
            File file = new File(filePath);
            if (file.exists()) {
                // The size is cast to int, and the whole file is read into one array with a single
                // read call.
                int fileSize = (int) file.length();
                byte[] fileBytes = new byte[fileSize];
                BufferedInputStream bis = null;
                // Stays -1 when opening or reading fails, so the size check below rejects the
                // file.
                int offSet = -1;
                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    offSet = bis.read(fileBytes, 0, fileBytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.log(TAG, "Share", "\u8bfb\u53d6\u6587\u4ef6" + filePath + " \u5931\u8d25");
                } finally {
                    StreamUtils.closeQuietly(bis);
                }

                // The single read must fill the whole buffer; a short read is treated as a failure
                // and nothing is uploaded.
                if (offSet == fileSize && fileBytes != null) {
                    Logger.log(TAG, "Share", "\u8981\u5206\u4eab\u7684\u6587\u4ef6\u5927\u5c0f\u4e3a " + fileBytes.length / 1024 + " k");

                    // For example, prefix + current millis + ".jpeg" with the JPEG format.
                    String fileName = FILE_PREFIX + System.currentTimeMillis() + "." + fileType.toString().toLowerCase();
                    fileInfo.setFileName(fileName);
                    // A null or empty description is normalized to "" before signing.
                    String fileDesc = StringUtils.isEmpty(fileInfo.getFileDesc()) ? "" : fileInfo.getFileDesc();
                    fileInfo.setFileDesc(fileDesc);
                    fileInfo.setFileSize(fileBytes.length);
                    // For the JPEG format this gives "image/jpeg".
                    String fileTypeName = MIME_PREFIX + "/" + fileType.toString().toLowerCase();
                    fileInfo.setFileType(fileTypeName);
                    fileInfo.setFileData(Base64Codec.encode(fileBytes));

                    HttpResponse2 result = uploadToBbsServer(fileInfo);
                    if (listener != null) {
                        // The listener is called with -2 even when the upload returned null.
                        listener.callback(-2, result);
                    }
                } else {
                    Logger.log(TAG, "Share", "\u8bfb\u53d6\u6587\u4ef6\u6210\u5b57\u8282\u6d41 fileBytes \u65f6 \u5931\u8d25");
                }
            } else {
                Logger.log(TAG, "Share", " \u8981\u5206\u4eab\u7684\u6587\u4ef6 " + filePath + " \u4e0d\u5b58\u5728");
            }
        } else {
            Logger.log(TAG, "Share", "\u6587\u4ef6\u4fe1\u606f\u4f53 fileInfo \u4e3a\u7a7a");
        }
    }
}
