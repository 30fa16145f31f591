package cn.uc.gamesdk.core.ui.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Font utilities
 */
public class FontUtil
{

    /**
     * Tag for UC SDK
     */
    public static final String TAG = "FontUtil";

    /**
     * Default font path
     */
    private static final String FONT_PATH = "ucgamesdk/loginwidget/font/FZYTK.TTF";


    /**
     * Get the default style customized typeface
     * 
     * @param context
     *            current context
     * 
     * @return return typeface
     */
    public static Typeface getDefaultTypeface(final Context context)
    {
        // Each call loads the font from assets again and nothing is cached, so callers that reuse
        // it should keep the result.
        return Typeface.createFromAsset(context.getAssets(), FONT_PATH);
    }


    /**
     * Get the default font with style
     * 
     * @param context
     *            current context
     * 
     * @param style
     *            Font style, bold, italic...
     * 
     * @return return typeface
     */
    public static Typeface getStyledTypeface(final Context context, final int style)
    {
        // style is a Typeface constant such as Typeface.BOLD, applied on top of the asset font.
        return Typeface.create(getDefaultTypeface(context), style);
    }


    /**
     * Get the a specific styled typeface
     * 
     * @param context
     *            current context
     * @param name
     *            asset path of the font
     * 
     * @return typeface
     */
    public static Typeface getTypefaceFromAsset(final Context context, final String name)
    {
        // name is a path relative to the assets root, in the same form as FONT_PATH.
        return Typeface.createFromAsset(context.getAssets(), name);
    }
}
