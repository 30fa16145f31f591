package cn.uc.gamesdk.core.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import cn.uc.gamesdk.core.consts.LoginWidgetConst;
import cn.uc.gamesdk.core.util.StreamUtils;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.pay.config.RexConfCtrl;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 用于解决Widget资源的工具类
 * 
 */
public class WidgetDrawableUtil {

	/**
	 * log 标识
	 */
	private static final String TAG = "WidgetDrawableUtil";

	/**
	 * Once true, it stays true for the life of the process, and every later load reads only local
	 * files. It is set only when the project lookup throws FileNotFoundException.
	 */
	private static Boolean localResourcesOnly = false;

	/**
	 * Creates a color state list
	 * 
	 * @param defaultColor
	 *            Color for default state
	 * @param pressedColor
	 *            Color for pressed state
	 * @return The color state list
	 */
	public static ColorStateList createColorStateList(int defaultColor,
			int pressedColor) {
		// The pressed entry must come first, because the first matching state wins and the empty
		// set matches every state. colors[i] pairs with state[i].
		int[][] state = new int[2][];
		state[0] = new int[] { android.R.attr.state_pressed };
		state[1] = new int[0];

		int[] colors = new int[] { pressedColor, defaultColor };

		return new ColorStateList(state, colors);
	}

	/**
	 * Creates a color state list
	 * 
	 * @param defaultColor
	 *            Color in hex format for default state
	 * @param pressedColor
	 *            Color in hex format for pressed state
	 * @return The color state list
	 */
	public static ColorStateList createColorStateListFromHex(
			String defaultColor, String pressedColor) {
		int[][] state = new int[2][];
		state[0] = new int[] { android.R.attr.state_pressed };
		state[1] = new int[0];

		// parseColor takes "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on other
		// input.
		int[] colors = new int[] { Color.parseColor(pressedColor),
				Color.parseColor(defaultColor) };

		return new ColorStateList(state, colors);
	}

	/**
	 * decode drawable from inputstream
	 * 
	 * @param context
	 *            Context
	 * @param is
	 *            InputStream
	 * @return Drawable
	 */
	private static Drawable decodeDrawable(Context context, InputStream is) {
		// Returns null for a null stream or an image that can't be decoded. A non-null stream is
		// always closed.
		Drawable drawable = null;

		if (is != null) {
			try {
				Rect rect = new Rect();
				Bitmap bmp = BitmapFactory.decodeStream(is, rect, null);
				byte[] chunk = bmp.getNinePatchChunk();

				// A chunk is present only for compiled nine-patch images, and rect receives their
				// padding. Plain images become a BitmapDrawable.
				if (chunk == null) {
					drawable = new BitmapDrawable(bmp);
				} else {
					drawable = new NinePatchDrawable(context.getResources(),
							bmp, chunk, rect, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				StreamUtils.closeQuietly(is);
			}
		}

		return drawable;
	}

	/**
	 * Load a drawable. This method will lookup a resource from the current
	 * resource project and, failing that, from the local files directory.
	 * 
	 * @param context
	 *            The application's context
	 * @param resourceName
	 *            The name of the resource to load. This should specify the file
	 *            name and file extension of the resource.
	 * @return the drawable, or null if it could not be loaded
	 */
	public static Drawable loadDrawable(Context context, String resourceName) {
		// Example: "btn.png" becomes RESOURCE_PATH + "/btn.png". The same subpath is used for the
		// project lookup and the local lookup.
		String resourceSubPath = LoginWidgetConst.RESOURCE_PATH + File.separator
				+ resourceName;
		InputStream is = null;

		if (localResourcesOnly) {
			is = openLocalResource(resourceSubPath);
			if (is == null) {
				// A missing local resource ends the process, so this call does not return
				// normally.
				showUpdateCompleteAndRestart();
			}
		} else {
			try {
				is = RexConfCtrl.getFileInCurrentRexProj(resourceSubPath);
			} catch (FileNotFoundException e) {
				// Set before the local fallback, so later calls skip the project lookup entirely.
				localResourcesOnly = true;
				is = openLocalResource(resourceSubPath);
				if (is == null) {
					showUpdateCompleteAndRestart();
				}
			} catch (IOException e) {
				// Other IO errors leave is null, which returns null without switching to local
				// mode.
				e.printStackTrace();
			}
		}

		return decodeDrawable(context, is);
	}

	/**
	 * Create a new drawable state
	 * 
	 * @param normalState
	 *            Drawable to be assigned to normal states
	 * @param focusedState
	 *            Drawable to be assigned to focus and pressed states
	 * @return Drawable
	 */
	private static Drawable createStateDrawable(Drawable normalState,
			Drawable focusedState) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The first matching entry wins, so focused and pressed must come before enabled. A
		// disabled view matches no entry.
		stateListDrawable.addState(new int[] { android.R.attr.state_focused },
				focusedState);
		stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
				focusedState);
		stateListDrawable.addState(new int[] { android.R.attr.state_enabled },
				normalState);
		return stateListDrawable;
	}

	/**
	 * 调用提示，资源更新完成
	 */
	private static void showUpdateCompleteAndRestart() {

		// A Toast needs a Looper on its thread. This thread prepares one and loops so the toast
		// can show while the caller sleeps.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(GlobalVars.context, "资源更新完成，请重新进入游戏",
						Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}).start();

		try {
			// Blocks the calling thread for about the length of a long toast, so the message is
			// seen before the process ends.
			Thread.sleep(3500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Sends the user to the home screen before the process is ended.
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalVars.context.startActivity(intent);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Set background to a view
	 * 
	 * @param view
	 *            View to be assigned
	 * @param resourceName
	 *            Name of resource to be assigned
	 */
	public static void setBackground(View view, String resourceName) {

		// A null or empty name leaves the background unchanged. A resource that fails to load sets
		// a null background.
		if (StringUtils.isNotEmpty(resourceName)) {
			view.setBackgroundDrawable(loadDrawable(view.getContext(),
					resourceName));
		}
	}

	/**
	 * Set background to a view
	 * 
	 * @param view
	 *            View to be assigned
	 * @param defaultResourceName
	 *            Name of resource to be assigned to view default state
	 * @param focusedResourceName
	 *            Name of resource to be assigned to view focused state
	 */
	public static void setBackgroundWithStates(View view,
			String defaultResourceName, String focusedResourceName) {

		// Both names are required. If either is empty, the background is left untouched.
		if (StringUtils.isNotEmpty(focusedResourceName)
				&& StringUtils.isNotEmpty(defaultResourceName)) {

			Drawable defaultDrawable = loadDrawable(view.getContext(),
					defaultResourceName);
			Drawable focusedDrawable = loadDrawable(view.getContext(),
					focusedResourceName);

			view.setBackgroundDrawable(createStateDrawable(defaultDrawable,
					focusedDrawable));
		}
	}

	/**
	 * Check if a resource is available
	 * 
	 * @param resourceName
	 *            Resource name to be checked
	 * @return true if it exists, else return false.
	 */
	public static boolean resourceExists(String resourceName) {
		// Unlike loadDrawable, this neither reads nor sets localResourcesOnly and never restarts.
		// A failure to close the stream also reports false.
		boolean exists = true;
		String resourceSubPath = LoginWidgetConst.RESOURCE_PATH + File.separator
				+ resourceName;
		InputStream is = null;

		try {
			is = RexConfCtrl.getFileInCurrentRexProj(resourceSubPath);
			if (is == null) {
				exists = false;
			}
		} catch (FileNotFoundException e) {
			is = openLocalResource(resourceSubPath);
			if (is == null) {
				exists = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			exists = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					exists = false;
				}
			}
		}

		return exists;
	}

	/**
	 * Open a local resource Return an input stream for accessing the resource
	 * as a stream
	 * 
	 * @param resourcePath
	 *            path of the resource
	 * @return the input stream, or null if the operation fails
	 */
	private static InputStream openLocalResource(String resourcePath) {

		InputStream is = null;
		// The local copy lives at filesDir/ucgamesdk/ followed by the resource subpath.
		String filePath = GlobalVars.context.getFilesDir().getAbsolutePath()
				+ File.separator + "ucgamesdk" + File.separator + resourcePath;
		try {
			File file = new File(filePath);
			// Directories and missing paths give null instead of throwing.
			if (file.isFile() && file.exists()) {
				is = new FileInputStream(file);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return is;
	}

}
