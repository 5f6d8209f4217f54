package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvizo.gbuikit.styles.GBUIShadow;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.styles.GBUIShapeInfo;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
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

	/** Cuts the image to the shape, rounding only the corners the shape info names. */
	public void manageShape(GBUIShape shape, GBUIShapeInfo shapeInfo) {
		setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(getContext(), shape,
				shapeInfo.isTopLeft() || shapeInfo.isBottomLeft(), shapeInfo.isTopLeft() || shapeInfo.isTopRight(),
				shapeInfo.isTopRight() || shapeInfo.isBottomRight(), shapeInfo.isBottomLeft() || shapeInfo.isBottomRight()));
		setClipToOutline(true);
	}

	/** Casts the shadow around the image's shape (none when its opacity is 0). */
	public void manageShadow(GBUIShadow shadow, GBUIShape shape) {
		setElevation(shadow.getOpacity() > 0 ? UiUtils.convertDpToPixel(shadow.getRadius()) : 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			setOutlineSpotShadowColor(shadow.getColor());
		}
	}
}
