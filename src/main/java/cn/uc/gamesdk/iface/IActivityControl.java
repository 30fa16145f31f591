package cn.uc.gamesdk.iface;

import android.os.Bundle;

/**
 * SDK 界面所在的 Activity：接收游戏转发的 Activity 回调
 */
public interface IActivityControl {
    void onActivityCallback(Bundle params);
}
