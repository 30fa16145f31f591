/*
 * Holds two kinds of feature flags. Per-game instance flags for pay history and user switching
 * default to on and travel inside GameParamInfo. A process-wide static key map is filled from
 * system configuration.
 */
package cn.uc.gamesdk.global;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能开关：游戏初始化时给出的开关，以及系统配置下发的开关（key -> 是否打开）
 */
public class FeatureSwitch implements Serializable {
    /**
     * Static, so every instance shares it and it is not part of the serialized state. All access
     * goes through the synchronized methods.
     */
    private static final Map<String, Boolean> switches = new HashMap<>();

    private boolean enablePayHistory = true;
    private boolean enableUserChange = true;

    /** 系统配置下发的开关 */
    public static synchronized void set(String key, boolean on) {
        switches.put(key, on);
    }

    public static synchronized boolean isSwitchOn(String key) {
        Boolean on = switches.get(key);
        // Keys never set count as off.
        return on != null && on;
    }

    public boolean isEnablePayHistory() {
        return enablePayHistory;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }

    public boolean isEnableUserChange() {
        return enableUserChange;
    }

    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }
}
