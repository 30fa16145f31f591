/*
 * Keeps a copy of the channel ID in a JSON file on the SD card, stored per game, together with an
 * encrypted and Base64-encoded form of the ID and the app install time. saveChannelId writes the
 * file only when its stored values differ from the given ID or the current install time.
 * readChannelIdFromSd returns the stored ID, preferring the decrypted form, and calls
 * saveChannelId to rewrite the file when the plain and decrypted forms disagree. Both methods
 * build the path from GlobalVars.gameParam, so the game parameters must be set before either is
 * called.
 */
package cn.uc.gamesdk.core.channel;

import android.os.Build;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.security.Base64Codec;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道ID同步类
 */
public class ChannelIdSync {
	/**
	 * TAG
	 */
	private final static String TAG = "ChannelIdSync";
	/**
	 * 文件夹名
	 */
	private final static String FOLDER_NAME = "ucgamesdk";
	/**
	 * 配置文件名
	 */
	private final static String FILE_NAME = "config";
	/**
	 * 渠道ID
	 */
	private final static String KEY_CHANNEL_ID = "channelId";
	/**
	 * 渠道加密后的ID
	 */
	private final static String KEY_CHANNEL_ID_ENCRYPT = "channelIdEncrypt";
	/**
	 * 安装时间
	 */
	private final static String KEY_INSTALL_TIME = "installTime";

	/**
	 * 配置文件位置 SD卡的路径：/ucgamesdk/{gameId}/config
	 */
	public static String getConfigFilePath() {
		// The game ID is a path segment, so each game gets its own folder; e.g. a game ID of 123
		// gives <sdcard>/ucgamesdk/123/config.
		return StorageUtil.getSdCardPath() + File.separator + FOLDER_NAME
				+ File.separator + GlobalVars.gameParam.getGameId()
				+ File.separator + FILE_NAME;
	}

	/**
	 * 保存渠道ID到SD卡上 每次调用 都比对是不是一样 一样不需要写入文件
	 */
	public static void saveChannelId(String channelId) {
		if (StorageUtil.isSdCardAvailable()) {
			File file = new File(getConfigFilePath());
			if (!file.exists()) {
				try {
					// The result of mkdirs is not checked; if the folders cannot be made,
					// createNewFile fails or throws and the method returns.
					file.getParentFile().mkdirs();
					if (!file.createNewFile()) {
						Logger.warn(TAG, "saveChannelId", "保存渠道ID到SD卡错误，创建文件失败");
						return;
					}
				} catch (IOException e) {
					Logger.warn(TAG, "saveChannelId", "保存渠道ID到SD卡错误，创建文件失败");
					return;
				}
			}

			// A blank ID stops here, but a missing file has already been created above, so an
			// empty config file can be left behind.
			if (!StringUtils.isBlank(channelId)) {
				try {
					String channelIdEncrypt = Base64Codec
							.encode(DigestUtil.encrypt(channelId));
					long installTime = ToastUtil.getInstallTime();

					/**
					 * 校验SD卡的渠道数据是不是和传入的一样
					 * 如果不一样 以传入的为准 更新SD卡
					 */
					boolean needWrite = true;
					// An empty file skips the comparison and keeps needWrite true, so a freshly
					// created file is always filled.
					String sdContent = FileUtil.readFile(file);
					if (StringUtils.isNotEmpty(sdContent)) {

						//处理SD卡数据
						try {
							JSONObject json = new JSONObject(sdContent);

							String sdChannelIdEncrypt = json.optString(
									KEY_CHANNEL_ID_ENCRYPT, "");
							if (StringUtils.isNotEmpty(sdChannelIdEncrypt)) {
								sdChannelIdEncrypt = DigestUtil
										.decrypt(Base64Codec.decode(sdChannelIdEncrypt));
							}
							boolean encryptedMatches = StringUtils.isEqual(sdChannelIdEncrypt,
									channelId);
							boolean plainMatches = StringUtils.isEqual(
									json.optString(KEY_CHANNEL_ID, ""),
									channelId);
							boolean installTimeMatches = installTime == json.optLong(
									KEY_INSTALL_TIME, -1);

							// All three values must match to skip the write; e.g. a stored
							// installTime of 100 against a current 200 forces a rewrite even when
							// both ID fields equal the given ID. A JSON parse failure also leaves
							// needWrite true, so a damaged file is replaced.
							needWrite = !(encryptedMatches && plainMatches && installTimeMatches);

						} catch (Exception ee) {
							Logger.log(TAG, "saveChannelId",
									"检查SD卡渠道是否一致时Json解析出错");
						}

					}
					if (needWrite) {
						Logger.log(TAG,"saveChannelId",String.format("SD卡的渠道不一致，需要保存渠道ID到 %s ", FILE_NAME));
						JSONObject json = new JSONObject();
						json.put(KEY_INSTALL_TIME, installTime);
						json.put(KEY_CHANNEL_ID, channelId);
						json.put(KEY_CHANNEL_ID_ENCRYPT, channelIdEncrypt);

						// Append is false, so the old content is replaced by the new JSON rather
						// than extended; getBytes uses the platform default charset.
						FileOutputStream writer = new FileOutputStream(file,
								false);
						try {
							writer.write(json.toString().getBytes());
						} finally {
							writer.close();
						}

					}else{
						Logger.log(TAG, "saveChannelId", String.format("SD卡的渠道一致，不需要保存渠道ID到 %s ", FILE_NAME));
					}
				} catch (JSONException e) {
					Logger.log(TAG, "saveChannelIdToSd", "", "JSON数据解析失败", e,
							3, AppConfig.moduleVersion);
				} catch (IOException e) {
					Logger.log(TAG, "saveChannelIdToSd", "", "写入渠道ID到SD卡失败", e,
							3, AppConfig.moduleVersion);
				} catch (Exception e) {
					Logger.log(TAG, "saveChannelIdToSd", "", "同步渠道ID到SD卡失败", e,
							2, AppConfig.moduleVersion);
				}
			} else {
				
				Logger.log(TAG, "saveChannelIdToSd", "渠道参数为空");
				
			}
		} else {
			Logger.warn(TAG, "saveChannelIdToSd", "SD卡不可用");
		}
	}

	/**
	 * 从配置文件读取渠道ID
	 * 
	 * @return 渠道ID
	 */
	public static String readChannelIdFromSd() {
		// Starts empty so that each early exit (no SD card, no file, install time mismatch)
		// returns an empty string.
		String channelId = "";
		String configPath = getConfigFilePath(); // 获取文件路径

		if (StorageUtil.isSdCardAvailable()) { // 判断SD卡是否可用
			if (FileUtil.exists(configPath)) { // 判断保存渠道ID的文件是否存在
				String plainChannelId = "";
				String encryptChannelId = "";
				try {
					File file = new File(configPath);
					String content = FileUtil.readFile(file);
					JSONObject json = new JSONObject(content);
					long installTime = ToastUtil.getInstallTime();
					long fileInstallTime = -1;

					plainChannelId = json.optString(KEY_CHANNEL_ID, "");
					encryptChannelId = json.optString(
							KEY_CHANNEL_ID_ENCRYPT, "");

					// 检查渠道保存时间和当前安装时间是否相等
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						// The install time check only runs on Gingerbread and later; on older
						// versions a file left by an earlier install is still used.
						fileInstallTime = json.optLong(KEY_INSTALL_TIME, -1);
						if (installTime != fileInstallTime) { // 不相等则从资源文件中同步渠道
							Logger.log(TAG, "readChannelId", "安装时间不一致，需要从assets中更新保存渠道ID");
							// Returns the empty ID without re-saving and leaves the stale file
							// unchanged, so the caller must get the channel ID another way.
							return channelId;
						}

						Logger.log(TAG, "readChannelId",
								String.format("从 %s 文件读取渠道ID", FILE_NAME));
					}

					// 没有加密渠道时使用明文渠道
					if (StringUtils.isBlank(encryptChannelId)) {
						channelId = plainChannelId;
					} else {
						// From here encryptChannelId holds the decrypted text, which the re-save
						// check below compares with the plain value.
						encryptChannelId = DigestUtil.decrypt(Base64Codec.decode(encryptChannelId));
						if (StringUtils.isNotEmpty(encryptChannelId)) {
							channelId = encryptChannelId;
						}else{
							channelId = plainChannelId;
						}
					}
				} catch (JSONException e) {
					// Falls back to the plain ID read before the failure, which is still empty if
					// the failure came before the JSON fields were read.
					channelId = plainChannelId;
					Logger.log(TAG, "readChannelIdFromSd", "", "JSON数据解析失败", null,
							UCLogLevel.WARN.ordinal(), AppConfig.moduleVersion);
				} catch (IOException e) {
					channelId = plainChannelId;
					Logger.log(TAG, "readChannelIdFromSd", "", "读取SD卡渠道ID文件失败",
							null, UCLogLevel.WARN.ordinal(), AppConfig.moduleVersion);
				}catch (Exception e) {
					channelId = plainChannelId;
					Logger.log(TAG, "readChannelIdFromSd", "", "读取SD卡渠道ID失败", e,
							UCLogLevel.ERROR.ordinal(), AppConfig.moduleVersion);
				}

				if(StringUtils.isNotEmpty(channelId)){
					Logger.log(TAG,"readChannelIdFromSd",String.format("从SD卡获取 channelId=%s 成功",channelId));
				}
				// 比对普通渠道和解密后的渠道是否一致
				if (StringUtils.isNotEmpty(channelId)
						&& !StringUtils.isEqual(plainChannelId, encryptChannelId)) {
					// Runs when the two stored forms disagree; e.g. a file with only channelId "a"
					// leaves encryptChannelId empty, so saveChannelId("a") adds the encrypted
					// field. If decryption threw, encryptChannelId still holds the encoded text,
					// which also differs and causes a rewrite.
					saveChannelId(channelId);
				}
			} else {
				Logger.log(TAG, "readChannelIdFromSd", String.format("%s 文件不存在", FILE_NAME));
			}
		} else {
			Logger.warn(TAG, "readChannelIdFromSd", "SD卡不可用");
		}
		return channelId;
	}

}
