/*
 * Maps page types to controller classes and keeps at most one controller per class, built for one
 * Activity. getController reuses the cached controller while the Activity stays the same;
 * otherwise it dismisses the old one and builds a new one, then switches the controller to the
 * requested page. reset dismisses and clears every cached controller. All access to the cache goes
 * through the class lock.
 */
package cn.uc.gamesdk.core.ui.widget.login;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login.layout.ChangePasswordPage;
import cn.uc.gamesdk.core.login.layout.LoginLayoutCtrl;
import cn.uc.gamesdk.core.login.layout.PhoneLoginCtrl;
import cn.uc.gamesdk.core.login.layout.RegisterLayoutCtrl;
import cn.uc.gamesdk.core.ui.widget.base.BaseLoginCtrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录控件的界面控制器管理：按页面类型取得（并缓存）对应的控制器。
 * 页面类型：1 手机号输入、2 短信验证码、3 手机号历史、4 注册、5 注册成功、6 UC号登录、7 修改密码
 */
public class LayoutManager {

	private static final String TAG = "LayoutManager";

	/** 按控制器类别缓存的控制器 */
	private static final Map<Class<?>, BaseLoginCtrl> controllers = new HashMap<Class<?>, BaseLoginCtrl>();

	/**
	 * 取得显示某类型页面的控制器，并把该页面设为其当前页面
	 * @param activity 显示界面的 Activity
	 * @param pageType 页面类型
	 * @return 控制器，页面类型未知时返回 null
	 */
	public static synchronized BaseLoginCtrl getController(Activity activity, int pageType) {
		Class<?> kind = controllerClass(pageType);
		if (kind == null) {
			Logger.debug(TAG, "getController", "未知的页面类型：" + pageType);
			return null;
		}
		BaseLoginCtrl ctrl = controllers.get(kind);
		// The Activity is compared by identity. A new Activity instance gets a new controller, and
		// the old controller's dialog, tied to the previous Activity, is dismissed first.
		if (ctrl == null || ctrl.getActivity() != activity) {
			if (ctrl != null) {
				ctrl.dismiss();
			}
			ctrl = newController(kind, activity);
			controllers.put(kind, ctrl);
		}
		// loadPage keeps the current page if it already has this type. For example, asking for
		// type 2 while the phone controller shows type 2 reuses that page.
		return ctrl.loadPage(pageType);
	}

	/**
	 * 取得 UC号登录界面的控制器
	 */
	public static LoginLayoutCtrl getLoginLayout(Context context) {
		// The context must be an Activity for the cast, and type 6 always maps to LoginLayoutCtrl,
		// so the second cast holds.
		return (LoginLayoutCtrl) getController((Activity) context, 6);
	}

	/**
	 * 关闭所有界面并释放控制器
	 */
	public static synchronized void reset() {
		for (BaseLoginCtrl ctrl : controllers.values()) {
			ctrl.dismiss();
			ctrl.close();
		}
		controllers.clear();
	}

	/**
	 * Types 1 to 3 share one controller, as do types 4 and 5, so moving between them keeps one
	 * dialog and one page list.
	 */
	private static Class<?> controllerClass(int pageType) {
		switch (pageType) {
		case 1:
		case 2:
		case 3:
			return PhoneLoginCtrl.class;
		case 4:
		case 5:
			return RegisterLayoutCtrl.class;
		case 6:
			return LoginLayoutCtrl.class;
		case 7:
			return ChangePasswordPage.class;
		default:
			return null;
		}
	}

	private static BaseLoginCtrl newController(Class<?> kind, Activity activity) {
		if (kind == PhoneLoginCtrl.class) {
			return new PhoneLoginCtrl(activity);
		} else if (kind == RegisterLayoutCtrl.class) {
			return new RegisterLayoutCtrl(activity);
		} else if (kind == LoginLayoutCtrl.class) {
			return new LoginLayoutCtrl(activity);
		}
		// Any class not matched above is ChangePasswordPage, the only other value controllerClass
		// can return.
		return new ChangePasswordPage(activity);
	}
}
