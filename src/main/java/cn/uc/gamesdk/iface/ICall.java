/*
 * Handles one command with its params, the current Activity and the game's listener, and returns a
 * result Bundle.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

/**
 * 指令解析器：CoreDispatcher 按指令创建并调用
 */
public interface ICall {
    Bundle call(Commands cmd, Bundle params, Activity act, UCCallbackListener<?> listener);
}
