/*
 * Builds a horizontal strip with a vertically centred title followed by one clickable image per
 * configured icon, all read from an ItemConfig during construction. Icons whose image resource is
 * missing or whose drawable fails to load are left out, so the strip can show fewer icons than the
 * config lists.
 */
package cn.uc.gamesdk.core.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.util.ScreenUtil;
import cn.uc.gamesdk.core.ui.view.config.ItemConfig;
import cn.uc.gamesdk.core.ui.util.WidgetDrawableUtil;

@SuppressLint("ViewConstructor")
public class IconBar extends LinearLayout{
	private TextView titleText;
	private ItemConfig config = null;
	private Context context = null;
	
	/**
	 * Stores the context and config before buildLayout runs, because buildLayout reads both
	 * fields.
	 */
	public IconBar(Context context, ItemConfig config){
		super(context);
		this.context = context;
		this.config = config;
		buildLayout(); 
	}
	/**
	 * 构建标题文字和图标栏
	 */
	public void buildLayout() {
		LinearLayout scrollLayout = new LinearLayout(context);
		LayoutParams lp = new LinearLayout.LayoutParams(config.width,config.height, 16.0f);

		// 标题部分
		titleText = new TextView(context);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleText.setText(config.label.text);
		titleText.setTextColor(Color.parseColor(config.label.textColor));
		titleText.setTextSize(ScreenUtil.toPixels(config.label.textSize, ScreenUtil.getDensity()));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		scrollLayout.addView(titleText, lpTitle);

		// One LayoutParams instance is shared by every icon, giving each the same size and the
		// same right-hand gap.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(config.iconWidth, config.iconHeight);
		lp2.rightMargin = config.iconSpacing;

		for(ItemConfig.IconItem iconItem : config.icons){
			ImageView childLayout = new ImageView(context);
			// An icon is added only if its resource exists and its drawable loads; otherwise it is
			// skipped together with its click listener.
			if(WidgetDrawableUtil.resourceExists(iconItem.getImageName())){
				Drawable drawable = WidgetDrawableUtil.loadDrawable(context, iconItem.getImageName());
				if(drawable!=null){
					childLayout.setImageDrawable(drawable);
					childLayout.setOnClickListener(iconItem.getClickListener());
					scrollLayout.addView(childLayout,lp2);
				}
			}
		}
		addView(scrollLayout, lp);
	}
}
