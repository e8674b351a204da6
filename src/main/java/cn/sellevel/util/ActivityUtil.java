/*
 * getApplication casts the application context to IHealthApplication, which holds only while that
 * class is the app's Application. logout removes the token and personInfo preferences and finishes
 * the main screen if it is live. It then starts the login screen in a new task and finishes the
 * calling context when that is an Activity.
 */
package cn.sellevel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sellevel.IHealthApplication;
import cn.sellevel.controller.IHealthActivity;
import cn.sellevel.controller.LoginActivity_;

public class ActivityUtil {

	public static IHealthApplication getApplication(Context context) {
		return (IHealthApplication) context.getApplicationContext();
	}

	/** 注销：清除登录信息，关闭主页面和当前页面，打开登录页面 */
	public static void logout(Context context) {
		PreferenceUtils.modifyStringValueInPreferences(context, "token", null);
		PreferenceUtils.modifyStringValueInPreferences(context, "personInfo", null);
		if (IHealthActivity.INSTANCE != null) {
			IHealthActivity.INSTANCE.finish();
		}
		Intent intent = new Intent(context, LoginActivity_.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
