/*
 * Main screen that publishes itself in the static INSTANCE from onCreate until onDestroy, so
 * ActivityUtil.logout can finish it from elsewhere.
 */
package cn.sellevel.controller;

import android.app.Activity;
import android.os.Bundle;

/**
 * 主页面；INSTANCE 在页面存在时指向它
 */
public class IHealthActivity extends Activity {
	public static IHealthActivity INSTANCE = null;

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
