/*
 * Packs the content string of a log entry and two integer codes, logType and contentType, into a
 * JSONObject.
 */
package cn.uc.gamesdk.core.login2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.base.DataProvider;

/**
 * 日志上传
 */
public class LogData implements DataProvider {
    private int logType;
    private String content;
    private int contentType;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null content is dropped by org.json rather than written, so the content key may be
            // absent, and both ints default to 0.
            jsonObject.put("content", content);
            jsonObject.put("logType", logType);
            jsonObject.put("contentType", contentType);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
