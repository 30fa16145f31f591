/*
 * Builds the body view for the dialog from a list of JSON entries. getExContentView parses the
 * built-in DEFAULT_CONFIG once and installs it as ExDialogCtrl.configArray. It keeps the entries
 * matching the type ExDialogCtrl resolves and stores one, picked at random, in the static
 * currentItem. From that item's "params" it builds either a column of bordered text entries (type
 * 0) or a column of banner images (type 2). currentItem is shared with ExContentDialog's builder,
 * which reads its button specs, and ExDialogCtrl.statSuffix carries the banner id into stat
 * logging.
 */
package cn.uc.gamesdk.core.exitdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.LoginGuard;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.ui.widget.BorderLayout;
import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExContentLayoutFactory {
	private static final String LOG_TAG = "ExContentLayoutFactory";
	/**
	 * Holds two entries: type 0 with two list params, and type 2 with two buttons and one banner
	 * param; it is parsed lazily into defaultConfig.
	 */
	private static final String DEFAULT_CONFIG = "[{'type':0,'intervalForBack':8,'params':[{'action':'codecenter','icon':'gift.png','business':'codecenter','url':'','text':'领取礼包'},{'action':'bbs','icon':'forum.png','business':'bbs','url':'','text':'参加活动'}]},{'type':2,'intervalForBack':8,'buttons':[{'action':'codecenter','icon':'gift.png','business':'codecenter','url':'','text':'领取礼包'},{'action':'bbs','icon':'forum.png','business':'bbs','url':'','text':'参加活动'}],'params':[{'action':'goBanner','icon':'gift.png','business':'banner','url':'http://portal.example/outurl.html?linkid=1144','id':'0001'}]}]";
	/** 选择出的插入item json对象 */
	public static JSONObject currentItem = null;
	/** 默认的config字符串配置对象 */
	public static JSONArray defaultConfig = null;
	/**
	 * 退出对话panel类型为：图标入口
	 */
	private static final int TYPE_LIST = 0;
	/**
	 * 退出对话panel类型为：底部banner、两个button入口
	 */
	private static final int TYPE_BUTTONS = 2;

	public static View getExContentView(Context context) {
		try {
			if (null == defaultConfig) {
				Logger.log(LOG_TAG, "getExContentView", "读取DEFAULT_CONFIG");
				defaultConfig = new JSONArray(DEFAULT_CONFIG);
			}
			// 初始化配置问题
			ExDialogCtrl.statSuffix = "";
			// Each call resets both values, so only a banner built during this call leaves a
			// suffix behind.
			ExDialogCtrl.configArray = defaultConfig;

			JSONArray configArray = ExDialogCtrl
					.filterByType(ExDialogCtrl.configArray, ExDialogCtrl
							.resolveType());
			// 如果读取不到某种空间的item数组，则读取默认配置
			if (configArray.length() < 1) {
				Logger.log(LOG_TAG, "getExContentView", "读取type:"
						+ ExDialogCtrl.currentType + "失败，从DEFAULT_CONFIG读取");
				configArray = ExDialogCtrl.filterByType(new JSONArray(
						DEFAULT_CONFIG), ExDialogCtrl.currentType);
			}
			// nextInt(n) already returns 0..n-1, so % (n + 1) leaves it unchanged: with n = 2 the
			// index is 0 or 1. n must be at least 1 here, since nextInt rejects 0.
			int selectIndex = new java.util.Random().nextInt(configArray
					.length())
					% (configArray.length() + 1);
			currentItem = configArray.getJSONObject(selectIndex);

			Logger.log(LOG_TAG, "getExContentView",
					"将要显示type:" + ExDialogCtrl.currentType + "第" + selectIndex
							+ "条");
			int type = currentItem.optInt("type");
			JSONArray params = currentItem.optJSONArray("params");

			// Any other type yields null, as does a JSON error below.
			switch (type) {
			case TYPE_LIST:
				return buildListLayout(context, params);
			case TYPE_BUTTONS:
				return buildBannerLayout(context, params);
			default:
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.log(LOG_TAG, "getExContentView", "json", "", e, 2,
					AppConfig.moduleVersion);
		}

		return null;
	}

	/**
	 * Each param becomes a white-bordered BorderLayout holding a centered TextView. Every item
	 * gets the same weight of 16, so the items split the column's height evenly. The margins are
	 * 10 on the sides and bottom.
	 */
	private static View buildListLayout(Context context, JSONArray params)
			throws JSONException {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 16);
		itemParams.setMargins(10, 0, 10, 10);
		LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 16);

		for (int i = 0; i < params.length(); i++) {
			JSONObject configObj = params.getJSONObject(i);
			String text = configObj.optString("text", "");
			String icon = configObj.optString("icon", "");
			String url = configObj.optString("url", "");
			final String business = configObj.optString("business", "");
			String action = configObj.optString("action", "");
			BorderLayout view = new BorderLayout(context, "#ffffff");
			TextView textview = new TextView(context);
			textview.setText(text);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(ScreenUtil.toTextSize(ScreenUtil.dipToPx(24),
					ScreenUtil.getDensity()));
			textview.setGravity(Gravity.CENTER);
			textview.setCompoundDrawablePadding(10);

			// The icon is optional. When present, it is bounded to a 40 by 40 dip square and drawn
			// left of the text, 10 away from it.
			if (StringUtils.isNotEmpty(icon)) {
				Drawable d = WidgetDrawableUtil.loadDrawable(context, icon);
				d.setBounds(new Rect(0, 0, ScreenUtil.dipToPx(40),
						ScreenUtil.dipToPx(40)));
				textview.setCompoundDrawables(d, null, null, null);
			}

			// The border turns highlighted on press and back to white on release. Returning false
			// leaves the event unconsumed, so the click listener still fires.
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						if (v instanceof BorderLayout) {
							((BorderLayout) v).setBorderColor("#ef7f25");
						}
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						if (v instanceof BorderLayout) {
							((BorderLayout) v).setBorderColor("#ffffff");
						}
					}
					return false;
				}
			});

			// A non-empty business goes to LoginGuard.request, otherwise the url is opened under
			// "exPage". The stat tag follows the same choice.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(business)) {
						LoginGuard.request(business, "", "", business);
					} else {
						LoginGuard.openUrl("exPage", url);
					}

					if (StringUtils.isNotEmpty(business)) {
						ExDialogCtrl.statLog(business,"L");
					} else{
						ExDialogCtrl.statLog("exPage","L");
					}
				}
			});

			view.addView(textview, textParams);

			content.addView(view, itemParams);
		}
		return content;
	}

	/**
	 * Each param becomes a weighted wrapper holding one ImageView, whose bitmap ExDialogCtrl loads
	 * from the param's icon and id.
	 */
	private static View buildBannerLayout(Context context, JSONArray params)
			throws JSONException {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		LayoutParams itemParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 16);
		itemParams.setMargins(0, 0, 0, 0);
		LayoutParams imageParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, 16);
		imageParams.setMargins(0, 0, 0, 0);

		for (int i = 0; i < params.length(); i++) {
			JSONObject configObj = params.getJSONObject(i);
			String text = configObj.optString("text", "");
			String icon = configObj.optString("icon", "");
			String url = configObj.optString("url", "");
			final String business = configObj.optString("business", "");
			String action = configObj.optString("action", "");

			// The suffix is overwritten for each param, so after the loop it holds the last
			// param's id with a leading underscore, e.g. "_0001" for the default banner.
			ExDialogCtrl.statSuffix = "_" + configObj.optString("id", "");

			LinearLayout view = new LinearLayout(context);
			ImageView bannerView = new ImageView(context);
			bannerView.setImageBitmap(ExDialogCtrl.loadBannerBitmap(icon,
					configObj.optString("id", "")));

			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						if (v instanceof BorderLayout) {
							((BorderLayout) v).setBorderColor("#ef7f25");
						}
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						if (v instanceof BorderLayout) {
							((BorderLayout) v).setBorderColor("#ffffff");
						}
					}

					return false;
				}
			});
			// A download through ExDialogCtrl starts only when url is non-empty, while the click
			// is logged either way.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(url)) {
						ExDialogCtrl.downloadNineGame(url);
					}

					if (StringUtils.isNotEmpty(business)) {
						ExDialogCtrl.statLog(business,"L");
					} else{
						ExDialogCtrl.statLog("exPage","L");
					}
				}
			});
			view.addView(bannerView, imageParams);
			content.addView(view, itemParams);
		}

		return content;
	}

}
