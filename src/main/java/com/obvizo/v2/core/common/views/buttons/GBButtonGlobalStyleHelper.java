/*
 * A chained helper bound to one GBButtonIcon: startHelperButton wraps the button, and each style
 * call changes it and returns the helper. Level 1 gets a filled rounded background in the settings
 * colour. Any other level gets a transparent background with a thin stroke, and its text in that
 * colour. styleButtonWithLevelAndIcon applies the level style first, so the icon takes the text
 * colour that style just set.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

/**
 * Styles a button after the settings: level 1 (main action, e.g. buy) is filled with the button's
 * colour, other levels are outlined in it.
 */
public class GBButtonGlobalStyleHelper {

	private final GBButtonIcon mButton;

	private GBButtonGlobalStyleHelper(GBButtonIcon button) {
		mButton = button;
	}

	public static GBButtonGlobalStyleHelper startHelperButton(GBButtonIcon button) {
		return new GBButtonGlobalStyleHelper(button);
	}

	public GBButtonGlobalStyleHelper styleButtonWithLevel(int level, GBSettingsButton settings) {
		// This is the shape's radius in px, capped at Integer.MAX_VALUE, then truncated to an int
		// for the drawable.
		int radius = (int) Math.min(Integer.MAX_VALUE, GBUiUtils.INSTANCE.getRadiusForShape(mButton.getContext(), settings.getShape().toGBUIShape()));
		GradientDrawable background = (GradientDrawable)
				UiUtils.createRectangleBackground(level == 1 ? settings.getBackgroundColor() : 0, radius);
		if (level != 1) {
			// The stroke is 1 dp wide, and never less than 1 px even if the conversion rounds down
			// to 0.
			background.setStroke(Math.max(1, UiUtils.convertDpToPixel(1)), settings.getBackgroundColor());
		}
		mButton.setBackground(background);
		int padding = UiUtils.convertDpToPixel(8);
		// Horizontal padding is twice the vertical padding: 8 dp on top and bottom, 16 dp on each
		// side.
		mButton.setPadding(2 * padding, padding, 2 * padding, padding);
		((GBTextView) mButton.getTextView()).setGBSettingsFont(settings.getFont());
		if (level != 1) {
			mButton.getTextView().setTextColor(settings.getBackgroundColor());
		}
		return this;
	}

	/** As styleButtonWithLevel, with the settings icon (in the text's colour, of the size in px) before the text. */
	public GBButtonGlobalStyleHelper styleButtonWithLevelAndIcon(int level, GBSettingsButton settings, String iconKey, int iconSizePx) {
		styleButtonWithLevel(level, settings);
		// The text colour is read only after styling, so for levels other than 1 the icon matches
		// the button colour that was just given to the text.
		mButton.getIconView().setImageBitmap(DataManager.instance().getSettingsIcon(new GBIcon(iconKey, mButton.getTextView().getCurrentTextColor())));
		mButton.getIconView().getLayoutParams().width = iconSizePx;
		mButton.getIconView().getLayoutParams().height = iconSizePx;
		mButton.getIconView().setVisibility(View.VISIBLE);
		return this;
	}
}
