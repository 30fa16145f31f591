/*
 * Builds forum URLs from the scope addresses held by ServerUrls.
 */
package cn.uc.gamesdk.core.http;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 论坛地址：上传图片的接口（system.config host 节点的 forum 域）和发新帖页面（forumTopicNew 域）
 */
public class ForumUrls {

	public static String getUploadImageUrl() {
		return ServerUrls.getServerUrl("forum");
	}

	/**
	 * 发新帖页面地址，带上已上传附件的 aid（逗号分隔）
	 */
	public static String buildWithAidUrl(ArrayList<String> aids) {
		String url = ServerUrls.getServerUrl("forumTopicNew");
		String joined = TextUtils.join(",", aids);
		// Uses "&" when the address already has a query, otherwise "?". For example, aids [1,2]
		// give "...?aid=1,2".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "aid=" + joined;
	}
}
