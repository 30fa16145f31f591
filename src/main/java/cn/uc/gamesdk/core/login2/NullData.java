/*
 * toJsonObject returns null rather than a JSONObject, unlike EmptyData, which returns an empty
 * one.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;

/**
 * 空数据，不产生上送数据
 */
public class NullData implements DataProvider {

    @Override
    public JSONObject toJsonObject() {
        return null;
    }

}
