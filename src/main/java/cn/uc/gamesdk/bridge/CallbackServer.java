package cn.uc.gamesdk.bridge;

import java.util.LinkedList;

/**
 * 回调js队列: 服务的异步结果及其他要在页面执行的js先排入队列, 页面脚本轮询取走执行
 * (BridgeChromeClient 的 "bridge_poll:" 提示).
 */
public class CallbackServer {

	/**
	 * FIFO guarded by this object's monitor, because ServiceManager adds from background threads
	 * while the prompt handler removes.
	 */
	private final LinkedList<String> javascript = new LinkedList<String>();

	/**
	 * 排入一段要在页面执行的js
	 */
	public synchronized void sendJavascript(String statement) {
		javascript.add(statement);
	}

	/**
	 * 取走队首的js, 队列为空时返回null
	 */
	public synchronized String getJavascript() {
		return javascript.poll();
	}
}
