/*
 * Supplies a payload with no keys, returning a new empty JSONObject on each call.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;

public class EmptyData implements DataProvider {// 空数据
    @Override
    public JSONObject toJsonObject() {
        return new JSONObject();
    }
}
