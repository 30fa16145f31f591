package cn.uc.gamesdk.core.http;

/**
 * 更新频率监听：服务端应答中带有 updateFreq 时通知
 */
public interface UpdateListener {
	/**
	 * Called from the SdkResponse constructor on the parsing thread, with a frequency of 0 or
	 * more.
	 */
	void onUpdateFrequency(int frequency);
}
