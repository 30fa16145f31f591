/*
 * Loads the floating button configuration, trying the current resource project first and falling
 * back to the app's assets, then parses the text as JSON. Any read or parse failure is logged and
 * the defaults are used instead. The stream is closed in every case.
 */
package cn.uc.gamesdk.core.pay.config;

import android.app.Activity;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.floater.entity.FloaterConfig;
import cn.uc.gamesdk.core.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取悬浮按钮配置 floater.json：优先取当前资源项目中的文件，没有时取 assets 中的默认文件；都读不到时使用默认值
 */
public class ConfigLoader {
	private static final String TAG = "ConfigLoader";
	private static final String REX_PATH = "conf/floater.json";
	private static final String ASSET_PATH = "ucgamesdk/config/floater.json";

	public FloaterConfig load(Activity activity) {
		// Starts as an empty object, so a failed read still yields a FloaterConfig built entirely
		// from defaults.
		JSONObject json = new JSONObject();
		InputStream in = null;
		try {
			// The nested try exists only for the fallback. If the asset also cannot be opened, its
			// IOException reaches the outer catch and in stays null, so the finally block has
			// nothing to close.
			try {
				in = RexConfCtrl.getFileInCurrentRexProj(REX_PATH);
			} catch (IOException e) {
				in = activity.getAssets().open(ASSET_PATH);
			}
			json = new JSONObject(StreamUtils.readString(in));
		} catch (IOException e) {
			Logger.warn(TAG, "load", "读取悬浮按钮配置失败，使用默认配置", e);
		} catch (JSONException e) {
			Logger.warn(TAG, "load", "悬浮按钮配置不是合法的json，使用默认配置", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.warn(TAG, "load", "关闭文件流时出现异常");
				}
			}
		}
		return new FloaterConfig(json);
	}
}
