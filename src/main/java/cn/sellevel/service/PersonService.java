/*
 * Puts each account request into a form map and sends it with IHealthClient.post to a person/
 * path. Calls return at once, and results arrive later on the main thread. Most methods pass the
 * caller's handler straight through. tryGetPersonInfo instead interposes its own handler: on
 * success it stores the info JSON, photo path and id in preferences before forwarding, and on
 * failure it forwards the data unchanged.
 */
package cn.sellevel.service;

import android.content.Context;

import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关请求
 */
public class PersonService {
	private final Context mContext;

	public PersonService(Context context) {
		mContext = context;
	}

	/** 获取短信验证码 */
	public void tryFeychCheckCode(String phone, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		IHealthClient.post(mContext, "person/checkCode", params, handler);
	}

	public void tryRegister(String username, String password, String phone, String cardNum,
			String cardPassword, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("phone", phone);
		params.put("cardNum", cardNum);
		params.put("cardPassword", cardPassword);
		// All five fields go into one form. Null values are sent as empty strings by
		// IHealthClient.
		IHealthClient.post(mContext, "person/register", params, handler);
	}

	/** 获取个人信息，成功时保存个人信息、头像和 id */
	public void tryGetPersonInfo(final ResponseHandler handler) {
		// Sends an empty form, so only the token, timestamp and sign headers go with it.
		IHealthClient.post(mContext, "person/info", new HashMap<String, String>(),
				new ResponseHandler() {
					@Override
					public void onRequestSucceeded(Object data) {
						// data is the reply's data field. Its JSON text is parsed for the two
						// fields and also stored whole under personInfo.
						JSONObject info = JSON.parseObject(data.toString());
						PreferenceUtils.modifyStringValueInPreferences(mContext, "personInfo", data.toString());
						PreferenceUtils.modifyStringValueInPreferences(mContext, "avatarUrl", info.getString("photoPath"));
						// The id is stored as text even when the server sends a number, because
						// getString converts it.
						PreferenceUtils.modifyStringValueInPreferences(mContext, "id", info.getString("id"));
						handler.onRequestSucceeded(data);
					}

					@Override
					public void onRequestFailed(Object data) {
						// Failures, including the Integer 401, pass through untouched, so the
						// stored preferences keep their previous values.
						handler.onRequestFailed(data);
					}
				});
	}

	/** 刷新图片验证码 */
	public void tryRlushImageYzm(String phone, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		IHealthClient.post(mContext, "person/flushImageYzm", params, handler);
	}

	/** 校验图片验证码，通过后发送短信验证码 */
	public void tryGetImageYzm(String phone, String yzm, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("yzm", yzm);
		// Both values go in one form. The outcome goes straight to the caller's handler.
		IHealthClient.post(mContext, "person/imageYzm", params, handler);
	}

	public void resetPassword(String username, String password, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		IHealthClient.post(mContext, "person/resetPassword", params, handler);
	}

	/** 当前用户的所有家人 */
	public void tryFetchAllFamilyPersonList(ResponseHandler handler) {
		// Empty form. The caller receives the raw data field as parsed by fastjson.
		IHealthClient.post(mContext, "person/family", new HashMap<String, String>(), handler);
	}
}
