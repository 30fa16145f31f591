/*
 * Plain data holder mapping an event code to a resource node code plus an extension. The event
 * code can be set but has no getter.
 */
package cn.uc.gamesdk.core.download;

/**
 * 客户端API入口：事件代码对应的资源节点代码，及拼在节点入口后的扩展部分（如 #hash 或查询串）
 */
public class ClientApiNode {
	private String eventCode;
	private String nodeCode;
	private String extension;

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
