/*
 * Reads and writes the app's private preferences file named sellevel. Keys used across the app
 * include token, personInfo, avatarUrl and id. Missing values differ by getter: token comes back
 * null, personInfo and avatarUrl come back as empty strings, and postJPushID as false.
 */
package cn.sellevel.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	private static final String NAME = "sellevel";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 保存字符串，value 为 null 时删除该项 */
	public static void modifyStringValueInPreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (value == null) {
			// Removing the key, rather than storing null, keeps later reads on each getter's
			// default.
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// apply updates the in-memory copy at once and writes to disk in the background, so a
		// following read already sees the change.
		editor.apply();
	}

	public static void modifyIntValueInPreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	/** 未保存时返回 null */
	public static String getStringValueInPreferences(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	/** 未登录时返回 null */
	public static String getPreferToken(Context context) {
		return getStringValueInPreferences(context, "token");
	}

	/** 个人信息 JSON，未保存时返回 "" */
	public static String getPreferPersonInfo(Context context) {
		return getPreferences(context).getString("personInfo", "");
	}

	public static String getPreferAvatarUrl(Context context) {
		return getPreferences(context).getString("avatarUrl", "");
	}

	public static boolean getPreferPostJPushID(Context context) {
		return getPreferences(context).getBoolean("postJPushID", false);
	}
}
