/*
 * Asks the server for the latest version and compares its versionCode with the installed
 * package's. When the server's is higher, a dialog offers to open the download url through
 * ACTION_VIEW. Otherwise a toast says the app is current, and failures toast the data as text.
 * Callbacks run on the main thread. mContext must be an Activity for the AlertDialog to show.
 */
package cn.sellevel.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.http.IHealthClient;
import cn.sellevel.util.PromptUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

/**
 * 版本更新
 */
public class UpdateManagerService {
	private final Context mContext;

	public UpdateManagerService(Context context) {
		mContext = context;
	}

	/** 用户点击检查更新：有新版本时提示下载，否则提示已是最新版本 */
	public void checkUpdate_Passive() {
		IHealthClient.post(mContext, "version/latest", new HashMap<String, String>(), new ResponseHandler() {
			@Override
			public void onRequestSucceeded(Object data) {
				JSONObject version = JSON.parseObject(data.toString());
				int currentCode;
				try {
					currentCode = mContext.getPackageManager()
							.getPackageInfo(mContext.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					// If the app's own package cannot be found, the installed code is taken as 0,
					// so any server versionCode above 0 prompts an update.
					currentCode = 0;
				}
				// A missing versionCode reads as 0 and never prompts. For example, server 12
				// against installed 11 shows the dialog, while 11 against 11 does not.
				if (version.getIntValue("versionCode") > currentCode) {
					showUpdateDialog(version.getString("versionName"), version.getString("url"));
				} else {
					PromptUtil.show(mContext, "当前已是最新版本");
				}
			}

			@Override
			public void onRequestFailed(Object data) {
				// For a login expiry the data is the Integer 401, so the toast reads "401".
				PromptUtil.show(mContext, data.toString());
			}
		});
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + versionName)
				.setMessage("是否下载新版本？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
