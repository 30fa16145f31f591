/*
 * Checks ExDialogCtrl.downloadBanners against a local image server. Banners listed in the
 * configArray entry of type 2 are saved to the path given by the private bannerPath(url, id). A
 * file cut off halfway is fetched again on the next call. Downloads finish asynchronously, so the
 * files are polled for their full content, and the server records every requested path in served.
 */
package cn.uc.gamesdk.core.exitdialog.ctrl;

import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.global.GlobalVars;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 系统配置下发的退出框 banner 图片的下载
 */
@RunWith(RobolectricTestRunner.class)
public class ExDialogCtrlTest {

	/** banner 在本机的文件（按地址和 id 定的路径） */
	private static File bannerFile(String url, String id) throws Exception {
		// bannerPath is private and static, so it is called through reflection with a null target.
		Method path = ExDialogCtrl.class.getDeclaredMethod("bannerPath", String.class, String.class);
		path.setAccessible(true);
		return new File((String) path.invoke(null, url, id));
	}

	/** 等到文件的内容是 content（最多 10 秒） */
	private static boolean awaitContent(File file, byte[] content) throws Exception {
		// 500 rounds of 20 ms give the ten-second limit. Content is compared byte for byte, so a
		// partial file keeps the loop going.
		for (int i = 0; i < 500; i++) {
			if (file.exists() && Arrays.equals(content, Files.readAllBytes(file.toPath()))) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void bannersOfTheConfigAreDownloadedWhole() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		// 图片服务器：cut.png 的第一次下载在一半时断开，之后完整
		final byte[] image = new byte[4000];
		Arrays.fill(image, (byte) 7);
		final List<String> served = new ArrayList<String>();
		HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				// Only the first request for /cut.png is cut. The header announces 4000 bytes, but
				// only 2000 are written before the exchange closes.
				boolean cut = path.equals("/cut.png") && !served.contains(path);
				served.add(path);
				exchange.sendResponseHeaders(200, image.length);
				exchange.getResponseBody().write(image, 0, cut ? image.length / 2 : image.length);
				exchange.close();
			}
		});
		images.start();
		String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
		File cut = bannerFile(base + "cut.png", "cut");
		File whole = bannerFile(base + "whole.png", "whole");
		// Files from an earlier run are deleted, so any content found comes from this run.
		cut.delete();
		whole.delete();
		// 第一项不是对象：跳过它，其余的 banner 照常下载
		ExDialogCtrl.configArray = new JSONArray().put(new JSONObject().put("type", 2).put("params", new JSONArray()
				.put("banner").put(new JSONObject().put("id", "cut").put("icon", base + "cut.png"))
				.put(new JSONObject().put("id", "whole").put("icon", base + "whole.png"))));
		try {
			// The non-object first parameter, "banner", must not stop the banners after it. The
			// second call must fetch cut.png again, because its truncated copy does not count as
			// downloaded.
			ExDialogCtrl.downloadBanners();
			assertTrue(awaitContent(whole, image));
			// 下载中断的 banner 不算已下载，下次取得配置时重新下载
			ExDialogCtrl.downloadBanners();
			assertTrue(served.toString(), awaitContent(cut, image));
		} finally {
			images.stop(0);
			// configArray is static, so it is reset to keep this config out of other tests.
			ExDialogCtrl.configArray = null;
		}
	}
}
