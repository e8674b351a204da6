package cn.sellevel.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short-duration toast helper used for notices and errors across the app.
 */
public class PromptUtil {

	/** 提示信息；context 为 null（如主页面未打开）时不提示 */
	public static void show(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
