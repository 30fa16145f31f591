/*
 * Receives the result of postAsync on the background thread that ran the request.
 */
package cn.uc.gamesdk.core.http;

/**
 * 异步请求（HttpWorker2.postAsync）的结果回调，在后台线程执行
 */
public interface ResponseCallback {
	void onResult(SdkResponse response);
}
