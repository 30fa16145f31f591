/*
 * Checks that a check box with fill and stroke colours set will draw itself, which the border and
 * fill painted in its onDraw depend on.
 */
package cn.uc.gamesdk.core.ui.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckBoxWidgetTest {

	@Test
	public void borderAndFillArePainted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalVars.context = activity;
		RexConfCtrl.initUiHtmlEntryConf();
		CheckBoxWidget box = new CheckBoxWidget(activity);
		// Colours are given as '#AARRGGBB' strings: an opaque white fill and an opaque grey
		// stroke.
		box.setFillColor("#ffffffff");
		box.setStrokeColor("#ff888888");
		// 没有背景的布局默认不绘制自身，onDraw 画的边框和填充色就不会出现
		assertFalse(box.willNotDraw());
	}
}
