/*
 * Holds the SDK's shared AES key and its version, and turns strings into versioned ciphertext.
 * fetchKey posts a key request, saveKey writes the returned "version|base64key" text when it
 * differs from the stored file, and loadKey parses that text into the static key and keyVersion
 * fields. encrypt reads those fields and prefixes the plaintext with a 16-character slice of the
 * device UUID digest, optionally followed by a six-digit nonce. It then AES-encrypts the text,
 * Base64-encodes it and prepends the key version. All state is static, and keyFilePath needs
 * GlobalVars.context to be set before the class is first used.
 */
package cn.uc.gamesdk.core.security;

import android.text.TextUtils;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.http.ServerUrls;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.DeviceInfo;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import org.json.JSONObject;

public class KeyManager {

    private static final String logTag = "SecurityCtrl";
    /**
     * Built from GlobalVars.context when the class initialises, so the context must already be set
     * before any member of this class is touched; a file at this path takes precedence over the
     * bundled asset in loadKey.
     */
    public static final String keyFilePath = GlobalVars.context.getFilesDir().getAbsolutePath() + File.separator + "uc_key.txt";
    public static final String assetKeyPath = "ucgamesdk/config/uc_key.txt";
    /**
     * Raw AES key bytes decoded by loadKey; stays null until a key loads, and a failed load leaves
     * the previous value in place.
     */
    public static byte[] key;
    public static byte[] spareKey = null;
    // 密钥版本号
    public static int keyVersion = -1;
    // 随机数生成器
    private static final SecureRandom nonceRandom = new SecureRandom();

    /**
     * 将实体数据通过过密钥转换为密文
     * 
     * @param encryptType
     *            加密方式，1 或 2，其他值返回空串
     * @param data
     *            需要转换的数据
     * @return 加密后的数据
     * @throws Exception
     *             AES加密错误
     */
    public static String encrypt(int encryptType, String data) throws Exception {
        // A null key means nothing has loaded yet; while keyVersion is positive the key is read
        // from storage again on every call, so a key just written by fetchKey is used at once.
        if (key == null || keyVersion > 0) {
            loadKey();
        }
        String uuid = DeviceInfo.getUuid(GlobalVars.context);
        String encryptData = "";
        // Any type other than 1 or 2 falls through and the method returns the empty string.
        switch (encryptType) {
        case 1:
            encryptData = encryptForDevice(data, uuid);
            break;
        case 2:
            encryptData = encryptWithNonce(data, uuid);
            break;
        }
        return encryptData;
    }

    // AES加密数据
    private static byte[] encryptBytes(byte[] data) throws Exception {
        return AesCipher.encrypt(data, key);
    }

    // 不带随机数的加密串
    private static String encryptForDevice(String data, String uuid) throws Exception {
        // Plaintext becomes characters 1 to 16 of the UUID digest, then "||", then the data; the
        // result is "<keyVersion>|<Base64 ciphertext>", e.g. "3|..." for key version 3.
        data = DigestUtil.digest(uuid).substring(1, 17) + "||" + data;
        return keyVersion + "|" + encryptString(data);
    }

    // 带随机数的加密串
    private static String encryptWithNonce(String data, String uuid) throws Exception {
        // nextInt(900000) gives 0 to 899999, so the nonce is always six digits, 100000 to 999999;
        // e.g. a draw of 42 yields "100042".
        String nonce = String.valueOf(100000L + nonceRandom.nextInt(900000));
        // Same layout as encryptForDevice except that the nonce sits between the two single
        // separators.
        data = DigestUtil.digest(uuid).substring(1, 17) + "|" + nonce + "|" + data;
        return keyVersion + "|" + encryptString(data);
    }

    /**
     * 文件写入.
     * 
     * @param filePath
     *            文件路径
     * @param content
     *            需要写入的内容
     */
    private static void writeFile(String filePath, String content) {
        try {
            // An existing file is deleted and recreated, so the content fully replaces it;
            // failures are only logged, and the caller is not told.
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fout = new FileOutputStream(filePath);
            byte[] bytes = content.getBytes("utf-8");
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            Logger.log(logTag, "write", "io", "无法将内容写入到" + filePath + "的文件中", e, 2, AppConfig.moduleVersion);
        }
    }

    /**
     * 获取最新密钥
     */
    public static boolean fetchKey() {
        boolean result = false;
        // Posts an empty JSON object to the system.getSecurityKey method; returns true only when a
        // non-empty securityKey comes back and has been saved and reloaded, while a failed
        // response returns false without logging.
        SdkResponse response = HttpWorker2.postRaw(ServerUrls
                .getHostUrl(), "system.getSecurityKey",
                new JSONObject().toString(), AppConfig.moduleVersion);
        if (response.isSuccess()) {
            JSONObject responseData = response
                    .getData();
            String securityKey = responseData
                    .optString("securityKey");       
            if (!TextUtils.isEmpty(securityKey)) {
                saveKey(securityKey);
                loadKey();
                result = true;
            } else {
                Logger.log(logTag, "getSecurityKey", "unknown", "密钥未下发",
                        null, 2, AppConfig.moduleVersion);
            }
        }
        return result;
    }

    /**
     * 密钥是否改变
     * 
     * @param keyString
     *            密钥
     */
    public static boolean isKeyChanged(String keyString) {
        boolean changed = true;
        // 判断本地密钥是否存在
        File keyFile = new File(keyFilePath);
        if (keyFile.exists()) {
            String oldKey = "";
            try {
                oldKey = FileUtil.readFile(keyFile);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.log(logTag, "isKeyChanged", "io", "读文件错误",
                        e, 3, AppConfig.moduleVersion);
            }
            // If the read failed, oldKey stays empty, so any non-empty key counts as changed; a
            // missing file is always treated as changed.
            changed = !oldKey.equals(keyString);
        }
        return changed;
    }

    /**
     * 保存秘钥.
     * 
     * @param keyString
     *            秘钥字符串
     * @return 始终返回true
     */
    public static boolean saveKey(String keyString) {
        // The write is skipped when the stored text is identical, so the return value says nothing
        // about whether writing succeeded.
        if (isKeyChanged(keyString)) {
            writeFile(keyFilePath, keyString);
        }
        return true;
    }

    /**
     * 读秘钥.
     */
    public static void loadKey() {
        File keyFile = new File(keyFilePath);
        try {
            String keyString = null;
            // The downloaded file wins over the asset; from the asset only the first line is read.
            if (keyFile.exists()) {
                keyString = FileUtil.readFile(keyFile);
            } else {
                InputStream in = GlobalVars.context.getAssets().open(
                        assetKeyPath);
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader,
                        1024);
                keyString = reader.readLine();
            }
            if (keyString != null) {
                // Expected text is "<version>|<Base64 key>"; e.g. "3|QUJD" sets keyVersion to 3
                // and key to the bytes decoded from "QUJD".
                String[] keyArray = keyString.split("\\|");
                keyVersion = Integer.parseInt(keyArray[0]);
                key = Base64Codec.decode(keyArray[1]);
            } else {
                Logger.log(logTag, "loadKey", "io", "assets目录没有uc_key.txt",
                        null, 2, AppConfig.moduleVersion);
            }
        } catch (Base64DecodeException e) {
            // Decode, number and IO errors are only logged, leaving key and keyVersion as they
            // were before the call.
            Logger.log(logTag, "loadKey", "Base64解码错误", "INNER", e, 2,
                    AppConfig.moduleVersion);
        } catch (NumberFormatException e) {
            Logger.log(logTag, "loadKey", "版本号不是数字字符", "INNER", e, 2,
                    AppConfig.moduleVersion);
        } catch (IOException e) {
            Logger.log(logTag, "loadKey", "文件打开错误", "io", e, 2,
                    AppConfig.moduleVersion);
        }
    }

    // AES加密串，并且进行Base64编码
    private static String encryptBytesToBase64(byte[] bt) throws Exception {
        // Uses the static key last set by loadKey.
        byte[] encrypted = encryptBytes(bt);
        return Base64Codec.encode(encrypted);
    }

    // AES加密串，并且进行Base64编码
    private static String encryptString(String str) throws Exception {
        byte[] bt = str.getBytes("utf-8");
        return encryptBytesToBase64(bt);
    }

}
