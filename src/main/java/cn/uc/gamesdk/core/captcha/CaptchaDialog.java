/*
 * Base for a captcha dialog that the user cannot dismiss by tapping outside it. The constructor
 * stores the image URL and result callback and creates the logo, input, captcha and button widgets
 * that subclasses lay out. show() calls the subclass's buildContent() before displaying the
 * dialog. loadCaptcha() asks CaptchaCtrl for the image and posts the returned Drawable to
 * GlobalVars.globalHandler, where the subclass's setCaptchaImage handles it.
 */
package cn.uc.gamesdk.core.captcha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.uc.gamesdk.core.control.CaptchaCtrl;
import cn.uc.gamesdk.core.ui.widget.CaptchaWidget;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

public abstract class CaptchaDialog extends Dialog {
	/**
	 * Codes passed as the first callback argument: subclasses send RESULT_SUBMIT with the entered
	 * text, or RESULT_CANCEL with null.
	 */
	public static final int RESULT_SUBMIT = 1;
	public static final int RESULT_CANCEL = 2;

	private final static String TAG = "CaptchaDialog";

	protected CaptchaType scene = CaptchaType.Login;
	protected UniversalCallback<String> callback = null;
	protected Context context;

	protected ImageView logoImage;
	protected EditText inputField;
	protected CaptchaWidget captchaView;

	protected Button submitButton;

	protected String imageUrl = "";
	/**
	 * The base class never changes this flag; subclasses set and clear it around a fetch, and
	 * isLoading() exposes it.
	 */
	protected boolean loading = false;

	public CaptchaDialog(final Context context, final String imageUrl,
			UniversalCallback<String> callback) {
		super(context);

		this.context = context;
		this.imageUrl = imageUrl;
		this.callback = callback;

		logoImage = new ImageView(context);
		inputField = new EditText(context);
		captchaView = new CaptchaWidget(context);
		submitButton = new Button(context);

		// Since the dialog is not cancelable, Dialog.onBackPressed does not cancel it, so
		// onBackPressed below has to call dismiss() itself.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 加载验证码
	 */
	public void loadCaptcha() {
		// The result code is ignored and the Drawable may be null; setCaptchaImage must handle
		// both a loaded and a missing image.
		UniversalCallback<Drawable> callback = new UniversalCallback<Drawable>() {
			@Override
			public void callback(Integer code, final Drawable result) {
				// Runs setCaptchaImage on the thread of GlobalVars.globalHandler instead of the
				// thread that delivered the result.
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						setCaptchaImage(result);
					}
				});
			}
		};
		CaptchaCtrl.refreshCaptcha(imageUrl, callback);
	}

	/**
	 * 显示验证码
	 * 
	 * @param drawable
	 *            图片
	 */
	protected abstract void setCaptchaImage(Drawable drawable);

	/**
	 * 设置当前弹框作用域
	 * 
	 * @param scene
	 *            不同的界面调用到验证码
	 */
	protected void setScene(CaptchaType scene) {
		this.scene = scene;
	}

	public CaptchaType getScene() {
		return scene;
	}

	public boolean isLoading() {
		return loading;
	}

	protected abstract void buildContent();

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Without this call the back key would leave the dialog open, because it is not
		// cancelable.
		dismiss();
		super.onBackPressed();
	}

	@Override
	public void show() {
		// Content is rebuilt on every show(), so subclasses must let buildContent run more than
		// once on the same widgets.
		buildContent();
		super.show();
	}
}
