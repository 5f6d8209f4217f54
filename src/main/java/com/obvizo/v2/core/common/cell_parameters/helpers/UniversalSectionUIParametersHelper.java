/*
 * Reads each look value of a section's list from Settings, keyed by the section id held here.
 * Nothing is cached, so every call reads the settings again. Shapes and shadows use the readers
 * with legacy fallback. The same Settings margin readers supply both the root padding, with the
 * flag set to false, and the cell margins, with it set to true. Root spacing reuses the content
 * spacing.
 */
package com.obvizo.v2.core.common.cell_parameters.helpers;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;

/** The look of a section's list cells, from the section's settings. */
public class UniversalSectionUIParametersHelper extends AbsUniversalUIParametersBaseHelper {

	/**
	 * Used as the key of every Settings read; it is passed through unchecked.
	 */
	private final String mSectionId;

	public UniversalSectionUIParametersHelper(String sectionId) {
		mSectionId = sectionId;
	}

	@Override
	public GBSettingsShape getRootShape() {
		return Settings.getGbsettingsSectionsListShapeWithLegacyFallback(mSectionId);
	}

	@Override
	public GBSettingsShape getThumbnailShape() {
		return Settings.getGbsettingsSectionsThumbShapeWithLegacyFallback(mSectionId);
	}

	@Override
	public GBSettingsShadow getRootShadow() {
		return Settings.getGbsettingsSectionsListShadowWithLegacyFallback(mSectionId);
	}

	@Override
	public GBSettingsShadow getThumbnailShadow() {
		return Settings.getGbsettingsSectionsThumbShadowWithLegacyFallback(mSectionId);
	}

	@Override
	public GBSettingsBorder getRootBorder() {
		return Settings.getGbsettingsSectionsListCellBorder(mSectionId);
	}

	@Override
	public GBSettingsBackground getContentBackground() {
		return Settings.getGbsettingsSectionsBackground(mSectionId);
	}

	@Override
	public int getDefaultThumbColor() {
		return Settings.getGbsettingsSectionsDefaultthumbColor(mSectionId);
	}

	@Override
	public int getContentSpacing() {
		// Hands the app-wide gutter setting to the section spacing reader as its second argument.
		return Settings.getGbsettingsSectionsListCellSpacing(mSectionId, Settings.getGbsettingsGutter());
	}

	@Override
	public int getContentPadding() {
		return Settings.getGbsettingsSectionsListCellPadding(mSectionId);
	}

	@Override
	public int getRootSpacing() {
		// Delegates, so the root and content spacing read the same setting and start equal in
		// UniversalUIParameters.
		return getContentSpacing();
	}

	@Override
	public UniversalUIParameters.Padding getRootPadding() {
		// Reads with false for the dp root padding, while the margin getters below read with true
		// for pixel values. The arguments follow the Padding order: left, top, right, bottom.
		return new UniversalUIParameters.Padding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, false),
				Settings.getGbsettingsSectionsMarginTop(mSectionId, false), Settings.getGbsettingsSectionsMarginRight(mSectionId, false),
				Settings.getGbsettingsSectionsMarginBottom(mSectionId, false));
	}

	@Override
	public int getMarginLeft() {
		// true asks for the pixel value that the margin contract requires; the same reader with
		// false feeds getRootPadding.
		return Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
	}

	@Override
	public int getMarginRight() {
		return Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
	}

	@Override
	public int getMarginTop() {
		return Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
	}

	@Override
	public int getMarginBottom() {
		return Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
	}

	@Override
	public GBSettingsFont getTitleFont() {
		return Settings.getGbsettingsSectionsTitlefont(mSectionId);
	}

	@Override
	public GBSettingsFont getSubtitleFont() {
		return Settings.getGbsettingsSectionsSubtitlefont(mSectionId);
	}

	@Override
	public int getDividerColor() {
		return Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
	}

	@Override
	public String getDividerType() {
		// Returned as stored in the section's settings, with no mapping here.
		return Settings.getGbsettingsSectionsSeparatortype(mSectionId);
	}

	@Override
	public boolean isShowThumb() {
		return Settings.getGbsettingsSectionsShowthumb(mSectionId);
	}

	@Override
	public boolean isShowInfos() {
		return Settings.getGbsettingsSectionsShowinfos(mSectionId);
	}

	@Override
	public boolean isRtl() {
		// The widget helper reads this same setting through its parent section's id, so a widget
		// follows its section's direction.
		return Settings.getGbsettingsSectionsIsrtl(mSectionId);
	}
}
