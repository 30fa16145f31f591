/*
 * Small helpers built on GlobalVars.context: a short toast shown through the main handler, the
 * install time, opening an asset, and launching the system package installer.
 */
package cn.uc.gamesdk.core.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.uc.gamesdk.global.GlobalVars;

import java.io.IOException;
import java.io.InputStream;

/**
 * 提示与应用环境工具：在主线程弹出Toast，取SDK上下文、安装时间，打开assets文件，安装apk
 */
public class ToastUtil {

	/**
	 * 在主线程弹出短提示
	 */
	public static void show(final String msg) {
		// Posting lets callers on background threads show a toast, because a Toast must be created
		// on a thread that has a looper.
		GlobalVars.globalHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(GlobalVars.context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static Context getContext() {
		return GlobalVars.context;
	}

	/**
	 * 游戏的安装时间（毫秒），取不到时为 -1
	 */
	public static long getInstallTime() {
		try {
			return GlobalVars.context.getPackageManager().getPackageInfo(
					GlobalVars.context.getPackageName(), 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 打开assets下的文件
	 */
	public static InputStream openAsset(String path) throws IOException {
		return GlobalVars.context.getAssets().open(path);
	}

	/**
	 * 调起系统安装界面安装下载好的apk
	 *
	 * @param path apk的uri（如 file:///...）
	 */
	public static void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), "application/vnd.android.package-archive");
		// NEW_TASK is required when an activity is started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalVars.context.startActivity(intent);
	}
}
