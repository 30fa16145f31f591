/*
 * Tests AppDownloader on Robolectric's shadow DownloadManager. Downloads are started with
 * startDownload and finished by setting a request's status and broadcasting
 * ACTION_DOWNLOAD_COMPLETE. The private timeoutTicks counter is forced to its last tick to reach
 * the timeout path. Every callback is recorded as a "code message" string. A request the
 * downloader removes no longer appears in the shadow manager.
 */
package cn.uc.gamesdk.core.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * 经系统下载管理器下载：下载结束时的回调与超时计时
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {
	/**
	 * Each callback becomes one string, so an empty list means no callback happened at all.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final UniversalCallback<String> callback = new UniversalCallback<String>() {
		@Override
		public void callback(Integer code, String msg) {
			calls.add(code + " " + msg);
		}
	};
	private Activity activity;
	private ShadowDownloadManager manager;

	@Before
	public void setUp() {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A created and resumed Activity is passed as startDownload's Activity argument.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = shadowOf((DownloadManager) GlobalVars.context.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** 下载管理器报告下载结束 */
	private void finish(long id, int status) {
		// The status is set before the broadcast so that whatever handles it sees the final
		// status. Idling the main looper then delivers the broadcast.
		shadowOf(manager.getRequest(id)).setStatus(status);
		GlobalVars.context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
	}

	/** 进度停滞到只差一秒就超时，等计时器再走（至多 2.5 秒，有回调即止） */
	private void lastSecondOfTimeout(AppDownloader downloader) throws Exception {
		// timeoutTicks is private. Setting it to 1 leaves a single tick before the timeout,
		// instead of waiting out the whole period.
		Field ticks = AppDownloader.class.getDeclaredField("timeoutTicks");
		ticks.setAccessible(true);
		ticks.setInt(downloader, 1);
		int before = calls.size();
		// Up to 25 rounds of 100 ms, about 2.5 seconds. Real time passes between rounds and each
		// round runs pending main-looper work. The loop stops at the first new callback.
		for (int i = 0; i < 25 && calls.size() == before; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void onlyAStalledDownloadTimesOutAndIsReportedAsTimeout() throws Exception {
		// 非 APK 的下载完成后，计时已停止：之后不再把它当作超时删除
		AppDownloader downloader = new AppDownloader(callback);
		// A zip, not an APK. After it finishes successfully, forcing the last tick produces no
		// callback and the request stays in the manager.
		long done = downloader.startDownload("http://dl.example/data.zip", "", "application/zip", activity, null);
		finish(done, DownloadManager.STATUS_SUCCESSFUL);
		lastSecondOfTimeout(downloader);
		assertEquals(new ArrayList<String>(), calls);
		assertNotNull(manager.getRequest(done));

		// 没有进度的下载超时：删除下载并以超时告知
		long stalled = downloader.startDownload("http://dl.example/game.apk", "", AppDownloader.MIME_APK, activity, null);
		// The APK download never finishes. The forced last tick yields exactly one callback, coded
		// STATE_TIMEOUT, and the request is removed.
		lastSecondOfTimeout(downloader);
		assertEquals(1, calls.size());
		assertTrue(calls.get(0), calls.get(0).startsWith(AppDownloader.STATE_TIMEOUT + " "));
		assertNull(manager.getRequest(stalled));
	}

	@Test
	public void failedDownloadWithoutCallbackIsRemoved() {
		// With a null callback, a failed download is still removed from the manager.
		AppDownloader downloader = new AppDownloader(null);
		long id = downloader.startDownload("http://dl.example/game.apk", "", AppDownloader.MIME_APK, activity, null);
		finish(id, DownloadManager.STATUS_FAILED);
		assertNull(manager.getRequest(id));
	}
}
