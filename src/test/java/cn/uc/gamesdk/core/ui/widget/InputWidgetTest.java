/*
 * Checks how InputWidget lays itself out from an InputConfig. After update converts dp to pixels,
 * the container, input and action button take their sizes from the config; a hidden title is left
 * out, and the input type follows the editable flag. A second test checks that, with the button
 * hidden, a typeface set for the whole widget or for the button alone still builds a widget with
 * no action button.
 */
package cn.uc.gamesdk.core.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.ui.view.config.InputConfig;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class InputWidgetTest {

    /**
     * Returns a fresh config on each call, since each test changes its copy. The config is 410 dp
     * wide at full parent height, with a hidden title, a 51 dp input and a 60 by 50 dp button 7 dp
     * from the right.
     */
    private static InputConfig config() {
        InputConfig config = new InputConfig();
        config.width = 410;
        config.height = ViewGroup.LayoutParams.MATCH_PARENT;
        config.titleStyle.visible = false;
        config.inputStyle.height = 51;
        config.inputStyle.hint = "账号";
        config.buttonStyle.width = 60;
        config.buttonStyle.height = 50;
        config.buttonStyle.rightMargin = 7;
        config.buttonStyle.normalBackground = "input_bg.9.png";
        config.buttonStyle.activeBackground = "input_bg.9.png";
        return config;
    }

    @Test
    public void sizesFromConfigAndInputRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();

        // update 把dp换算为像素，MATCH_PARENT 保持
        InputConfig config = config();
        // Under xhdpi, 410 dp becomes dipToPx(410) while MATCH_PARENT (-1) is kept as it is, as
        // the asserts below check.
        config.update();
        InputWidget widget = new InputWidget(activity, config);
        ViewGroup container = (ViewGroup) widget.getChildAt(0);
        assertEquals(ScreenUtil.dipToPx(410), container.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        assertEquals(ScreenUtil.dipToPx(51), widget.getInputView().getLayoutParams().height);
        LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) widget.getActionButton().getLayoutParams();
        assertEquals(ScreenUtil.dipToPx(60), buttonParams.width);
        assertEquals(ScreenUtil.dipToPx(7), buttonParams.rightMargin);
        // No title view is created when the title style is hidden.
        assertNull(widget.getTitleView());
        assertEquals("账号", widget.getInputView().getHint().toString());
        // The input is editable by default, so it takes plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, widget.getInputView().getInputType());

        // 不可编辑的输入框不接受输入；隐藏右侧按钮
        InputConfig readOnly = config();
        readOnly.inputStyle.editable = false;
        // Built without update; the checks below look only at the input type and the button's
        // visibility.
        InputWidget fixed = new InputWidget(activity, readOnly);
        assertEquals(InputType.TYPE_NULL, fixed.getInputView().getInputType());
        // hideActionButton keeps the button but sets it GONE. A config with the button hidden
        // instead leaves getActionButton returning null.
        fixed.hideActionButton();
        assertEquals(View.GONE, fixed.getActionButton().getVisibility());
    }

    @Test
    public void typefaceWithTheButtonHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();

        // 统一的字体，或只给按钮的字体：按钮不显示时照样建好输入框（Robolectric 只查字体文件是否存在）
        InputConfig global = config();
        global.buttonStyle.visible = false;
        global.typeface = "UCGameConfig.ini";
        assertNull(new InputWidget(activity, global).getActionButton());
        InputConfig buttonOnly = config();
        buttonOnly.buttonStyle.visible = false;
        buttonOnly.buttonStyle.typeface = "UCGameConfig.ini";
        assertNull(new InputWidget(activity, buttonOnly).getActionButton());
    }
}
