/*
 * Immutable value for one tip notification. All four fields are set once in the constructor and
 * only read afterwards, so an instance can be handed between threads without copying.
 */
package cn.uc.gamesdk.core.model;

/**
 * 一条 tips（顶部通知）：编号、统计码、类型（1 为不可取消的系统 tips）和点击后打开的地址
 */
public class TipData {
	private final String id;
	private final String code;
	private final int type;
	private final String contentUrl;

	public TipData(String id, String code, int type, String contentUrl) {
		this.id = id;
		this.code = code;
		this.type = type;
		this.contentUrl = contentUrl;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
