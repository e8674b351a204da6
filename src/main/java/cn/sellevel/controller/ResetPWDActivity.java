/*
 * Lets a user set a new password for the account whose username arrives in the launching intent. A
 * button handler first checks that both password fields are filled and match. If the device is
 * online, it then shows a loading indicator and passes the username and new password to the person
 * service, together with a response handler. That handler dismisses the indicator and opens the
 * login screen when the result is "1". On failure it shows the error and clears the stored token.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.sellevel.R;
import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.log.Logger;
import cn.sellevel.service.PersonService;
import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.LoadingUtil;
import cn.sellevel.util.NetworkUtils;
import cn.sellevel.util.PreferenceUtils;
import cn.sellevel.util.PromptUtil;
import cn.sellevel.view.ClearEditText;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 
 * 重置密码Activity
 * 
 */
@EActivity(R.layout.activity_reset_pwd)
public class ResetPWDActivity extends Activity {
	private static final Logger LOGGER = Logger.getLogger(ResetPWDActivity.class);
	@ViewById(R.id.reset_newpassword)
	protected ClearEditText mNewPassWord;
	@ViewById(R.id.reset_newpassword_again)
	protected ClearEditText mNewPassWord_Again;
	@ViewById(R.id.reset_password_btn)
	protected Button mResetPasswordBtn;
	private PersonService mPersonService;
	private Timer mTimer;
	private String mCheckCode = ""; 
	private String uname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set. FLAG_SECURE keeps this
		// password screen out of screenshots and the recent-apps preview.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,  
				WindowManager.LayoutParams.FLAG_SECURE);
		mPersonService = ActivityUtil.getApplication(this).getPersonSevice(this);
		mTimer = new Timer();
		
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// The launching intent must carry extras with a "username" string, which is the account
		// sent with the reset request.
		uname = bd.getString("username");
	}
	
	/**
	 * The checks run in order and stop at the first failure: empty first field, then empty second
	 * field, then mismatch. So entering "abc" and "" reports the empty second field, not the
	 * mismatch.
	 */
	public void onResetPassWord(View view) {
		String newpassword = mNewPassWord.getText().toString();
		String newpasswordagain = mNewPassWord_Again.getText().toString();
		if (newpassword.isEmpty()) {
			PromptUtil.show(this, "输入密码不能为空");
			return;
		}
		if (newpasswordagain.isEmpty()) {
			PromptUtil.show(this, "再次输入密码不能为空");
			return;
		}
		if(!newpassword.equals(newpasswordagain)){
			PromptUtil.show(this, "两次输入密码不相同");
			return;
		}
		LOGGER.method("onResetPassWord").debug("runned");
		// When offline, no request is made, so the loading indicator only appears for a request
		// that actually starts.
		if (NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
			LoadingUtil.show(this);
		mPersonService.resetPassword(uname, newpassword,getResponseHandler());
		}
	}
	
	private ResponseHandler getResponseHandler() {
		return new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				LoadingUtil.dismiss();
	    		// Any success payload other than "1" dismisses the loader and leaves the user on
	    		// this screen with no message.
	    		mCheckCode = data.toString();
    			if(mCheckCode.equals("1")){
    				showMsg("修改成功！");
    				startOtherActivity(LoginActivity_.class);
    			}
			}
			
			@Override
			public void onRequestFailed(Object data) {
    				LoadingUtil.dismiss();
    				PromptUtil.show(ResetPWDActivity.this, data.toString());
    				// The stored token is cleared on every failure, before the payload type is
    				// examined.
    				PreferenceUtils.modifyStringValueInPreferences(
    						ResetPWDActivity.this, "token", null);
    			// A non-negative Integer payload goes to onLoginError with
    			// IHealthActivity.INSTANCE, and a negative one stops after the prompt above. A
    			// non-Integer payload makes the cast throw, and the catch shows its text again on
    			// IHealthActivity.INSTANCE.
    			try {
    				if ((Integer) data > -1) {
    					super.onLoginError(IHealthActivity.INSTANCE, data);
    				}
    			} catch (Exception e) {
    				PromptUtil.show(IHealthActivity.INSTANCE, data.toString());
    			}
			}
		};
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改密码"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer's thread so it does not outlive the activity.
		mTimer.cancel();
	}
	
    /**
     * Connectivity is checked again here, so if a reset succeeds just as the device goes offline,
     * the success message shows but the login screen does not open.
     */
    private void startOtherActivity(Class<?> cls) {
    	if (!NetworkUtils.isConnectWithTip(this, "亲，您未联网哦")) {
			return;
		}
    	Intent intent = new Intent();
    	intent.setClass(this, cls);
    	startActivity(intent);
    }

	
	private void showMsg(String msg){
		PromptUtil.show(this, msg);
	}
	
}
