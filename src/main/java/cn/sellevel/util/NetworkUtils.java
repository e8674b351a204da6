/*
 * Reads the active network from ConnectivityManager. Being connected does not mean the server is
 * reachable, so requests can still fail afterwards.
 */
package cn.sellevel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** 已联网返回 true；未联网时提示 tip 并返回 false */
	public static boolean isConnectWithTip(Context context, String tip) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		PromptUtil.show(context, tip);
		return false;
	}
}
