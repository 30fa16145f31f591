/*
 * A floating-menu panel builds its MenuConfig through MenuBuilder and applies the config's
 * nine-patch background to the inherited menu view.
 */
package cn.uc.gamesdk.core.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.uc.gamesdk.core.control.menu.MenuBuilder;
import cn.uc.gamesdk.core.model.config.menu.MenuConfig;
import cn.uc.gamesdk.core.ui.DrawableUtil;

/**
 * 悬浮菜单
 */
public class MenuPanel extends BasePanel {

    public MenuPanel(Context context, MenuConfig config) {
        super(context, config);
        // Runs after super, so builtMenu and menuView must already be set by BasePanel's
        // constructor.
        initBackground();
        
    }

    @Override
    protected MenuConfig buildMenu() {
        return new MenuBuilder().build(config);
    }
    
   
    
    /**
     * 初始化背景图
     */
    public void initBackground(){

        Drawable background = DrawableUtil.getNinePatchDrawable(builtMenu.getBackgroundPath());
        menuView.setPanelBackground(background);
    }
    
	/**
	 * Asks menuView to recompute every item's width.
	 */
	public void refreshMenuWidths() {
        menuView.refreshWidths();
	}
    
}
