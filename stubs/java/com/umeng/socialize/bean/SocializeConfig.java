/*
 * Stand-in for the old Umeng social SDK's SocializeConfig (not served by any registry). No
 * single sign-on platform is registered in this stand-in, so there is no handler for any request.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
