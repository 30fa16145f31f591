/*
 * Groups listener interfaces; SdkCallbackListener lets a module call the game and get its reply.
 */
package cn.uc.gamesdk.iface;

/**
 * 模块与游戏之间的监听器
 */
public interface Listener {
    /** 模块回调游戏：type 为回调类型，返回游戏的处理结果 */
    interface SdkCallbackListener<P, R> {
        R callback(int type, P params);
    }
}
