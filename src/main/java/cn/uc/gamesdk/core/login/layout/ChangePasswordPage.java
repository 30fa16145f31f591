/*
 * Shows a one-field page that asks a user who logged in with a random password to set a new one,
 * and reports the end of that flow through a static RequestCallback. createPage builds an
 * UpdatePasswordLayout from a config derived from buildLayout and wires the confirm, back and key
 * listeners to it. Confirm validates the input, then a worker thread sends the old random password
 * and the new one through WidgetRequestCtrl. A successful request, a failed request and an allowed
 * back action each close the page, call the result callback and reset LayoutManager.
 * setResultCallback must run before any of those paths, and setPasswordExhausted decides for all
 * instances whether back is blocked.
 */
package cn.uc.gamesdk.core.login.layout;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.uc.gamesdk.core.common.ToastUtil;
import cn.uc.gamesdk.core.login.PasswordUpdateConfig;
import cn.uc.gamesdk.core.log.EventTracker;
import cn.uc.gamesdk.core.channel.SdkPreference;
import cn.uc.gamesdk.core.http.SdkResponse;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.ui.widget.base.BaseLoginCtrl;
import cn.uc.gamesdk.core.ui.widget.login.LayoutManager;
import cn.uc.gamesdk.core.ui.view.account.config.RegisterConfig;
import cn.uc.gamesdk.core.ui.account.UpdatePasswordLayout;
import cn.uc.gamesdk.core.ui.view.config.LayoutConfig;
import cn.uc.gamesdk.core.ui.widget.config.Alignment;
import cn.uc.gamesdk.core.ui.widget.BaseWidget;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordPage extends BaseLoginCtrl{
	/**
	 * Shared by every instance; it is set through setResultCallback and invoked without a null
	 * check whenever the page finishes.
	 */
	private static RequestCallback updatePwCallback;
	/**
	 * When true, goBack only shows a toast, so the page cannot be left without changing the
	 * password; being static, it applies to every instance until it is set again.
	 */
	private static boolean backDisabled=false;
	//  点击确定按钮的监听
	private View.OnClickListener confirmListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			EventTracker.track("LW_CHANGERPASSWORD_B");
			if(currentWidget instanceof UpdatePasswordLayout){
				final String newPwd=((UpdatePasswordLayout)currentWidget).getInputText();//新密码
				// The current password comes from the globally stored random password, not from
				// user input.
				final String oldPwd=GlobalVars.randomPassword;//原密码
				// Validation runs on the UI thread and only the network call moves off it, so a
				// rejected password never starts a thread.
				if(isPasswordValid(newPwd)){
					//提交成功后的反馈，写到updatePwCallback回调中
					new Thread(new Runnable(){
						@Override
						public void run() {
							changePassword(oldPwd,newPwd);
						}}).start();
				}else{
					ToastUtil.show("密码要求6~20位字母和数字");
				}
			}
		}

	};

	// 返回登录
	private View.OnClickListener backListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			goBack();
		}
	};

	//  监听返回键
	private KeyEvent.Callback keyCallback=new KeyEvent.Callback(){

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Key-down events go through goBack, so the backDisabled lock also applies to keys;
			// returning false leaves the event unconsumed.
			goBack();
			return false;
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount,
				KeyEvent event) {
			return false;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return false;
		}

	};

	public ChangePasswordPage(Activity activity){
		super(activity);
	}

	/**
	 * 设置修改密码结束后的回调
	 * @param updatePwCallback 
	 */
	public static void setResultCallback(RequestCallback updatePwCallback){
		ChangePasswordPage.updatePwCallback=updatePwCallback;
	}

	/**
	 * 更换密码
	 * oldPwd:原密码
	 * newPwd：新密码
	 * @param oldPwd
	 * @param newPwd
	 */
	private void changePassword(final String oldPwd,final String newPwd) {
		// Message 1 is posted to the inherited handler before the request, and message 2 once it
		// completes, on either outcome.
		handler.sendEmptyMessage(1);
		WidgetRequestCtrl.changePassword(oldPwd, newPwd, new RequestCallback(){
			@Override
			public void onSuccess(SdkResponse resultVo,LoginVo loginVo) {
				handler.sendEmptyMessage(2);
				// Uses the server message when a response is present, otherwise a fixed success
				// text.
				ToastUtil.show(resultVo!=null?resultVo.getMessage():"修改密码成功!");
				updatePwCallback.onSuccess(null,null);
				// The page is closed before LayoutManager.reset drops its reference; the failure
				// branch follows the same order.
				close();  //关闭Page
				LayoutManager.reset();//移除和关闭该实例对象的引用。
			}
			@Override
			public void onFailure(SdkResponse resultVo,LoginVo loginVo) {
				handler.sendEmptyMessage(2);
				ToastUtil.show("坑爹啊，修改密码可能没成功");
				updatePwCallback.onSuccess(null,null);
				close(); //关闭Page
				LayoutManager.reset();//移除和关闭该实例对象的引用。
			}
		});
	}
	/**
	 * 
	 * @param exhausted 随机密码登录次数已用完，true：不允许返回
	 * false：允许返回
	 */
	public static void setPasswordExhausted(boolean exhausted){
		backDisabled=exhausted;
	}
	/*
	 * 检验密码是否合法
	 */
	private boolean isPasswordValid(String value) {
		// Null or empty input is rejected before the regex runs.
		if(StringUtils.isEmpty(value)){
			return false;
		}
		// The pattern is anchored, so find() succeeds only when the whole string is 6 to 20
		// letters, digits or underscores: "abc12" (5 chars) fails, "abc123" passes, and "abc 123"
		// fails on the space.
		String regex = "^[a-zA-Z0-9_]{6,20}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(value);
		if(!m.find())
			return false;
		return true;
	}

	@Override
	protected LayoutConfig buildLayout() {
		// Base layout built as a RegisterConfig; createChangePasswordModel casts the result back
		// to RegisterConfig, so this method must keep returning that type.
		RegisterConfig v=new RegisterConfig(-1, -1,460,405,"","bg.9.png");//.9图尺寸与此处参数无关
		v.logo.normalImage="logo.png";
		v.logo.height=45;
		v.logo.width=80;
		v.logo.leftMargin=24;
		v.logo.topMargin=24;
		v.logo.defaultImage="logo.png";
		v.title.height=45;
		v.title.width=100;
		v.title.leftMargin=115;
		v.title.topMargin=33;
		v.title.textColor="#ffffff";
		v.title.textSize=24;

		v.firstInput.height=60;
		v.firstInput.width=410;
		v.firstInput.topMargin=94;
		v.firstInput.backgroundColor="#ffffff";
		v.firstInput.inputStyle.normalBackground="input_bg.9.png";
		v.firstInput.inputStyle.activeBackground="input_bg.9.png";
		v.firstInput.inputStyle.height=51;
		v.firstInput.inputStyle.width=371;
		v.firstInput.inputStyle.textColor="#000000";
		v.firstInput.inputStyle.textSize=24;
		v.firstInput.inputStyle.leftMargin=5;
		v.firstInput.inputStyle.backgroundColor="#66ffffff";//设置占位字段的前景色
		v.firstInput.buttonStyle.textColor="#000000";

		v.secondInput.height=60;
		v.secondInput.width=410;
		v.secondInput.topMargin=0;
		v.secondInput.backgroundColor="#ffffff";
		v.secondInput.inputStyle.normalBackground="input_bg.9.png";
		v.secondInput.inputStyle.activeBackground="input_bg.9.png";
		v.secondInput.inputStyle.height=51;
		v.secondInput.inputStyle.width=371;
		v.secondInput.inputStyle.textColor="#000000";
		v.secondInput.inputStyle.textSize=24;
		v.secondInput.inputStyle.leftMargin=5;
		v.secondInput.inputStyle.backgroundColor="#66ffffff";//设置占位字段的前景色
		v.secondInput.buttonStyle.textColor="#000000";

		v.tip.height=40;
		v.tip.width=386;
		v.tip.leftMargin=24;
		v.tip.topMargin=158;
		v.tip.textColor="#a0a0a0";
		v.tip.textSize=18;

		v.confirmButton.width=410;
		v.confirmButton.height=60;
		v.confirmButton.normalBackground="btn_orange.9.png";
		v.confirmButton.activeBackground="btn_orange_press.9.png";
		v.confirmButton.topMargin=200;
		v.confirmButton.textColor="#ffffffff";
		v.confirmButton.textSize=24;

		v.backButton.height=40;
		v.backButton.width=100;
		v.backButton.rightMargin=12;
		v.backButton.textColor="#a0a0a0";
		v.backButton.pressedTextColor="#ffffff";
		v.backButton.textSize=18;
		v.backButton.normalBackground="loginup_bg.9.png";//按钮背景
		v.backButton.activeBackground="loginup_bg.9.png";//按钮背景
		v.backButton.text="返回登录";
		v.backButton.icon="loginup_icon_arrow.png";//返回按钮箭头
		v.backButton.iconAlign=Alignment.INVISIBLE;
		v.agreement.visible=false;
		return v;
	}

	/*
	 * 设置密码输入框一些信息
	 */
	private RegisterConfig createChangePasswordModel(){
		// Starts from the base layout and overrides only the fields that differ for this page.
		RegisterConfig v=(RegisterConfig) buildLayout();
		v.height=365;
		v.firstInput.titleStyle.visible=false;
		v.secondInput.titleStyle.visible=false;
		v.firstInput.inputStyle.inputType=InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		v.title.text="<font color='#a0a0a0'>|</font> 修改密码";
		v.firstInput.height=55;
		v.firstInput.inputStyle.hint="请输入 6~20 位新密码";
		// Remaining uses are the forced limit minus the random-password logins so far: a limit of
		// 5 with 3 used shows 2, while 7 used gives -2 and is shown as 0.
		int surplusTimes=PasswordUpdateConfig.getForceCount()-SdkPreference.getRandomCount();           //剩餘次数
		v.tip.text=String.format("您使用的是随机密码<font color='#FF0000'>（还可以使用 %s 次）</font>，为了您账号的安全，请及时修改。",surplusTimes<=0?0:surplusTimes);
		v.tip.height=60;
		v.confirmButton.text="确定";
		v.confirmButton.height=55;
		v.confirmButton.topMargin=215;
		// Only one field is used; the second input stays hidden.
		v.secondInput.visible=false;
		v.backButton.bottomMargin=5;
		v.backButton.text="关闭";
		v.agreement.height=40;
		v.agreement.width=100;
		v.agreement.leftMargin=24;
		v.agreement.bottomMargin=12;
		v.agreement.textColor="#a0a0a0";
		v.agreement.pressedTextColor="#ffffff";
		v.agreement.textSize=18;
		v.agreement.text="注册即同意《UC服务条款》";
		v.agreement.visible=false;
		v.update();
		return v;
	}

	@Override
	public BaseWidget createPage(int index) {
		// Each created page gets a fresh config, so the remaining-count tip reflects the stored
		// counts at creation time.
		RegisterConfig itemPagemodel=createChangePasswordModel();
		UpdatePasswordLayout view = new UpdatePasswordLayout(activity, index,itemPagemodel);
		view.setConfirmClickListener(confirmListener);//点击确定按钮
		view.setKeyListener(keyCallback);//  监听返回键
		view.setBackClickListener(backListener);//返回登录
		return view;
	}

	/**
	 * 输入框获取焦点
	 */
	public void showInput(){
		Log.d("qlm", "showInput");
		// Acts only when the current widget is an UpdatePasswordLayout of widget type 7; otherwise
		// nothing happens.
		if(currentWidget instanceof UpdatePasswordLayout&&currentWidget.getWidgetType()==7){
			Log.d("qlm", "inputRequestFocus");
			((UpdatePasswordLayout)currentWidget).clearInput();
		}
	}

	/**
	 * 执行返回操作，需用户手动返回时
	 */
	private void goBack(){
		if(backDisabled){//为true，不允许执行并弹窗提示
			ToastUtil.show("随机密码登录次数已用完，为了您账号的安全，请设置密码。");
		}else{
			// The page is closed first, then the caller is told the flow ended, then LayoutManager
			// drops its reference, the same order as after a request.
			close();
			updatePwCallback.onSuccess(null,null);
			LayoutManager.reset();//移除和关闭该实例对象的引用。 
		}
	}
}
