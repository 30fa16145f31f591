package cn.uc.gamesdk.bridge;

import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.uc.gamesdk.core.log.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android 3.0(API 11)起的webview client: 带查询串或锚点的本地页面(file://...html?a=b)在部分版本上打不开,
 * 此处去掉查询串与锚点自行读出文件内容.
 */
public class BridgeWebViewClient11 extends BridgeWebViewClient {
	private static final String TAG = "BridgeWebViewClient11";
	private static final String FILE_PREFIX = "file://";
	private static final String ASSET_PREFIX = "file:///android_asset/";

	public BridgeWebViewClient11(WebBridge bridge) {
		super(bridge);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		int cut = indexOfQueryOrHash(url);
		// Plain file URLs without ? or #, and all non-file URLs, are left to the WebView.
		if (!url.startsWith(FILE_PREFIX) || cut < 0) {
			return null;
		}
		String path = url.substring(0, cut);
		try {
			InputStream in = path.startsWith(ASSET_PREFIX)
					? bridge.getAssets().open(Uri.decode(path.substring(ASSET_PREFIX.length())))
					: new FileInputStream(Uri.decode(path.substring(FILE_PREFIX.length())));
			// An unknown extension yields a null MIME type.
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
			return new WebResourceResponse(mimeType, "UTF-8", in);
		} catch (IOException e) {
			Logger.warn(TAG, "shouldInterceptRequest", "本地页面读取失败: " + url, e);
			return null;
		}
	}

	private static int indexOfQueryOrHash(String url) {
		int query = url.indexOf('?');
		int hash = url.indexOf('#');
		if (query < 0) {
			return hash;
		}
		// The earlier mark wins: for "p.html#a?b", '#' is at 6 and '?' at 8, so the cut is at 6.
		return hash < 0 ? query : Math.min(query, hash);
	}
}
