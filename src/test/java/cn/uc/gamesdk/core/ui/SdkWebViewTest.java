/*
 * Checks that a web page already on screen loads the url from a new intent's 'data' bundle, just
 * as it does when built. Two businesses are tried: an exit-dialog promotion page and a forum post
 * page whose name differs in case.
 */
package cn.uc.gamesdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkWebViewTest {

	/**
	 * Builds the 'data' bundle for a normal page with the given business and url.
	 */
	private static Bundle page(String business, String url) {
		Bundle data = new Bundle();
		data.putInt("activity_work_type", SdkWebView.WORK_TYPE_NORMAL);
		data.putString("uiBusiness", business);
		data.putString("url", url);
		return data;
	}

	@Test
	public void pageAlreadyOpenLoadsTheUrlOfANewIntentAsWhenCreated() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity;
		RexConfCtrl.initUiHtmlEntryConf();
		SdkWebView web = new SdkWebView(activity, page("exPage", "file:///android_asset/a.html"));
		web.addView();
		// Drains the main looper so the first load has run before currentUrl is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/a.html", web.currentUrl);

		// 退出框的推广页、大小写不同的论坛发帖页：都直接加载传入的url
		web.onNewIntent(new Intent().putExtra("data", page("exPage", "file:///android_asset/b.html")));
		assertEquals("file:///android_asset/b.html", web.currentUrl);
		web.onNewIntent(new Intent().putExtra("data", page("ForumTopicNew", "file:///android_asset/c.html")));
		assertEquals("file:///android_asset/c.html", web.currentUrl);
		// Finishes the page and drains the looper so its teardown runs inside the test.
		web.finish();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
