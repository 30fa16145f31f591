/*
 * Clears saved login data when the app's install appears to have changed. A digest of the
 * package's first install time is stored on the first check and regenerated on each later check. A
 * mismatch clears the stored user info and account stores, then saves the new digest. The whole
 * check is skipped when the disableDeviceVerify feature switch is on.
 */
package cn.uc.gamesdk.core.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.data.store.AuthInfoStore;
import cn.uc.gamesdk.global.FeatureSwitch;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.store.AccountStores;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.security.DigestUtil;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 校验保存的verifyCode，不匹配时清除已登录数据
 * 
 */
public class VerifyCodeCtrl {

	private static final String TAG = "VerifyCodeCtrl";
			
	/**
	 * 根据首次安装时间生成verifyCode
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String generateVerifyCode(Context ctx) {
		// Stays empty below API 9 or when the package lookup fails. Callers store only non-empty
		// codes.
		String verifyCode = "";
		int osVersion = android.os.Build.VERSION.SDK_INT;
		PackageManager pm = ctx.getPackageManager();
		
		if (osVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			try {
				long firstInstallTime = pm.getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;	
				verifyCode = DigestUtil.digest("" + firstInstallTime);
			} catch (PackageManager.NameNotFoundException e) {
				Logger.warn(TAG, "generateVerifyCode", "verifyCode 生成错误");
			}
		}
		return verifyCode;
	}
	
	/**
	 * 检查是否需要清空缓存
	 */
	public static void checkDeviceVerify()
	{
		if(FeatureSwitch.isSwitchOn("disableDeviceVerify"))
		{
			return ;
		}
		
		// 获取已保存的Verify参考值
		String verifyRefer = SdkPreference.getVerifyCode();
		if (StringUtils.isNotEmpty(verifyRefer))
		{
			// A reinstall gives a new first install time and so a new digest. That mismatch clears
			// the user info and the UC account, game account, auth info and history stores.
			if (!matchesVerifyCode(verifyRefer))
			{
				// 不匹配，清除已保存的登录数据
				SdkPreference.clearUserInfo();
				
				// 并清除本地存储数据
				AccountStores.ucAccountStore().deleteAll();
				AccountStores.gameAccountStore().deleteAll();
				new AuthInfoStore().deleteAll();
				AccountStores.historyStore().deleteAll();
				
				String newVal = generateVerifyCode(GlobalVars.context);
				if(StringUtils.isNotEmpty(newVal)) {
					SdkPreference.setVerifyCode(newVal);
				}
			}
		}
		else
		{
			// No code has been stored yet, so this run only saves one and clears nothing.
			String newVal = generateVerifyCode(GlobalVars.context);
			if(StringUtils.isNotEmpty(newVal)) {
				SdkPreference.setVerifyCode(newVal);
			}
		}
	}	
	
	/**
	 * 判断verifyRefer是否与本次生成的verifyCode一致
	 */
	private static boolean matchesVerifyCode(String verifyRefer)
	{	
		// 先判断verifyRefer是否为空
		if (StringUtils.isEmpty(verifyRefer))
		{
			return false;
		}
		else
		{
			// 与verifyCode比较
			if (verifyRefer.equals(generateVerifyCode(GlobalVars.context)))
			{
				return true;
			}
		}
		return false;
	}
}
