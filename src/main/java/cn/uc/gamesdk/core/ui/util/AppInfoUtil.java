/*
 * Checks through the PackageManager whether an app with the given package name is present, logging
 * the result; a null or empty name returns false before the context is touched.
 */
package cn.uc.gamesdk.core.ui.util;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.uc.gamesdk.core.log.Logger;

/**
 * 第三方应用信息获取工具
 */
public class AppInfoUtil
{
    private static String TAG = "AppInfoUtil";

    /**
     * 判断指定包名的应用程序是否已经安装
     * 
     * @param context
     * @param packageName
     * @return 包名为空时返回false
     */
    public static boolean isApkInstalled(Context context, String packageName)
    {

        boolean bInstalled = false;
        if (packageName == null || "".equals(packageName))
            return false;
        try
        {
            // The returned info is unused; only whether NameNotFoundException is thrown matters.
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            bInstalled = true;
            Logger.debug(TAG, "checkApkExist", "己安装:" + packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            bInstalled = false;
            Logger.debug(TAG, "checkApkExist", "未安装:" + packageName);
        }
        return bInstalled;
    }
}
