/*
 * Stand-in for the old Umeng social SDK's UMSsoHandler (not served by any registry): the handler
 * of a platform's single sign-on result. Sign-in services are not rebuilt here. Called members only.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
