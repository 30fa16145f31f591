/*
 * Adds nothing to SdkResponse; it only exposes the parsing constructor within the package.
 */
package cn.uc.gamesdk.core.http;

/**
 * HttpWorker.post 的应答（论坛等同格式的服务端），解析规则同 SdkResponse
 */
public class HttpResponse2 extends SdkResponse {

	HttpResponse2(String body) {
		super(body);
	}
}
