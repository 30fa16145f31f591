/*
 * Exercises FloatButtonCall's create, show and destroy commands against two activities and reads
 * the status from each returned bundle. The floater is looked up both in GameSdkFlags.floaters,
 * keyed by activity, and among the window manager's views. setUp clears the map and turns on the
 * init and login flags, and tearDown turns them off again so later tests start logged out.
 */
package cn.uc.gamesdk.core.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.config.GameSdkFlags;
import cn.uc.gamesdk.core.floater.FloaterManager;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.iface.Commands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * 悬浮按钮的创建、显示、隐藏、销毁，每个 Activity 一个；未初始化、未登录、未创建时的状态码
 */
@RunWith(RobolectricTestRunner.class)
public class FloatButtonCallTest {
	private Activity game;
	private Activity other;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		other = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = game.getApplicationContext();
		RexConfCtrl.initUiHtmlEntryConf();
		GameSdkFlags.floaters.clear();
		GlobalVars.initSucceeded = true;
		GlobalVars.loginSucceeded = true;
	}

	@After
	public void tearDown() {
		GlobalVars.initSucceeded = false;
		GlobalVars.loginSucceeded = false;
	}

	/**
	 * Runs one command against the given activity with no listener and returns the status from the
	 * result bundle.
	 */
	private int call(Commands cmd, Activity act, Bundle params) {
		return new FloatButtonCall().call(cmd, params, act, null).getInt("status");
	}

	/**
	 * Position 100, 50 plus the visibility flag, as ShowFloatButton takes them.
	 */
	private static Bundle at(boolean visible) {
		Bundle params = new Bundle();
		params.putDouble("x", 100);
		params.putDouble("y", 50);
		params.putBoolean("visible", visible);
		return params;
	}

	/** The floater's container (a plain LinearLayout holding the button) in the window, or null. */
	private View floater() {
		WindowManager wm = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// The class must match exactly, so LinearLayout subclasses among the window's views
			// are skipped.
			if (v.getClass() == LinearLayout.class) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void createShowHideDestroy() {
		// The status follows the global flags in this order: init off gives -10, and init on with
		// login off gives -11.
		GlobalVars.initSucceeded = false;
		assertEquals(-10, call(Commands.CreateFloatButton, game, new Bundle()));
		GlobalVars.initSucceeded = true;
		GlobalVars.loginSucceeded = false;
		assertEquals(-11, call(Commands.CreateFloatButton, game, new Bundle()));
		// Showing with nothing created answers -2 here, even while logged out.
		assertEquals(-2, call(Commands.ShowFloatButton, game, at(true)));
		GlobalVars.loginSucceeded = true;

		assertEquals(0, call(Commands.CreateFloatButton, game, new Bundle()));
		FloaterManager floater = GameSdkFlags.floaters.get(game);
		// Creating again keeps the same FloaterManager rather than replacing it.
		assertEquals(0, call(Commands.CreateFloatButton, game, new Bundle()));
		assertSame(floater, GameSdkFlags.floaters.get(game));
		// Create alone adds nothing to the window; the view appears on the first show.
		assertNull(floater());

		assertEquals(0, call(Commands.ShowFloatButton, game, at(true)));
		assertEquals(View.VISIBLE, floater().getVisibility());
		// Hiding sets the container to GONE while keeping it in the window.
		assertEquals(0, call(Commands.ShowFloatButton, game, at(false)));
		assertEquals(View.GONE, floater().getVisibility());
		assertEquals(0, call(Commands.ShowFloatButton, game, at(true)));
		assertEquals(View.VISIBLE, floater().getVisibility());
		// another activity has none of its own
		assertEquals(-2, call(Commands.ShowFloatButton, other, at(true)));
		// A refused show does not create an entry for that activity.
		assertNull(GameSdkFlags.floaters.get(other));

		// Destroy removes both the window view and the map entry, after which show and destroy
		// both answer -2.
		assertEquals(0, call(Commands.DestroyFloatButton, game, new Bundle()));
		assertNull(floater());
		assertNull(GameSdkFlags.floaters.get(game));
		assertEquals(-2, call(Commands.ShowFloatButton, game, at(true)));
		assertEquals(-2, call(Commands.DestroyFloatButton, game, new Bundle()));
	}
}
