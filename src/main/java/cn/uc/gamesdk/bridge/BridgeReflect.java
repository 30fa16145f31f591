/*
 * Calls a public method by name through reflection, turning any lookup or invocation failure into
 * a debug log entry and a null result.
 */
package cn.uc.gamesdk.bridge;

import cn.uc.gamesdk.core.log.Logger;

import java.lang.reflect.Method;

/**
 * 反射调用: 用于各系统版本中不一定存在的webview设置方法, 方法不存在时忽略.
 */
public class BridgeReflect {
	private static final String TAG = "BridgeReflect";

	/**
	 * 调用对象的方法
	 *
	 * @return 方法的返回值, 方法不存在或调用失败时为null
	 */
	public static Object invokeMethod(Class<?> clazz, Object target, String name, Class<?>[] paramTypes, Object[] args) {
		try {
			// getMethod finds public methods only, inherited ones included. A void method also
			// returns null, which looks the same as a failure.
			Method method = clazz.getMethod(name, paramTypes);
			return method.invoke(target, args);
		} catch (Exception e) {
			Logger.debug(TAG, "invokeMethod", clazz.getName() + "." + name + " 不可用: " + e);
			return null;
		}
	}
}
