/*
 * Base class for config parsers. Subclasses return their parsed config from parseConfig and use
 * openConfig to get a stream, from the current resource project or, if that fails, from assets.
 * The caller owns the returned stream and must close it.
 */
package cn.uc.gamesdk.core.pay.config;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 配置文件解析基类：配置优先取当前资源项目（资源更新后）中的文件，没有时取 assets 中的默认文件
 */
public abstract class ConfigParser {
	private static final String TAG = "ConfigParser";

	public abstract JSONArray parseConfig();

	/**
	 * @param rexPath 资源项目中的相对路径
	 * @param assetPath assets 中的路径
	 */
	protected InputStream openConfig(String rexPath, String assetPath) throws IOException {
		try {
			return RexConfCtrl.getFileInCurrentRexProj(rexPath);
		} catch (IOException e) {
			Logger.debug(TAG, "openConfig", "资源项目中没有 " + rexPath + "，使用 " + assetPath);
			// An IOException from this asset fallback goes back to the caller, because only the
			// first attempt is caught.
			return ToastUtil.openAsset(assetPath);
		}
	}
}
