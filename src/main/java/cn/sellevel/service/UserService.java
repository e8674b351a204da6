/*
 * Sends user-scope requests through IHealthClient.post. tryGetServicePackDetailList posts the pack
 * id under the key packageID, with residentID, to user/servicePackDetail and hands the reply to
 * the caller's handler.
 */
package cn.sellevel.service;

import android.content.Context;

import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.http.IHealthClient;

import java.util.HashMap;
import java.util.Map;

public class UserService {
	private final Context mContext;

	public UserService(Context context) {
		mContext = context;
	}

	/** 服务包详细列表 */
	public void tryGetServicePackDetailList(String packID, String residentID, ResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageID", packID);
		params.put("residentID", residentID);
		IHealthClient.post(mContext, "user/servicePackDetail", params, handler);
	}
}
