/*
 * Starts a JDK HttpServer on a free loopback port. Its single handler sets two cookies and answers
 * "ok". The test calls HttpConnection.getBodyByGet, then reads back the cookies stored in
 * Android's CookieManager for the same URL.
 */
package cn.uc.gamesdk.core.download2;

import static org.junit.Assert.assertEquals;

import android.webkit.CookieManager;

import cn.uc.gamesdk.global.GlobalVars;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpClient 方式的 GET：应答与其设置的 cookie
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

	@Test
	public void everyCookieOfAGetAnswerIsStoredOnItsOwn() throws Exception {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, read back later through getAddress().
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
				exchange.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/");
				// The declared body length, 2, matches the two bytes written.
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("ok".getBytes());
				exchange.close();
			}
		});
		site.start();
		try {
			String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/page";
			// The expected body ends with a CRLF the server never sent, so getBodyByGet adds a
			// line ending after the line it reads.
			assertEquals("ok\r\n", new HttpConnection().getBodyByGet(url, null));
			String[] cookies = CookieManager.getInstance().getCookie(url).split("; ");
			// Sorting makes the check independent of the order the cookies come back in. Both
			// cookies must be present as separate entries.
			Arrays.sort(cookies);
			assertEquals("[lang=zh, sid=s1]", Arrays.toString(cookies));
		} finally {
			site.stop(0);
		}
	}
}
