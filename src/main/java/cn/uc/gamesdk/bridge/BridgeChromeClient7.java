/*
 * Extends BridgeChromeClient only to send each page console message to the debug log as
 * "source:line message"; prompt handling is inherited unchanged.
 */
package cn.uc.gamesdk.bridge;

import cn.uc.gamesdk.core.log.Logger;

/**
 * Android 2.1(API 7)起的chrome client: 页面的console输出记入日志(更早的版本由 Console 接口承担).
 */
public class BridgeChromeClient7 extends BridgeChromeClient {
	private static final String TAG = "BridgeChromeClient7";

	public BridgeChromeClient7(WebBridge bridge) {
		super(bridge);
	}

	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Logger.debug(TAG, "onConsoleMessage", sourceID + ":" + lineNumber + " " + message);
	}
}
