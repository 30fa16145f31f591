/*
 * Builds one menu entry from a JSON object, fills every missing setting with a default, and then
 * exposes it read-only. The constructor parses colours with Color.parseColor. It builds the nested
 * Action before the bubble style, because the bubble style uses the action key as its default key.
 */
package cn.uc.gamesdk.core.model.config.menu;

import android.graphics.Color;

import cn.uc.gamesdk.core.model.floater.entity.BubbleStyle;

import org.json.JSONObject;

/**
 * 菜单中的一项：文字、图标、颜色、尺寸（dp），点击后的动作和右上角气泡的样式
 */
public class MenuItem {
	private String title;
	private String icon;
	private String selectedBackground;
	private int textColor;
	private int selectedTextColor;
	private int textSize;
	private int paddingLeft;
	private int paddingRight;
	private int width;
	private int spacing;
	private Action action;
	private BubbleStyle bubble;

	/**
	 * 空菜单项
	 */
	public MenuItem() {
		// Every field takes its default: white text, #fd7b35 when selected, text size 12, padding
		// 4 on each side, width 30 and an action with an empty key.
		this(new JSONObject());
	}

	/**
	 * 从菜单配置中的一项读取，缺少的项取默认值
	 */
	public MenuItem(JSONObject json) {
		title = json.optString("title", "");
		icon = json.optString("icon", "");
		selectedBackground = json.optString("selectedBackground", "");
		// Color.parseColor throws IllegalArgumentException for a malformed colour string, so a bad
		// textColor or selectedTextColor value makes the whole constructor fail.
		textColor = Color.parseColor(json.optString("textColor", "#ffffff"));
		selectedTextColor = Color.parseColor(json.optString("selectedTextColor", "#fd7b35"));
		textSize = json.optInt("textSize", 12);
		paddingLeft = json.optInt("paddingLeft", 4);
		paddingRight = json.optInt("paddingRight", 4);
		width = json.optInt("width", 30);
		spacing = json.optInt("spacing", 0);
		JSONObject actionJson = json.optJSONObject("action");
		// A missing or non-object action entry becomes an empty Action whose key is the empty
		// string.
		action = new Action(actionJson == null ? new JSONObject() : actionJson);
		JSONObject bubbleJson = json.optJSONObject("bubble");
		// This must run after action is set, because the action key is the default bubble key. An
		// item with action key "pay" and no bubble key therefore uses "pay" as its bubble key.
		bubble = new BubbleStyle(bubbleJson == null ? new JSONObject() : bubbleJson, action.getKey());
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getSelectedBackground() {
		return selectedBackground;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getSelectedTextColor() {
		return selectedTextColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getWidth() {
		return width;
	}

	public int getSpacing() {
		return spacing;
	}

	public Action getAction() {
		return action;
	}

	public BubbleStyle getBubble() {
		return bubble;
	}

	/**
	 * 菜单项的动作：key 为要进入的SDK功能（或 hidden、screenshot），
	 * target、extra 为进入时的参数，statKey 为点击统计的事件名
	 */
	public static class Action {
		private final String key;
		private final String target;
		private final String extra;
		private final String statKey;

		Action(JSONObject json) {
			key = json.optString("key", "");
			target = json.optString("target", "");
			extra = json.optString("extra", "");
			// The default is built from key, so key has to be read first. For key "gift" with no
			// statKey the event name is "menu_gift"; with no key at all it is "menu_".
			statKey = json.optString("statKey", "menu_" + key);
		}

		public String getKey() {
			return key;
		}

		public String getTarget() {
			return target;
		}

		public String getExtra() {
			return extra;
		}

		public String getStatKey() {
			return statKey;
		}
	}
}
