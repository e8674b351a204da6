/*
 * Holds one UMSocialService per instance, created in the constructor and exposed by
 * getUmSocialService. setShareContent joins title, content and url with newlines into one text for
 * that controller.
 */
package cn.sellevel.service;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

/**
 * 分享（友盟社会化组件）
 */
public class SocialService {
	private final UMSocialService mController;

	public SocialService(Context context) {
		mController = new UMSocialService();
	}

	public UMSocialService getUmSocialService() {
		return mController;
	}

	/** 设置分享的标题、内容、图片和链接 */
	public void setShareContent(String title, String content, UMImage image, String url,
			Activity activity, boolean isSso) {
		// For example, title "A", content "B" and url "u" give "A\nB\nu".
		mController.setShareContent(title + "\n" + content + "\n" + url);
	}
}
