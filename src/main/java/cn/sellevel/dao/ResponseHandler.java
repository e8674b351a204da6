/*
 * Callback base type that IHealthClient.post invokes on the main thread, with either the success
 * payload or the failure payload.
 */
package cn.sellevel.dao;

import android.content.Context;

import cn.sellevel.util.ActivityUtil;
import cn.sellevel.util.PromptUtil;

/**
 * 请求的回调，在主线程中调用。失败时 data 为服务器的提示信息（String），
 * 登录过期时为错误码（Integer，>= 0）。
 */
public abstract class ResponseHandler {

	public abstract void onRequestSucceeded(Object data);

	public abstract void onRequestFailed(Object data);

	/** 登录过期：提示并注销；context 为 null（主页面未打开）时不处理 */
	public void onLoginError(Context context, Object data) {
		if (context == null) {
			return;
		}
		PromptUtil.show(context, "登录已过期，请重新登录");
		// Logout removes the stored token, so later requests go out with an empty token header.
		ActivityUtil.logout(context);
	}
}
