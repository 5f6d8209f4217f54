package com.obvizo.v2.core.photos.detail.views;

import android.content.Context;

import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar;

/** The toolbar over a photo: share, favourite, comments. */
public class PhotoDetailToolbarUp extends AbstractToolbar {

	public PhotoDetailToolbarUp(Context context) {
		super(context);
	}
}
