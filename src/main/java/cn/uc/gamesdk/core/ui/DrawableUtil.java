/*
 * Static helpers that convert dip to pixels and build drawables for SDK widgets. They cover
 * rounded gradient shapes, state lists for pressed, disabled, focused and checked states, bitmaps
 * turned by a half rotation, and images or nine-patches read through RexConfCtrl. The methods
 * share no state of their own. They read display metrics through GlobalVars.context or
 * ToastUtil.getContext(), so those contexts must be set before the first call. Several builders
 * reuse each other: createStateDrawable calls createCornerDrawable twice, and flipDrawable renders
 * through drawableToBitmap.
 */
package cn.uc.gamesdk.core.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.core.base.AppConfig;
import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StorageUtil;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.ui.drawable.CornerButtonDrawable;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.IOException;
import java.io.InputStream;

public class DrawableUtil {

    private static final String TAG = "DrawableUtil";

    /** 
     * @description 把dp值转换成px值 
     * @param dpValue 
     */
    public static int dpToPx(float dpValue) {  
    	DisplayMetrics metrics = GlobalVars.context.getResources().getDisplayMetrics();  
    	// Scales by densityDpi/160 and truncates: at 480 dpi, 10 dp gives 10*3.0 = 30 px. There is
    	// no rounding, so 10.5 dp at 240 dpi gives 15, not 16.
    	return (int) (dpValue*(metrics.densityDpi/ 160f)); 
    }  
	
	
	/**
	 * 将dip值转换为实际展示的px值
	 * @param rawDip
	 */
	public static int dipToPx(int rawDip) {
		float density = ToastUtil.getContext().getResources().getDisplayMetrics().density;
		// Adds 0.5 before the cast so the result rounds to the nearest pixel: density 1.5 and 7
		// dip give 10.5+0.5 = 11 px.
		return (int) (density * rawDip + 0.5f);
	}
	
    /**
     * 将Drawable绘制为Bitmap
     * @param drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) { 
	  	// Uses the intrinsic size, so the drawable must report a positive width and height.
	  	// Bitmap.createBitmap rejects zero or negative sizes, such as the -1 of a plain color
	  	// drawable.
	  	int width = drawable.getIntrinsicWidth(); 
	  	int height = drawable.getIntrinsicHeight(); 
	  	Bitmap bitmap = Bitmap.createBitmap( 
	  	width,height, 
	  	drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565); 
	  	Canvas canvas = new Canvas(bitmap); 
	  	drawable.setBounds(0, 0,width,height); 
	  	drawable.draw(canvas); 
	  	return bitmap;
    }

    
    /**
     * @param assetFileName 文件名，引用方式如：ucgamesdk/images/bg.9.png
     */
	@SuppressLint("NewApi")
	public static BitmapDrawable getAssetDrawable(String assetFileName) {
	    // Stays null if opening or reading the file throws IOException; the error is logged and
	    // the caller receives null.
	    BitmapDrawable res = null;
		InputStream is = null;
	    try {
	        final Context ctx = GlobalVars.context;
	        
	    	is = RexConfCtrl.getFileInCurrentRexProj(assetFileName);
	        res = new BitmapDrawable(ctx.getResources(), is);
	    } catch (IOException e) {
	        Logger.log("getDrawableByFileName", "getAssetDrawable", e.getMessage());
	    } finally {
	    	// Runs on every path, so the stream is closed whether decoding succeeded or not.
	    	StreamUtils.closeQuietly(is);
	    }
	    return res;
	}
    
	public static Drawable createCornerDrawable(int bgColor, int strokeColor){
		GradientDrawable defaultDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,new int[] {bgColor, bgColor});
		// Corner radius and stroke width are raw pixels, not dip.
		defaultDrawable.setCornerRadius(8);
        defaultDrawable.setStroke(1, strokeColor);
        
        return defaultDrawable;
    };
	
	public static Drawable createStateDrawable(int normalCol, int pressCol, int strokeCol){
		
		Drawable defaultDrawable = createCornerDrawable(normalCol, strokeCol);
		
        Drawable pressedDrawable = createCornerDrawable(pressCol, strokeCol);;
        
        StateListDrawable stateDrawable = new StateListDrawable();
        // Entries are matched in order and the first fit wins, so a disabled view takes the normal
        // shape even while pressed.
        stateDrawable.addState(new int[] { - android.R.attr.state_enabled },
                defaultDrawable);
        stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                pressedDrawable);
        
        return stateDrawable;
	}
	
	public static Drawable createButtonDrawable(int width,int height, int normalCol, int strokeCol){
		CornerButtonDrawable cbd = new CornerButtonDrawable(width, height, normalCol, strokeCol);
		return cbd.create();
	}
	
	public static Drawable createStateListDrawable(Drawable defaultColor, Drawable pressedColor){
		StateListDrawable buttonDrawable = new StateListDrawable();
        // Same order rule as createStateDrawable: a disabled view shows defaultColor even when
        // pressed.
        buttonDrawable.addState(new int[] { - android.R.attr.state_enabled },
        		defaultColor);
        buttonDrawable.addState(new int[] { android.R.attr.state_pressed },
        		pressedColor);
        return buttonDrawable;
	}

	public static  Drawable decodeFlippedDrawable(InputStream is){
		
		Matrix matrix = new Matrix();
		// A 180-degree rotation turns the image upside down and also mirrors it left to right.
		matrix.setRotate(180);  
		
		// The stream is read but not closed here; the caller keeps ownership of it.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        
		return new BitmapDrawable(bitmap);
	}
	
	public static StateListDrawable createCheckBoxDrawable()
	{
		int stroker_width = 1;
		int stroker_color = 0xFF888888;
		int bg_color=Color.WHITE;
		float radius = 0.5f;
		int checked_check_mark_width = dipToPx(20);
		// These values become the box's intrinsic size through setSize below, a 20 dip square.
		int checked_check_mark_height = dipToPx(20);
		int padding = 0;
		
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(stroker_width, stroker_color);
		gd.setColor(bg_color);
		gd.setCornerRadius(radius);
		gd.setSize(checked_check_mark_width, checked_check_mark_height);
		gd.setBounds(padding, padding, padding, padding);
		
		Bitmap bitmap = StorageUtil.loadAssetBitmap(ToastUtil.getContext(), "ucgamesdk/images/uc_agreetick.png");
		BitmapDrawable checkedCheckMark = StorageUtil.toBitmapDrawable(bitmap);
		// The tick is layered over the bordered box, so the checked state shows both while the
		// unchecked state shows the box alone.
		LayerDrawable bg_checked = new LayerDrawable(new Drawable[] { gd, checkedCheckMark });
		
		StateListDrawable stateListDrawable = new StateListDrawable();
		// state_checked and its negation together cover every state, so one of the two entries
		// always applies.
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, bg_checked);
		stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, gd);
		
		return stateListDrawable;
	}
	
	/**
	 * Create a button version suitable for current version of Android.
	 * @param normalCol
	 * @param pressCol
	 * @param strokeCol
	 * @param height
	 */
	public static Drawable createVersionedButtonDrawable(int normalCol, int pressCol, int strokeCol, int height)
	{
		int versionLimit = Build.VERSION_CODES.JELLY_BEAN_MR1;
		// Width is 1.5 times the height: a height of 40 gives a drawable 60 wide.
		int width = (int) (1.5 * height);
        Drawable shapeDrawable = DrawableUtil.createButtonDrawable(width, height, normalCol, strokeCol);
        
        Drawable result = shapeDrawable;
        
        // Below API 17 (JELLY_BEAN_MR1) a state list with a separate pressed shape is built. On 17
        // and later the single shape is returned with no pressed variant.
        if (Build.VERSION.SDK_INT < versionLimit)
        {
        	Drawable pressedDrawable = DrawableUtil.createButtonDrawable(width, height, pressCol, strokeCol);
	        StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[] { - android.R.attr.state_enabled },
					shapeDrawable);
			selector.addState(new int[] { android.R.attr.state_pressed },
					pressedDrawable);
			result = selector;
        }
        
        return result;
	}
	
	/**
     * Flip a drawable.
     * @param drawable
     */
    public static Drawable flipDrawable(Drawable drawable)
    {
		Matrix matrix = new Matrix();
		matrix.setRotate(180);  
		
		Bitmap bitmap1 = DrawableUtil.drawableToBitmap(drawable);
		// Renders the drawable to a bitmap first, so the result is a fixed bitmap that no longer
		// follows the source drawable's states or later changes.
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
        
		return new BitmapDrawable(bitmap2);
	}
    
    public static Drawable createFocusStateDrawable(Drawable off, Drawable on){
    	StateListDrawable stateDrawable = new StateListDrawable();
        // Order matters because the first matching entry wins: an enabled view that is focused or
        // pressed shows on, and otherwise falls through to off.
        stateDrawable.addState(new int[] { android.R.attr.state_focused },
                on);
        stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                on);
        stateDrawable.addState(new int[] { android.R.attr.state_enabled },
                off);
    	
    	return stateDrawable;
    }

    public static Drawable getNinePatchDrawable(String filename) {
		Drawable res = null;
		InputStream is = null;
		Bitmap bm = null;
		try {
			is = RexConfCtrl.getFileInCurrentRexProj(filename);
			Rect padding = new Rect();
			// The padding rect is filled from the nine-patch data during decoding, then handed to
			// NinePatchDrawable as its content padding.
			bm = BitmapFactory.decodeStream(is, padding, null);
			byte[] chunk = bm.getNinePatchChunk();
			// Without an embedded nine-patch chunk, the bitmap is wrapped as a plain
			// BitmapDrawable, so an ordinary image file also works.
			if (chunk == null) {
				res = new BitmapDrawable(bm);
			} else {
				res = new NinePatchDrawable(GlobalVars.context.getResources(), bm, chunk, padding, null);
			}
		} catch (IOException e) {
			Logger.log("DrawableUtil","getNiceDrawableFromName","io","failed read file " + filename, e, 3, AppConfig.moduleVersion);
		} catch (Exception e) {
			// Any other exception is logged the same way and the method returns null. One example
			// is a null bitmap from undecodable data, which fails at getNinePatchChunk.
			Logger.log("DrawableUtil","getNiceDrawableFromName","io","failed read file " + filename, e, 3, AppConfig.moduleVersion);
		} finally {
			StreamUtils.closeQuietly(is);
		}
		
		return res;
	}

	
}
