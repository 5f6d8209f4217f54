package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.obvizo.v2.core.common.activities.PhotoGalleryActivity;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The page's bridge "GalleryPicture": a tap on one of a detail page's images (or on its header
 * image) opens the gallery of the page's images on that image, unless taps on photos are disabled.
 */
public class OpenPhotoJavascriptInterface {

	private final Activity mActivity;
	private final LinkedHashMap<String, GBPhotoGalleryContent> mList;
	private final IDataManager.ImageListener mImageListener;
	private final boolean mClickPhotoDisabled;

	public OpenPhotoJavascriptInterface(Activity activity, LinkedHashMap<String, GBPhotoGalleryContent> list,
			IDataManager.ImageListener imageListener, boolean clickPhotoDisabled) {
		mActivity = activity;
		mList = list;
		mImageListener = imageListener;
		mClickPhotoDisabled = clickPhotoDisabled;
	}

	/** The page's images by id, in the page's order. */
	public LinkedHashMap<String, GBPhotoGalleryContent> getmList() {
		return mList;
	}

	/**
	 * Opens the gallery on the image with the id. The other arguments tell where the tapped image
	 * is on the screen (whether it is the header, its top, height, left and width).
	 */
	@JavascriptInterface
	public void showDetailGalleryImage(String id, boolean isHeader, int top, int height, int left, int width) {
		if (mClickPhotoDisabled || mActivity == null || !mList.containsKey(id)) {
			return;
		}
		ArrayList<String> urls = new ArrayList<>();
		int index = 0;
		for (String imageId : mList.keySet()) {
			if (imageId.equals(id)) {
				index = urls.size();
			}
			GBPhotoGalleryContent image = mList.get(imageId);
			urls.add(Utils.isStringValid(image.getLargeUrl()) ? image.getLargeUrl() : image.getUrl());
		}
		Intent intent = new Intent(mActivity, PhotoGalleryActivity.class);
		intent.putStringArrayListExtra(PhotoGalleryActivity.EXTRA_URLS, urls);
		intent.putExtra(PhotoGalleryActivity.EXTRA_INDEX, index);
		mActivity.startActivity(intent);
	}
}
