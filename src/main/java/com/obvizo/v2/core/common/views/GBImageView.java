package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/** An image view cut to a shape of the settings (sharp, rounded, round...). */
public class GBImageView extends AppCompatImageView {

	public GBImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGBSettingsShape(GBSettingsShape shape) {
		setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(getContext(), shape.toGBUIShape(), true, true, true, true));
		setClipToOutline(true);
	}
}
