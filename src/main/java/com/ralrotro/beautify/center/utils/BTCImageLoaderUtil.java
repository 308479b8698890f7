/*
 * Wraps the shared Universal Image Loader instance so local files are shown with one option set
 * that caches in memory and honours EXIF orientation.
 */
package com.ralrotro.beautify.center.utils;

import android.widget.ImageView;

import com.base.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The local lists' image loader (Universal Image Loader), paused while a list flings.
 */
public class BTCImageLoaderUtil {
	private static BTCImageLoaderUtil instance;
	public final ImageLoader mUiImageLoader = ImageLoader.getInstance();
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).considerExifParams(true).build();

	private BTCImageLoaderUtil() {
		// The loader is process-wide, so it is initialised here only when no other code has done
		// so.
		if (!mUiImageLoader.isInited()) {
			mUiImageLoader.init(ImageLoaderConfiguration.createDefault(AppUtils.getContext()));
		}
	}

	public static synchronized BTCImageLoaderUtil getInstance() {
		if (instance == null) {
			instance = new BTCImageLoaderUtil();
		}
		return instance;
	}

	/** Shows a file of the local storage. */
	public void displayFile(String path, ImageView imageView) {
		mUiImageLoader.displayImage("file://" + path, imageView, options);
	}
}
