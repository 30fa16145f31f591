package cn.uc.gamesdk.core.base;

import org.json.JSONObject;

/**
 * 请求数据：把业务参数转为 SDK Server 请求中 data 节点的 JSON（返回 null 时不上送 data）
 */
public interface DataProvider {
	JSONObject toJsonObject();
}
