/*
 * Sends a periodic heartbeat request for the current session on a daemon timer. start cancels any
 * running timer and schedules sendUserAlive every userAliveInterval seconds, with the first send
 * one full interval after start; stop cancels it. setUserAliveInterval changes only the period
 * used by the next start.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.HeartBeatData;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安全验证计时器：登录成功后按 system.config 的 sendUserAliveInterval（秒）向服务端发送心跳，
 * 告知当前会话的用户在线；会话结束（退出登录、登录态失效、退出SDK）时停止
 */
public class CaptchaManager {
	private static final String TAG = "CaptchaManager";
	private static final String SERVICE_HEARTBEAT = "ucid.user.heartbeat";

	/**
	 * Seconds between heartbeats, 60 until a positive value is set.
	 */
	private static int userAliveInterval = 60;
	private static Timer timer = null;

	/**
	 * @param seconds 心跳间隔（秒），不大于0时不变
	 */
	public static synchronized void setUserAliveInterval(int seconds) {
		if (seconds > 0) {
			userAliveInterval = seconds;
		}
	}

	/**
	 * 开始发送心跳，已在发送时重新计时
	 */
	public static synchronized void start() {
		stop();
		// The long multiply avoids int overflow; for example, 60 becomes 60000 ms.
		long period = userAliveInterval * 1000L;
		timer = new Timer("userAlive", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendUserAlive();
			}
		}, period, period);
	}

	public static synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static void sendUserAlive() {
		String sid = GlobalVars.currentSid;
		// With no session id nothing is sent, but the timer keeps running and checks again on the
		// next tick.
		if (StringUtils.isEmpty(sid)) {
			return;
		}
		HeartBeatData data = new HeartBeatData();
		data.setSid(sid);
		// A blocking call on the timer thread; a failure is only logged, and the next tick tries
		// again.
		SdkResponse response = HttpWorker2.post(SERVICE_HEARTBEAT, data, AppConfig.moduleVersion);
		if (!response.isSuccess()) {
			Logger.warn(TAG, "sendUserAlive", "心跳失败: code=" + response.getCode() + ", " + response.getMessage());
		}
	}
}
