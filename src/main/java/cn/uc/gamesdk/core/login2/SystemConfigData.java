/*
 * Holds one boolean debug flag and writes it under the key debug as the integer 1 or 0.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 系统参数
 */
public class SystemConfigData implements DataProvider {
    private static final String TAG = "SystemConfigData";
    /**
     * 是否debug
     */
    private boolean debug;

    /**
     * The constructor with no arguments sets the flag to false, so it serializes as "debug":0
     * until setDebug(true) is called.
     */
    public SystemConfigData() {
        this(false);
    }

    public SystemConfigData(boolean debug) {
        this.debug = debug;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The boolean is mapped to 1 or 0 rather than put as a JSON boolean.
            if (debug) {
                jsonObject.put("debug", 1);
            } else {
                jsonObject.put("debug", 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "toString", "", e);
        }
        return jsonObject;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
