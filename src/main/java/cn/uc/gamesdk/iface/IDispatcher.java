/*
 * Contract for a module's dispatcher. register must run first to hand over the context, the game
 * callback and the other modules' dispatchers; invoke then runs commands and returns a Bundle
 * result.
 */
package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * 模块分发器：游戏和其它模块通过它调用本模块的指令
 */
public interface IDispatcher {
    void register(Context context, String gameClassName,
                  SdkCallbackListener<Bundle, Bundle> callbackListener,
                  HashMap<Commands, IDispatcher> otherDispatcherList);

    Bundle invoke(Commands command, Bundle params, Activity activity,
                  UCCallbackListener<?> callbackListener);
}
