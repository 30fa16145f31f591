/*
 * Holds a package name and an integer version, set through setters and read back through getters,
 * and turns them into a JSONObject with the keys pkgName and pkgVer. A null name is sent as an
 * empty string, and the version is sent as 0 when it was never set.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

/**
 * 检查更新
 */
public class CheckUpdateData implements DataProvider {
    private static final String TAG = "CheckUpdateData";
    private String pkgName;
    /**
     * Stays 0 until setPkgVersion is called, and is written as it is, with no check on its range.
     */
    private int pkgVersion = 0;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (pkgName != null) {
                jsonObj.put("pkgName", pkgName);
            } else {
                jsonObj.put("pkgName", "");
            }
            jsonObj.put("pkgVer", pkgVersion);
        } catch (Exception e) {
            Logger.log(TAG, "toJsonObject", "json", "\u751f\u6210JSON\u5bf9\u8c61\u51fa\u9519", e, 2,
                    AppConfig.moduleVersion);
        }
        return jsonObj;
    }

    public void setPkgVersion(int pkgVersion) {
        this.pkgVersion = pkgVersion;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getPkgVersion() {
        return pkgVersion;
    }
}
