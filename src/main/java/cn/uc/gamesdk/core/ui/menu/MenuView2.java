/*
 * A horizontal floating-menu bar creates one MenuItemView per configured item, tags each with its
 * MenuItem and wires the shared click listener. Each item also gets a BubbleView whose count comes
 * from SettingsStore. Items are kept in a map keyed by action key for lookup and for
 * refreshWidths. The selected key is only stored and returned here.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.control.SettingsStore;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.model.config.menu.MenuItem;
import cn.uc.gamesdk.core.floater.BubbleView;
import cn.uc.gamesdk.core.ui.DrawableUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 悬浮菜单
 */
@SuppressLint("ViewConstructor")
public class MenuView2 extends LinearLayout {

    private static final String MENU_KEY = "menu";

    private static String TAG = "MenuView";

    // 悬浮菜单控件ID
    private static final int MENU_ITEM_ID = 3293988;

    private HashMap<String, MenuItemView> itemViews = new HashMap<String, MenuItemView>();
    private String selectedKey = null;
    private View.OnClickListener itemClickListener = null;

    public MenuView2(Context context, MenuConfig menu,
                     View.OnClickListener itemClickListener) {
        super(context);
        this.itemClickListener = itemClickListener;
        initLayout(menu);
    }

    /**
     * Example: 4 items give a bar 120dp wide; this needs layout params, which initLayout sets
     * before addItems runs.
     */
    private void applyItemWidth(int length) {

        getLayoutParams().width = DrawableUtil.dipToPx(length * 30);
    }

    private void initLayout(MenuConfig menu) {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(menu.getWidth(),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addItems(menu);
    }

    private void addItems(MenuConfig menu) {

        List<MenuItem> menuItems = menu.getItems();

        // A WRAP_CONTENT width marks a packed bar: 30dp per item plus touch feedback; otherwise
        // each item gets the item count as columns and a 60dp container.
        boolean packed = (menu.getWidth() == LinearLayout.LayoutParams.WRAP_CONTENT);

        if (packed) {
            this.applyItemWidth(menuItems.size());
        }

        for (int i = 0; i < menuItems.size(); i++) {
            MenuItem menuItem = menuItems.get(i);
            MenuItemView itemView;

            if (packed) {
                itemView = new MenuItemView(this.getContext(), menuItem);
                itemView.setTouchFeedback();

            } else {
                itemView = new MenuItemView(this.getContext(), menuItem, menuItems.size());
            }

            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setTag(menuItem);
            itemView.setOnClickListener(this.itemClickListener);


                // The bubble anchors on the item's first child, the container built by
                // MenuItemView, and is shown only for a stored count above zero.
                BubbleView bubbleView = new BubbleView(getContext(),itemView.getChildAt(0),menuItem.getBubble());
                bubbleView.setId(MENU_ITEM_ID);
                bubbleView.setTag(menuItem.getBubble().getKey());
                int number = SettingsStore.getInt(MENU_KEY,
                        menuItem.getBubble().getKey());
                bubbleView.setNumber(number);
                if (number > 0) {
                    bubbleView.show();
                } else {
                    bubbleView.hide();
                }

            addView(itemView, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            String key = menuItem.getAction().getKey();

            // Items sharing an action key replace each other here, so the map can hold fewer
            // entries than the bar has children.
            itemViews.put(key, itemView);
        }

    }



    public String getSelectedKey() {
        return selectedKey;
    }


    public void setPanelBackground(Drawable bg) {
        this.setBackgroundDrawable(bg);
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    public HashMap<String, MenuItemView> getItemViews() {
        return itemViews;
    }

    /**
     * Gives every stored item the width minScreenSide / count, where count is the map size rather
     * than the child count.
     */
    public void refreshWidths() {
        int count = itemViews.size();
        Iterator<MenuItemView> iterator = this.itemViews.values().iterator();
        while (iterator.hasNext()) {
            MenuItemView itemView = iterator.next();
            itemView.setColumnCount(count);
        }
    }

}
