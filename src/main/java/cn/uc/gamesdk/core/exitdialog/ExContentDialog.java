/*
 * Builds a fixed-size, title-less dialog whose body is an ExDialogLayout laid out from an
 * ExDialogConfig. The Builder collects an Activity, a content view and two listeners. Its create()
 * then picks a layout config by ExDialogCtrl.currentType and wires the positive listener to the
 * left item and the negative listener to the right and close items. The banner config reads its
 * button specs from ExContentLayoutFactory.currentItem, so that item must already be chosen. The
 * back key works through the shared ExDialogCtrl.isShowing flag: the first press shows a hint
 * toast and a later press exits through the positive listener.
 */
package cn.uc.gamesdk.core.exitdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.view.style.ButtonStyle;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.exitdialog.ctrl.ExDialogCtrl;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;
import cn.uc.gamesdk.core.util.ScreenUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExContentDialog extends Dialog {
	/** 点击事件监听器 */
	private DialogInterface.OnClickListener clickListener;
	ExDialogLayout content;
	ExDialogConfig config;

	public ExContentDialog(Activity context,
			DialogInterface.OnClickListener clickListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(
				WidgetDrawableUtil.loadDrawable(context, "bg.9.png"));
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Both sizes are given in dip and converted to pixels, so the window is 460 by 365 dip
		// whatever the screen density.
		lp.width = ScreenUtil.dipToPx(460);
		lp.height = ScreenUtil.dipToPx(365);
		// Setting flags to 0 drops every window flag the attributes carried before, including any
		// the Dialog set by default.
		lp.flags = 0;
		dialogWindow.setAttributes(lp);
		// The back key is still taken over by onBackPressed below, so cancelling by back needs two
		// presses; a touch outside cancels at once.
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		this.clickListener = clickListener;
	}

	/**
	 * Holds the inputs until create(), which builds the dialog once and caches it.
	 */
	public static class Builder {
		private static String TAG = "Builder";
		private ExDialogLayout content = null;
		private View contentView = null;
		private ExContentDialog dialog = null;
		private DialogInterface.OnClickListener positiveListener = null;
		private DialogInterface.OnClickListener negativeListener = null;
		private Activity activity;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * DIALOG type DOWNLOADCLIENT gets the banner config resized to 432 by 273. Every other
		 * type gets the default config cut to 315 high, with both items moved down from y 200 to
		 * 250. Title and message are hidden in both. update() runs only after all overrides, so it
		 * sees the final values.
		 */
		private ExDialogConfig buildConfig() {
			ExDialogConfig config = null;
			if (ExDialogCtrl.currentType == ExDialogCtrl.ExDialogType.DOWNLOADCLIENT) {
				config = (ExDialogConfig) createBannerConfig();
				config.height = 273;
				config.width = 432;
				config.messageConfig.visible = false;
				config.titleConfig.visible = false;
			} else {
				config = (ExDialogConfig) createDefaultConfig();
				config.height = 315;
				config.messageConfig.visible = false;
				config.titleConfig.visible = false;
				config.rightItemConfig.y = 250;
				config.leftItemConfig.y = 250;
			}
			config.update();
			return config;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * The dialog is built only on the first call and later calls return the same instance, so
		 * listeners or a content view set after the first create() have no effect.
		 * positiveListener is also handed to the dialog itself for the back-key exit.
		 */
		public ExContentDialog create() {
			if (dialog == null) {
				dialog = new ExContentDialog(activity, positiveListener);
				ExDialogConfig config = buildConfig();
				content = new ExDialogLayout(dialog, config, contentView);
				content.setLeftClickListener(positiveListener);
				content.setRightClickListener(negativeListener);
				content.setCloseClickListener(negativeListener);

				dialog.setContentView(content);
			}
			return dialog;
		}

		public Builder setNegativeButton(
				DialogInterface.OnClickListener listener) {
			negativeListener = listener;
			return this;
		}

		public void show() {
			create().show();
		}

		/**
		 * Lays out two 190 by 60 buttons at y 200: a black one on the right side slot at x 10 and
		 * an orange one at x 210. It also places a 400 by 150 content slot at (20, 90) with a logo
		 * banner in the top-left corner.
		 */
		protected LayoutConfig createDefaultConfig() {

			ExDialogConfig dialogConfig = new ExDialogConfig(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 410,
					405, "", "bg.9.png");
			// 标题的logo
			dialogConfig.bannerConfig.normalImage = "logo.png";
			dialogConfig.bannerConfig.height = 45;
			dialogConfig.bannerConfig.width = 80;
			dialogConfig.bannerConfig.x = 24;
			dialogConfig.bannerConfig.y = 24;
			dialogConfig.bannerConfig.defaultImage = "logo.png";

			// 正文文字
			dialogConfig.messageConfig.height = 45;
			dialogConfig.messageConfig.width = 100;
			dialogConfig.messageConfig.x = 115;
			dialogConfig.messageConfig.y = 33;
			dialogConfig.messageConfig.textColor = "#ffffff";
			dialogConfig.messageConfig.textSize = 24;

			// 右侧按钮的 样式
			dialogConfig.rightItemConfig.width = 190;
			dialogConfig.rightItemConfig.height = 60;
			dialogConfig.rightItemConfig.normalImage = "btn_black.9.png";
			dialogConfig.rightItemConfig.pressedImage = "btn_black_press.9.png";
			dialogConfig.rightItemConfig.y = 200;
			dialogConfig.rightItemConfig.x = 10;
			dialogConfig.rightItemConfig.text = "继续游戏";
			dialogConfig.rightItemConfig.textColor = "#ffffffff";
			dialogConfig.rightItemConfig.textSize = 24;
			// 左侧按钮的 样式
			dialogConfig.leftItemConfig.width = 190;
			dialogConfig.leftItemConfig.height = 60;
			dialogConfig.leftItemConfig.normalImage = "btn_orange.9.png";
			dialogConfig.leftItemConfig.pressedImage = "btn_orange_press.9.png";
			dialogConfig.leftItemConfig.y = 200;
			dialogConfig.leftItemConfig.x = 210;
			dialogConfig.leftItemConfig.text = "退出游戏";
			dialogConfig.leftItemConfig.textColor = "#ffffffff";
			dialogConfig.leftItemConfig.textSize = 24;
			// 中间的 插入内容、广告位设置
			dialogConfig.contentConfig.width = 400;
			dialogConfig.contentConfig.height = 150;
			dialogConfig.contentConfig.y = 90;
			dialogConfig.contentConfig.x = 20;
			dialogConfig.contentConfig.margin = 20;

			return dialogConfig;
		}

		/**
		 * Button specs come from the "buttons" array of currentItem, which getExContentView must
		 * have set first. Index 0 fills the right item and index 1 fills the left item. Missing
		 * keys in an entry become empty strings.
		 */
		protected LayoutConfig createBannerConfig() {

			ExDialogConfig dialogConfig = new ExDialogConfig(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 410,
					405, "", "bg.9.png");
			// 标题的logo
			dialogConfig.bannerConfig.normalImage = "logo.png";
			dialogConfig.bannerConfig.height = 45;
			dialogConfig.bannerConfig.width = 80;
			dialogConfig.bannerConfig.x = 24;
			dialogConfig.bannerConfig.y = 12;
			dialogConfig.bannerConfig.defaultImage = "logo.png";

			// 正文文字
			dialogConfig.messageConfig.height = 0;
			dialogConfig.messageConfig.width = 100;
			dialogConfig.messageConfig.x = 115;
			dialogConfig.messageConfig.y = 33;
			dialogConfig.messageConfig.textColor = "#ffffff";
			dialogConfig.messageConfig.textSize = 24;

			// 底部banner view的 样式 右侧按钮 左侧按钮
			JSONArray buttonArray = ExContentLayoutFactory.currentItem
					.optJSONArray("buttons");
			try {
				if (buttonArray.length() > 0) {
					JSONObject rightBtnJsonObj = buttonArray.getJSONObject(0);
					ButtonStyle rightBtn = dialogConfig.rightItemConfig;
					int rightBtnWidth = 195;
					// With one button the width is 195 + 213 = 408, so it spans both slots. With
					// two buttons each is 195 wide, the right one at x 12 and the left one at x
					// 225 (12 + 195 + an 18 gap).
					if(buttonArray.length() > 1){
						rightBtnWidth = 195;
					} else {
						rightBtnWidth = 195 + 213;
					}
					rightBtn.width = rightBtnWidth;
					rightBtn.height = 60;
					rightBtn.normalImage = "btn_black.9.png";
					rightBtn.pressedImage = "btn_black_press.9.png";
					rightBtn.icon = rightBtnJsonObj.optString("icon", "");
                    rightBtn.y = 200;
					rightBtn.x = 12;
					rightBtn.text = rightBtnJsonObj.optString("text", "");
					rightBtn.textColor = "#ffffffff";
					rightBtn.textSize = 24;
					rightBtn.url = rightBtnJsonObj.optString("url", "");
					rightBtn.business = rightBtnJsonObj.optString("business", "");
					rightBtn.action = rightBtnJsonObj.optString("action", "");
				}

				if (buttonArray.length() > 1) {
					JSONObject leftBtnJsonObj = buttonArray.getJSONObject(1);
					// 左侧按钮的 样式
					dialogConfig.leftItemConfig.width = 195;
					dialogConfig.leftItemConfig.height = 60;
					dialogConfig.leftItemConfig.normalImage = "btn_black.9.png";
					dialogConfig.leftItemConfig.pressedImage = "btn_black_press.9.png";
					dialogConfig.leftItemConfig.icon = leftBtnJsonObj.optString(
							"icon", "");
					dialogConfig.leftItemConfig.y = 200;
					dialogConfig.leftItemConfig.x = 225;
                    dialogConfig.leftItemConfig.text = leftBtnJsonObj
							.optString("text", "");
					dialogConfig.leftItemConfig.textColor = "#ffffffff";
					dialogConfig.leftItemConfig.textSize = 24;
					dialogConfig.leftItemConfig.url = leftBtnJsonObj.optString(
							"url", "");
					dialogConfig.leftItemConfig.business = leftBtnJsonObj
							.optString("business", "");					
					dialogConfig.leftItemConfig.action = leftBtnJsonObj
							.optString("action", "");
				} else {
					// With fewer than two entries the left item is hidden, so only the widened
					// right button shows.
					dialogConfig.leftItemConfig.visible = false;
				}
			} catch (JSONException e) {
				Logger
						.warn(TAG, "initBannerConfig",
								"read exdialog's banner's buttons config :"
										+ buttonArray + ",msg is "
										+ e.getMessage());
				e.printStackTrace();
			}

			// 关闭按钮的样式
			dialogConfig.closeItemConfig.width = 18;
			dialogConfig.closeItemConfig.height = 18;
			dialogConfig.closeItemConfig.y = 27;
			dialogConfig.closeItemConfig.margin = 24;
			dialogConfig.closeItemConfig.icon = "btn_exdialog_close.png";
			dialogConfig.closeItemConfig.backgroundColor = "#00ff0000";

			// 中间的 插入内容、广告位设置
			dialogConfig.contentConfig.width = 400 + 8;
			dialogConfig.contentConfig.height = 92;
			dialogConfig.contentConfig.y = 81;
			dialogConfig.contentConfig.x = 12;
			dialogConfig.contentConfig.margin = 12;

			return dialogConfig;
		}
	}

	 /**
	  * optInt yields 0 for a missing "intervalForBack", so a missing key and any value below 1
	  * both fall back to 8 before reaching showToast. Setting isShowing makes the next back press
	  * take the exit branch of onBackPressed.
	  */
	 public void showBackHint(){
		int intervalForback = ExContentLayoutFactory.currentItem
		.optInt("intervalForBack");
		if(1 > intervalForback){
			// 默认按返回键的点击间隔
			intervalForback = 8;
		}
		ExDialogCtrl.showToast("再按一次返回键退出",intervalForback);
		ExDialogCtrl.isShowing = true;
	}
	@Override
	public void onBackPressed() {
		if (!ExDialogCtrl.isShowing) {
			showBackHint();
		} else {
			clickListener.onClick(this, 0);
			ExDialogCtrl.statLog("exit", "E");
			super.onBackPressed();
		}
	}

}
