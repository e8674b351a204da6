/*
 * Wrapper over the Universal Image Loader singleton. The constructor initialises it with the
 * default configuration, and displayImage forwards to it. The options builder returns one
 * placeholder resource plus memory and disk caching.
 */
package cn.sellevel.service;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader）
 */
public class ImageLoaderService {

	public ImageLoaderService(Context context) {
		// Initialisation acts on the process-wide ImageLoader, so IHealthApplication creates one
		// instance in onCreate and shares it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	/** 加载中、无地址和失败时都显示 res */
	public DisplayImageOptions defaultDisplayImageOptionsBuilder(int res) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(res)
				.showImageForEmptyUri(res)
				.showImageOnFail(res)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
