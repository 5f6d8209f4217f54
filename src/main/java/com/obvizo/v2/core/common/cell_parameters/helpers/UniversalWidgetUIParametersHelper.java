/*
 * Reads a home widget's look from the "widgets" settings node keyed by the widget id. Where a
 * widget cell has no setting, it uses fixed values: no thumbnail, no infos, no divider and a
 * transparent thumbnail colour. One margin setting drives the spacing, the content padding and the
 * four root paddings in dp, and, converted to pixels, the four margins. Only the direction comes
 * from the parent section's settings.
 */
package com.obvizo.v2.core.common.cell_parameters.helpers;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

/** The look of a home widget's cells, from the widget's settings (and its section's direction). */
public class UniversalWidgetUIParametersHelper extends AbsUniversalUIParametersBaseHelper {

	/**
	 * The key into the "widgets" node for every widget-level read.
	 */
	private final String mWidgetId;
	/**
	 * The section id whose right-to-left setting the widget follows.
	 */
	private final String mParentSectionWidgetId;

	public UniversalWidgetUIParametersHelper(String widgetId, String parentSectionWidgetId) {
		mWidgetId = widgetId;
		mParentSectionWidgetId = parentSectionWidgetId;
	}

	/**
	 * Jackson's path returns a missing node instead of null when the widget id or key is absent.
	 * Each settings constructor below therefore gets a node even for a key the widget lacks.
	 */
	private JsonNode widget(String key) {
		return Settings.getGbsettingsNode("widgets").path(mWidgetId).path(key);
	}

	@Override
	public GBSettingsShape getRootShape() {
		// Passes SHARP to the shape constructor along with the widget's shape node.
		return new GBSettingsShape(widget("shape"), GBUIShape.ShapeType.SHARP);
	}

	@Override
	public GBSettingsShape getThumbnailShape() {
		// The thumbnail shape and shadow are plain defaults, since isShowThumb is always false
		// here.
		return new GBSettingsShape();
	}

	@Override
	public GBSettingsShadow getRootShadow() {
		return new GBSettingsShadow(widget("shadow"));
	}

	@Override
	public GBSettingsShadow getThumbnailShadow() {
		return new GBSettingsShadow();
	}

	@Override
	public GBSettingsBorder getRootBorder() {
		return new GBSettingsBorder(widget("border"));
	}

	@Override
	public GBSettingsBackground getContentBackground() {
		// Passes Color.WHITE to the background constructor along with the widget's background
		// node.
		return new GBSettingsBackground(widget("background"), Color.WHITE);
	}

	@Override
	public int getDefaultThumbColor() {
		return Color.TRANSPARENT;
	}

	@Override
	public int getContentSpacing() {
		// Content spacing, content padding and root spacing all read this one margin setting.
		return WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId);
	}

	@Override
	public int getContentPadding() {
		return WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId);
	}

	@Override
	public int getRootSpacing() {
		return getContentSpacing();
	}

	@Override
	public UniversalUIParameters.Padding getRootPadding() {
		// All four root paddings take the one margin value in dp: a margin of 8 gives Padding(8,
		// 8, 8, 8).
		int margin = WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId);
		return new UniversalUIParameters.Padding(margin, margin, margin, margin);
	}

	@Override
	public int getMarginLeft() {
		// The same margin converted by UiUtils.convertDpToPixel. The right, top and bottom margins
		// call this method, so all four are equal.
		return UiUtils.convertDpToPixel(WidgetsSettings.getGbsettingsWidgetsMargin(mWidgetId));
	}

	@Override
	public int getMarginRight() {
		return getMarginLeft();
	}

	@Override
	public int getMarginTop() {
		return getMarginLeft();
	}

	@Override
	public int getMarginBottom() {
		return getMarginLeft();
	}

	@Override
	public GBSettingsFont getTitleFont() {
		return new GBSettingsFont(widget("titlefont"));
	}

	@Override
	public GBSettingsFont getSubtitleFont() {
		return new GBSettingsFont(widget("subtitlefont"));
	}

	@Override
	public int getDividerColor() {
		// Colour 0 goes with the "none" type below.
		return 0;
	}

	@Override
	public String getDividerType() {
		return "none";
	}

	@Override
	public boolean isShowThumb() {
		return false;
	}

	@Override
	public boolean isShowInfos() {
		return false;
	}

	@Override
	public boolean isRtl() {
		// Direction is the only value read from the parent section rather than from the widget.
		return Settings.getGbsettingsSectionsIsrtl(mParentSectionWidgetId);
	}
}
