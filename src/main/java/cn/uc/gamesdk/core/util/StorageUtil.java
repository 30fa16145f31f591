/*
 * Groups storage and app helpers: external storage state and path, permission checks, loading
 * asset images as a Bitmap or BitmapDrawable, and ending the game process. init stores the
 * application context, which toBitmapDrawable and exitApp read later. Call init first; otherwise
 * the drawable uses the default density and exitApp skips going home.
 */
package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Process;

import cn.uc.gamesdk.core.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 存储相关工具：SD卡状态和路径、assets中的图片、权限检查、退出游戏
 */
public class StorageUtil {

	private static final String TAG = "StorageUtil";

	/**
	 * 初始化时保存的应用Context，用于生成图片资源
	 */
	private static Context appContext;

	public static void init(Context context) {
		// Keeps the application context rather than the one passed in, so the static field does
		// not hold an Activity.
		appContext = context.getApplicationContext();
	}

	/**
	 * SD卡是否已挂载可读写
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		// Returns the path whether or not storage is mounted; check isSdCardAvailable first when
		// the path must be usable.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean hasPermission(Context context, String permission) {
		// checkCallingOrSelfPermission checks the remote caller when run inside an IPC call, and
		// this app itself otherwise.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 读取assets中的图片，不存在或无法解码时为null
	 */
	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetPath);
			// decodeStream returns null for data it cannot decode, and an IOException from open
			// also ends in null. The finally block closes the stream on every path, and
			// closeQuietly accepts the null left when open fails.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	public static BitmapDrawable loadAssetDrawable(Context context, String assetPath) {
		Bitmap bitmap = loadAssetBitmap(context, assetPath);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 按屏幕密度把图片包装为Drawable（未init时按默认密度）
	 */
	public static BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
		return new BitmapDrawable(appContext == null ? null : appContext.getResources(), bitmap);
	}

	/**
	 * 退出游戏：记下原因，可先回到桌面，再以status结束进程
	 */
	public static void exitApp(String reason, int status, boolean goHome) {
		Logger.log(TAG, "exitApp", "退出游戏 " + reason);
		if (goHome && appContext != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
		System.exit(status);
		Process.killProcess(Process.myPid());
	}
}
