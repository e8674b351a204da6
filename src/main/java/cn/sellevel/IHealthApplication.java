/*
 * Application class that builds one ImageLoaderService when the process starts and hands out that
 * same instance. PersonService, UserService and SocialService are created fresh on every getter
 * call, bound to the caller's context.
 */
package cn.sellevel;

import android.app.Application;
import android.content.Context;

import cn.sellevel.service.ImageLoaderService;
import cn.sellevel.service.PersonService;
import cn.sellevel.service.SocialService;
import cn.sellevel.service.UserService;

/**
 * 应用入口：创建各个服务
 */
public class IHealthApplication extends Application {
	private ImageLoaderService mImageLoaderService;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity, so the image loader is initialised before
		// any adapter can use it.
		mImageLoaderService = new ImageLoaderService(this);
	}

	public PersonService getPersonSevice(Context context) {
		return new PersonService(context);
	}

	public UserService getUserService(Context context) {
		return new UserService(context);
	}

	public ImageLoaderService getImageLoaderManager() {
		return mImageLoaderService;
	}

	public SocialService getSocialService(Context context) {
		return new SocialService(context);
	}
}
