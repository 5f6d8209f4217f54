/*
 * Declares the single set of look values that the UniversalUIParameters constructor reads, one
 * getter for each. A subclass chooses, value by value, whether to read settings, return a fixed
 * default or reuse another of its own getters.
 */
package com.obvizo.v2.core.common.cell_parameters.helpers;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/** Where the UniversalUIParameters of a list take their values (a section's settings...). */
public abstract class AbsUniversalUIParametersBaseHelper {

	public abstract GBSettingsShape getRootShape();

	public abstract GBSettingsShape getThumbnailShape();

	public abstract GBSettingsShadow getRootShadow();

	public abstract GBSettingsShadow getThumbnailShadow();

	public abstract GBSettingsBorder getRootBorder();

	public abstract GBSettingsBackground getContentBackground();

	/**
	 * A colour int for a thumbnail that has no image.
	 */
	public abstract int getDefaultThumbColor();

	/** dp */
	public abstract int getContentSpacing();

	/** dp */
	public abstract int getContentPadding();

	/** dp */
	public abstract int getRootSpacing();

	/**
	 * The four values are in dp, unlike the pixel margins below.
	 */
	public abstract UniversalUIParameters.Padding getRootPadding();

	/** px */
	public abstract int getMarginLeft();

	/**
	 * Pixels, like getMarginLeft.
	 */
	public abstract int getMarginRight();

	public abstract int getMarginTop();

	public abstract int getMarginBottom();

	public abstract GBSettingsFont getTitleFont();

	public abstract GBSettingsFont getSubtitleFont();

	public abstract int getDividerColor();

	/**
	 * A type name string; the widget helper returns "none".
	 */
	public abstract String getDividerType();

	public abstract boolean isShowThumb();

	public abstract boolean isShowInfos();

	/**
	 * Whether the cells are laid out right to left.
	 */
	public abstract boolean isRtl();
}
