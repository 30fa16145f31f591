/*
 * Builds the menu from conf/menu.json and checks both the parsed items and the view built from
 * them. MenuBuilder fills a MenuConfig, and MenuView2 makes one item view per item, keyed by
 * action key. Badges come from SettingsStore under 'menu.' plus the bubble key, and each item view
 * swaps its label colour on selection. Under xhdpi, dp and px differ, so dp sizes are compared
 * through ScreenUtil.dipToPx.
 */
package cn.uc.gamesdk.core.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.control.menu.MenuBuilder;
import cn.uc.gamesdk.core.floater.BubbleView;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MenuView2Test {

    @Test
    public void menuBuiltFromItsConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.context = activity;
        RexConfCtrl.initUiHtmlEntryConf();

        // 菜单项来自资源项目的 conf/menu.json
        MenuConfig menu = new MenuBuilder().build(new MenuConfig());
        List<MenuItem> items = menu.getItems();
        assertEquals(5, items.size());
        assertEquals("user", items.get(0).getAction().getKey());
        assertEquals("menu_user", items.get(0).getAction().getStatKey());
        assertEquals("个人中心", items.get(0).getTitle());
        assertEquals("hidden", items.get(4).getAction().getKey());
        // 未配置气泡键时用动作键
        assertEquals("hidden", items.get(4).getBubble().getKey());
        assertEquals("conf/menu_bg.9.png", menu.getBackgroundPath());

        // 气泡数按 "menu.气泡键" 取：有数时显示
        SettingsStore.setState("menu.bbs", true);
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        MenuView2 view = new MenuView2(activity, menu, listener);
        LinearLayout root = new LinearLayout(activity);
        // Adds the view to a LinearLayout before its layout params are read.
        root.addView(view);

        // 宽度为 WRAP_CONTENT 时按项数排列：每项30dp
        assertEquals(ScreenUtil.dipToPx(5 * 30), view.getLayoutParams().width);
        assertEquals(5, view.getChildCount());
        assertEquals(5, view.getItemViews().size());
        MenuItemView bbs = view.getItemViews().get("bbs");
        assertEquals("论坛", bbs.getLabelView().getText().toString());
        // The tag is the very MenuItem at index 2, compared by identity.
        assertTrue(bbs.getTag() == items.get(2));
        // Each item view's bubble is looked up by the same id.
        BubbleView bbsBubble = (BubbleView) bbs.findViewById(3293988);
        assertEquals(View.VISIBLE, bbsBubble.getVisibility());
        assertEquals("1", bbsBubble.getBadgeText());
        BubbleView userBubble = (BubbleView) view.getItemViews().get("user").findViewById(3293988);
        assertEquals(View.GONE, userBubble.getVisibility());

        // 选中项换用选中文字颜色
        bbs.applySelection(true);
        assertEquals(items.get(2).getSelectedTextColor(), bbs.getLabelView().getCurrentTextColor());
        bbs.applySelection(false);
        assertEquals(items.get(2).getTextColor(), bbs.getLabelView().getCurrentTextColor());
    }
}
