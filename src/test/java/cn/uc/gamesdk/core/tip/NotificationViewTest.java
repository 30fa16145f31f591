/*
 * Checks that changing the message of a notification already on screen drops each '#' marker and
 * colours the text between a pair of them. The view is shown and the main looper drained first, so
 * the message change acts on a view whose show has completed.
 */
package cn.uc.gamesdk.core.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationViewTest {

	@Test
	public void newMessageHighlightsTheTextBetweenItsMarkers() {
		GlobalVars.context = RuntimeEnvironment.getApplication();
		RexConfCtrl.initUiHtmlEntryConf();
		NotificationView view = new NotificationView(GlobalVars.context);
		view.show("新活动");
		shadowOf(Looper.getMainLooper()).idle();

		// 显示中换一条消息：一对 '#' 之间的文字高亮，'#' 本身不显示
		view.setMessage("礼包 #点击领取# 吧");
		// Child 1 of the view is taken as its text view. In the sample, '礼包 #点击领取# 吧' loses both
		// '#' and keeps 9 characters. 点 sits at index 3 and the space after 取 at index 7, so the
		// span runs from 3 up to but not including 7.
		CharSequence text = ((TextView) view.getChildAt(1)).getText();
		assertEquals("礼包 点击领取 吧", text.toString());
		assertTrue(text instanceof Spanned);
		ForegroundColorSpan span = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(3, ((Spanned) text).getSpanStart(span));
		assertEquals(7, ((Spanned) text).getSpanEnd(span));
		view.destroy();
	}
}
