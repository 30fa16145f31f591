/*
 * Polls the server for tips and shows them one at a time in a single reused NotificationView. Each
 * public method only posts a runnable to GlobalVars.globalHandler, which keeps all state on the
 * main thread. start schedules the first query, and each query result replaces the pending queue
 * and schedules the next query. showNext pops the queue when nothing is showing and display is not
 * paused, and retries on a timer while items remain. release bumps generation so that late
 * responses are dropped.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.http.HttpWorker2;
import cn.uc.gamesdk.core.http.ResponseCallback;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.login2.QueryNotificationsData;
import cn.uc.gamesdk.core.model.TipData;
import cn.uc.gamesdk.core.tip.NotificationView;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 顶部通知（tips）：登录后 start()，进入游戏 GlobalVars.firstTipsDispalyDelay 秒后首次向服务端查询（system.tips.get，
 * 应答 data.tips 为 [{id, code, type, content, contentUrl}]），之后每 getTipsInfoDelay 秒查询一次；
 * 查到的 tips 逐条以 NotificationView 显示，上一条关闭后，每 tipsShowInterval 秒检查一次并显示下一条。
 * 用户关闭的 tips（类型 1 的系统 tips 除外）不再显示；点开 tips 的页面期间暂停显示，页面关闭后继续。
 * 状态只在主线程读写
 */
public class NotificationController {
	private static final String TAG = "NotificationController";

	/** 查询 tips 的服务名 */
	public static final String SERVICE = "system.tips.get";

	/** 一条待显示的 tips 及其文字 */
	private static class Tip {
		final TipData data;
		final String content;

		Tip(TipData data, String content) {
			this.data = data;
			this.content = content;
		}
	}

	/**
	 * True between start and release; query results and showNext do nothing while it is false.
	 */
	private static boolean running = false;
	/**
	 * Set while a tip's page is open; apart from release, only close clears it.
	 */
	private static boolean paused = false;
	/** 每次 release 加一，忽略之前发出的查询的结果 */
	private static int generation = 0;
	/**
	 * Pending tips, replaced wholesale by each successful query.
	 */
	private static final LinkedList<Tip> queue = new LinkedList<Tip>();
	/**
	 * Ids the user dismissed, kept until release so they stay hidden across later queries.
	 */
	private static final Set<String> cancelledIds = new HashSet<String>();
	private static NotificationView view = null;
	/**
	 * Id of the last tip handed to the view, used to avoid re-queueing the tip still on screen.
	 */
	private static String shownId = null;

	private static final Runnable queryTask = new Runnable() {
		@Override
		public void run() {
			query();
		}
	};

	private static final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	/**
	 * 开始轮询；已在轮询时不重新开始
	 */
	public static void start() {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				// A second start while running posts nothing, so only one query chain exists.
				if (!running) {
					running = true;
					GlobalVars.globalHandler.postDelayed(queryTask, GlobalVars.firstTipsDispalyDelay * 1000L);
				}
			}
		});
	}

	/**
	 * 停止轮询，关闭正在显示的 tips，清除待显示和已关闭的记录（退出登录、退出 SDK、重新登录时）
	 */
	public static void release() {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				running = false;
				paused = false;
				// Responses to queries sent before this point carry the old generation and are
				// ignored in onQueried, even if start runs again before they arrive.
				generation++;
				// Removes pending query and show runnables; a request already in flight is handled
				// by the generation check instead.
				GlobalVars.globalHandler.removeCallbacks(queryTask);
				GlobalVars.globalHandler.removeCallbacks(showTask);
				queue.clear();
				cancelledIds.clear();
				shownId = null;
				if (view != null) {
					view.destroy();
					view = null;
				}
			}
		});
	}

	/**
	 * 用户关闭了一条 tips：不再显示
	 */
	public static void cancel(final String id) {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				cancelledIds.add(id);
			}
		});
	}

	/**
	 * 用户点开了 tips 的页面：页面关闭（close）前不显示 tips
	 */
	public static void onTipOpened() {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				paused = true;
			}
		});
	}

	/**
	 * tips 的页面已关闭：继续显示
	 */
	public static void close() {
		GlobalVars.globalHandler.post(new Runnable() {
			@Override
			public void run() {
				paused = false;
				showNext();
			}
		});
	}

	private static void query() {
		// Captured now because the response arrives on another thread and is compared with the
		// current generation on the main thread.
		final int queryGeneration = generation;
		QueryNotificationsData data = new QueryNotificationsData();
		data.setSid(GlobalVars.currentSid);
		HttpWorker2.postAsync(SERVICE, data, new ResponseCallback() {
			@Override
			public void onResult(final SdkResponse response) {
				// Moves back to the main thread because all state is touched only there.
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						onQueried(queryGeneration, response);
					}
				});
			}
		}, AppConfig.moduleVersion);
	}

	private static void onQueried(int queryGeneration, SdkResponse response) {
		// Ignores results after release or from an earlier generation and schedules no new query
		// for them, which ends the old chain.
		if (!running || queryGeneration != generation) {
			return;
		}
		if (response.isSuccess()) {
			// Clears before refilling, so the latest server list replaces pending items and tips
			// the server no longer returns are dropped.
			queue.clear();
			JSONArray tips = response.getData().optJSONArray("tips");
			for (int i = 0; tips != null && i < tips.length(); i++) {
				JSONObject tip = tips.optJSONObject(i);
				String id = tip == null ? "" : tip.optString("id");
				// Skips null entries, dismissed ids and the tip currently on screen. For example,
				// if the server returns ids a, b and c while a is showing and b was dismissed,
				// only c is queued.
				if (tip != null && !cancelledIds.contains(id) && !(isShowing() && id.equals(shownId))) {
					queue.add(new Tip(new TipData(id, tip.optString("code"), tip.optInt("type"),
							tip.optString("contentUrl")), tip.optString("content")));
				}
			}
			showNext();
		} else {
			Logger.warn(TAG, "query", "获取tips失败：" + response.getCode() + " " + response.getMessage());
		}
		// Rescheduled after both success and failure, so a failed query is retried after the
		// normal delay.
		GlobalVars.globalHandler.postDelayed(queryTask, GlobalVars.getTipsInfoDelay * 1000L);
	}

	private static boolean isShowing() {
		return view != null && view.isShowing();
	}

	/**
	 * 没有 tips 在显示、也没有暂停时显示下一条；还有待显示的 tips 时 tipsShowInterval 秒后再检查
	 */
	private static void showNext() {
		// Drops any pending retry so that calls from close and onQueried do not stack timers.
		GlobalVars.globalHandler.removeCallbacks(showTask);
		if (!running) {
			return;
		}
		if (!paused && !isShowing() && !queue.isEmpty()) {
			Tip tip = queue.removeFirst();
			if (view == null) {
				view = new NotificationView(GlobalVars.context);
			}
			// The view is reused across tips, so its listeners are rebound to each tip's data.
			view.bindClickListeners(tip.data, view);
			view.show(tip.content);
			shownId = tip.data.getId();
		}
		// Also reached when nothing was shown because a tip is visible or display is paused, so
		// the queue is rechecked every interval.
		if (!queue.isEmpty()) {
			GlobalVars.globalHandler.postDelayed(showTask, GlobalVars.tipsShowInterval * 1000L);
		}
	}
}
