package com.obvizo.v2.core.maps.detail.views;

import android.content.Context;

import com.obvizo.v2.core.common.views.toolbars.AbstractToolbar;

/** The toolbar of a place's page: share, favourite, comments. */
public class MapsDetailToolbar extends AbstractToolbar {

	public MapsDetailToolbar(Context context) {
		super(context);
	}
}
