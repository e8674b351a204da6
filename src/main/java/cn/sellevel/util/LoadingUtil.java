/*
 * Keeps at most one loading dialog in a static field. show closes any earlier one before opening a
 * new indeterminate, cancelable one.
 */
package cn.sellevel.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingUtil {
	private static ProgressDialog sDialog;

	public static void show(Context context) {
		dismiss();
		sDialog = ProgressDialog.show(context, null, "加载中...", true, true);
	}

	public static void dismiss() {
		if (sDialog != null && sDialog.isShowing()) {
			sDialog.dismiss();
		}
		sDialog = null;
	}
}
