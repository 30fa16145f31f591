/*
 * Immutable snapshot of the page being opened, handed to the menu panel. Only the entry key has a
 * getter; the hash and query parameters are stored alongside it.
 */
package cn.uc.gamesdk.core.model.ui.menu;

/**
 * 进入SDK页面时告诉菜单面板的当前页面：入口、页面锚点和参数，面板据入口选中对应菜单项
 */
public class PanelConfig {
	private final String entryKey;
	private final String uiHash;
	private final String uiGetParams;

	public PanelConfig(String entryKey, String uiHash, String uiGetParams) {
		this.entryKey = entryKey;
		this.uiHash = uiHash;
		this.uiGetParams = uiGetParams;
	}

	public String getEntryKey() {
		return entryKey;
	}
}
