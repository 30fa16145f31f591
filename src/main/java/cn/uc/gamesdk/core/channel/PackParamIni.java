package cn.uc.gamesdk.core.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.security.Base64Codec;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 打包渠道参数的配置文件（UCGameConfig.ini） 读取类
 */
public class PackParamIni {
	/**
	 * TAG
	 */
	private static final String TAG = "PackParamIni";
	/**
	 * 默认渠道ID
	 */
	private static final String DEFAULT_CHANNEL_ID = "JY_2";
	/**
	 * 打包时渠道字段的key
	 */
	private static final String KEY_CHANNEL_ID = "channelId";
	/**
	 * 打包时的配置文件名
	 */
	private static String CONFIG_FILE_NAME = "UCGameConfig.ini";
	/**
	 * 缓存
	 */
	private static HashMap<String, String> paramCache = null;

	/**
	 * 读取渠道ID：先从SD卡读取，没有则从配置文件读取并保存到SD卡
	 *
	 * @return 渠道ID
	 */
	public static String getChannelId(Context context) {

		//去SD卡读取渠道
		String channelId = ChannelIdSync.readChannelIdFromSd();
		// Empty means no usable SD copy. Fall back to the packaged ini, then to the default, and
		// save the result so the next call reads it from SD.
		if(StringUtils.isEmpty(channelId)){

			channelId = getPackParam(context, KEY_CHANNEL_ID);

			// The default covers an ini without channelId or one that could not be read.
			if (!StringUtils.isNotEmpty(channelId)) {
				channelId = DEFAULT_CHANNEL_ID;	
			}

			//保存渠道到SD卡
			ChannelIdSync.saveChannelId(channelId);

		}
		return channelId;
	}

	/**
	 * 从配置文件读取参数
	 *
	 * @param key 要读取的参数的key
	 * @return 参数的值，不存在则为空字符串
	 */
	private static String getPackParam(Context context, String key) {
		Logger.log(TAG, "getPackParam", String.format("从 %s 文件读取channelId",
				CONFIG_FILE_NAME));
		// The cache is filled only on the first call, with that call's context. A failed or
		// partial read is kept and never retried.
		if (paramCache == null) {
			paramCache = new HashMap<String, String>();
			BufferedReader bufReader = null;
			try {
				InputStreamReader inputReader = new InputStreamReader(context
						.getAssets().open(CONFIG_FILE_NAME));
				bufReader = new BufferedReader(inputReader, 1024);
				String line;

				while ((line = bufReader.readLine()) != null) {
					// Each line is Base64 of encrypted "key=value". The split limit of 2 keeps
					// later '=' in the value: "a=b=c" gives key "a", value "b=c".
					String result = DigestUtil.decrypt(Base64Codec.decode(line));
					String[] pairs = result.split("=", 2);
					// The first line for a key wins; later duplicates are ignored.
					if (2 == pairs.length && !paramCache.containsKey(pairs[0])) {
						paramCache.put(pairs[0], pairs[1]);
					}
				}
			} catch (IOException e) {
				Logger.warn(TAG, "getPackParam", "解析打包渠道参数信息错误");
			} catch (Exception e) {
				Logger.log(TAG, "getPackParam", "resource", "解析打包渠道参数信息错误",
						null, 2, AppConfig.moduleVersion);
			} finally {
				StreamUtils.closeQuietly(bufReader);
			}
		}

		// A missing key returns "", never null.
		return (paramCache.get(key) != null) ? (paramCache.get(key)) : ("");
	}

	/**
	 * 获取打包的所有参数，拥有指定的key前缀
	 * 
	 * @param key 需要匹配的key前缀
	 * @return 匹配该前缀的打包参数列表
	 */
	public static HashMap<String, String> getPackParamsWithKeyPrefix(String key) {
		// No cache here: the asset is read again on every call.
		HashMap<String, String> result = new HashMap<String, String>();
		BufferedReader bufReader = null;
		try {
			AssetManager assetManager = ToastUtil.getContext().getAssets();
			InputStreamReader inputReader = new InputStreamReader(assetManager
					.open(CONFIG_FILE_NAME));
			bufReader = new BufferedReader(inputReader, 1024);
			String line;

			while ((line = bufReader.readLine()) != null) {
				String resultStr = DigestUtil.decrypt(Base64Codec.decode(line));
				String[] pairs = resultStr.split("=", 2);
				if (2 == pairs.length) {
					// The first matching line for a key wins. The duplicate warning fires only for
					// keys already added, which means only keys with the prefix.
					if (!result.containsKey(pairs[0]) && pairs[0].startsWith(key)) {
						result.put(pairs[0], pairs[1]);
					} else if (result.containsKey(pairs[0])) {
						Logger.warn(TAG, "getPackParamsWithKeyPrefix", "打包渠道参数存在相同的参数");
					} else {
						Logger.log(TAG, "getPackParamsWithKeyPrefix", "打包渠道参数不存在扩展参数");
					}
				}
			}
		} catch (IOException e) {
			Logger.warn(TAG, "getPackParamsWithKeyPrefix", "解析打包渠道参数信息错误：" + e.getMessage());
		} catch (Exception e) {
			Logger.log(TAG, "getPackParamsWithKeyPrefix", "resource", "解析打包渠道参数信息错误："
					+ e.getMessage(), null, 2, AppConfig.moduleVersion);
		} finally {
			StreamUtils.closeQuietly(bufReader);
		}
		return result;
	}

	/**
	 * 保存资源文件（assets）中ini的md5值
	 */
	public static void savePackFileMd5() {
		InputStream inputStream = null;
		try {
			inputStream = ToastUtil.getContext().getAssets()
					.open(CONFIG_FILE_NAME);
		} catch (IOException e) {
			Logger.warn(TAG, "savePackFileMd5", "打包渠道文件读取异常：" + e.getMessage());
		}
		// If opening failed, inputStream is still null here; a digest is saved only when one is
		// returned.
		String fileMd5Value = DigestUtil.md5(inputStream);

		if (fileMd5Value != null) {
			SdkPreference.setPackFileMd5(fileMd5Value);
		}
	}

	/**
	 * 标识资源文件改变
	 * @param context 上下文对象
	 * @return true为资源文件有更改
	 */
	public static boolean isPackFileChanged(Context context) {
		String sourceFileMd5 = null;
		try {
			sourceFileMd5 = DigestUtil.md5(context.getAssets().open(
					CONFIG_FILE_NAME));
		} catch (IOException e) {
			e.printStackTrace();
		}

		String targetFileMd5 = SdkPreference.getPackFileMd5();

		// This reports a change when no MD5 is stored, or when the stored one differs from the
		// current digest, including when the asset could not be opened.
		return (!(targetFileMd5 != null && targetFileMd5
				.equals(sourceFileMd5)));
	}

	/**
	 * 获取游戏包名
	 * 
	 * @param context 上下文对象
	 * @return 包名
	 */
	public static String getGamePackageName(Context context) {
		String packageName;
		try {
			packageName = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(TAG, "getPackageName", "获取游戏包名错误");
			// The package name is null when the lookup fails.
			packageName = null;
		}
		return packageName;
	}

	/**
	 * 获取游戏版本号
	 * 
	 * @param context
	 *            上下文对象
	 * @return 版本号
	 */
	public static int getGameVersionCode(Context context) {
		int versionCode;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log(TAG, "getVersionCode", "获取游戏版本号错误");
			// -1 marks a failed version lookup.
			versionCode = -1;
		}
		return versionCode;
	}
}
