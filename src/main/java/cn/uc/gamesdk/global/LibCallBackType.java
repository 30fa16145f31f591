/*
 * Kinds of request that other modules pass to core as the data of the UniversalCallback held in
 * GlobalVars.libListener.
 */
package cn.uc.gamesdk.global;

/**
 * 其它模块回调 core 模块的类型
 */
public enum LibCallBackType {
    ENTER_SDKUI_LOGIN, CLEAR_WEBVIEW_RAMCACHE, STOP_NOTIFICATION_SHOW, SYNC_UCIDHISTORY_REMOTE
}
