/*
 * Base for module dispatchers. register stores the caller's context, the listener that calls back
 * into the game, and the map from commands to other modules' dispatchers. Subclasses implement
 * invoke and look up other modules through getDispatcher.
 */
package cn.uc.gamesdk.iface;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * 分发器基类：保存游戏的上下文、游戏回调和其它模块的分发器
 */
public abstract class Dispatcher implements IDispatcher {
    protected Context context;
    protected SdkCallbackListener<Bundle, Bundle> sdkCallbackListener;
    protected HashMap<Commands, IDispatcher> otherDispatcherList = new HashMap<>();

    @Override
    public void register(Context context, String gameClassName,
                         SdkCallbackListener<Bundle, Bundle> callbackListener,
                         HashMap<Commands, IDispatcher> otherDispatcherList) {
        this.context = context;
        this.sdkCallbackListener = callbackListener;
        // A null map keeps the empty default, so getDispatcher then returns null instead of
        // throwing. A non-null map is kept by reference, not copied, so later changes by the
        // caller show up here.
        if (otherDispatcherList != null) {
            this.otherDispatcherList = otherDispatcherList;
        }
    }

    public SdkCallbackListener<Bundle, Bundle> getSdkCallbackListener() {
        return sdkCallbackListener;
    }

    /** 其它模块中处理该指令的分发器 */
    public IDispatcher getDispatcher(Commands command) {
        // Returns null for a command that no module registered.
        return otherDispatcherList.get(command);
    }
}
