/*
 * Holds the exit dialog's frame geometry and background, plus one style object for each element it
 * can show: banner, message, title, left, right and close buttons, and content area. The
 * constructor fills the inherited frame fields and gives every style a fresh default object, so
 * none starts null. update refreshes each element style first and the frame itself last.
 */
package cn.uc.gamesdk.core.exitdialog;

import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.style.ContentStyle;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.view.style.LogoStyle;
import cn.uc.gamesdk.core.ui.view.style.TextStyle;

public class ExDialogConfig extends LayoutConfig {
    public LogoStyle bannerConfig;
    public TextStyle messageConfig;
    public TextStyle titleConfig;
    public ButtonStyle leftItemConfig;
    public ButtonStyle closeItemConfig;
    public ButtonStyle rightItemConfig;
    public ContentStyle contentConfig;
    
    public ExDialogConfig(int x, int y,int width,int height,String backgroundColor,String backgroundImage) {
        super();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        // Every style is allocated here, so code that reads a style's fields, as ExDialogLayout
        // does, finds an object even before any values are set.
        bannerConfig = new LogoStyle();
        messageConfig = new TextStyle();
        titleConfig = new TextStyle();
        leftItemConfig = new ButtonStyle();
        closeItemConfig = new ButtonStyle();
        rightItemConfig = new ButtonStyle();
        contentConfig = new ContentStyle();
    }

    @Override
    public void update() {
        bannerConfig.update();
        messageConfig.update();
        titleConfig.update();
        leftItemConfig.update();
        closeItemConfig.update();
        rightItemConfig.update();
        contentConfig.update();
        super.update();
    }
}
