/*
 * Receives a status code plus typed data whenever the SDK reports back to the game.
 */
package cn.uc.gamesdk;

/**
 * SDK 回调游戏的监听器
 */
public interface UCCallbackListener<T> {
    void callback(int statusCode, T data);
}
