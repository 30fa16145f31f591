/*
 * Writes a paged query made of a sid, page, count and type into a JSONObject. The three ints
 * default to 0 when their setters are not called.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;
import cn.uc.gamesdk.core.log.Logger;

public class ZoneFriendData implements DataProvider {
    private static final String TAG = "UCZoneFriendData";
    private String sid;
    private int page;
    private int count;
    private int type;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("count", count);
            jsonObj.put("page", page);
            // sid has no null check, and a null value makes org.json drop the key, so the result
            // then carries only count, page and type.
            jsonObj.put("sid", sid);
            jsonObj.put("type", type);
        } catch (Exception e) {
            Logger.error(TAG, "toJsonObject", "", e);
        }
        return jsonObj;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }
}
