/*
 * Login screen that holds its live instance in the static INSTANCE, set in onCreate and cleared in
 * onDestroy. ActivityUtil.logout opens it through LoginActivity_.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.os.Bundle;

import org.androidannotations.annotations.EActivity;

/**
 * 登录页面；INSTANCE 在页面存在时指向它
 */
@EActivity
public class LoginActivity extends Activity {
	public static LoginActivity INSTANCE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		INSTANCE = null;
	}
}
