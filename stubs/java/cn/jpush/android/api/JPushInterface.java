/*
 * Stand-in for the JPush Android SDK's JPushInterface, which no registry serves. Push can't be
 * had here: this device never registers, so its registration id is empty. Called members only.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

	public static String getRegistrationID(Context context) {
		return "";
	}

	/** Starts no push service: there is none to reach. */
	public static void init(Context context) {
	}
}
