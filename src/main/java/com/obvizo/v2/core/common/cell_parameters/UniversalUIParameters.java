/*
 * Holds one snapshot of a list cell's look, taken from a helper once in the constructor. After
 * that, values change only through the setters and are never re-read from the helper. The content
 * shape, shadow and border start as fresh default objects, and the default bitmap starts as null.
 * Getters and setters read and write the fields directly and hold the objects passed in, not
 * copies.
 */
package com.obvizo.v2.core.common.cell_parameters;

import android.graphics.Bitmap;

import com.obvizo.v2.core.common.cell_parameters.helpers.AbsUniversalUIParametersBaseHelper;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/**
 * The look of a list's cells, shared by all the cells of a list: shapes, shadows and borders of
 * the cell (root), its content and its thumbnail, fonts, the divider, and sizes. Margins are in
 * pixels; spacings and paddings in dp, as the settings give them. The helper reads them from the
 * settings; the list's adapter may change them before the cells are made.
 */
public class UniversalUIParameters {

	/** Paddings in dp. */
	public static class Padding {
		/**
		 * Immutable: changing the root padding means building a new Padding and passing it to
		 * setRootPadding.
		 */
		private final int paddingLeft;
		private final int paddingTop;
		private final int paddingRight;
		private final int paddingBottom;

		public Padding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
			this.paddingLeft = paddingLeft;
			this.paddingTop = paddingTop;
			this.paddingRight = paddingRight;
			this.paddingBottom = paddingBottom;
		}

		public int getPaddingLeft() {
			return paddingLeft;
		}

		public int getPaddingTop() {
			return paddingTop;
		}

		public int getPaddingRight() {
			return paddingRight;
		}

		public int getPaddingBottom() {
			return paddingBottom;
		}
	}
	/**
	 * The id given to the constructor. It is only stored and returned, and has no setter.
	 */
	private String mId;
	private GBSettingsShape mRootShape;
	/**
	 * Content shape, content shadow and content border have no helper getter, so they start as
	 * default instances and change only through their setters.
	 */
	private GBSettingsShape mContentShape;
	private GBSettingsShape mThumbnailShape;
	private GBSettingsShadow mRootShadow;
	private GBSettingsShadow mContentShadow;
	private GBSettingsShadow mThumbnailShadow;
	private GBSettingsBorder rootBorder;
	private GBSettingsBorder contentBorder;
	private GBSettingsBackground mContentBackground;
	/**
	 * Null until setMDefaultBitmap is called, so getMDefaultBitmap may return null.
	 */
	private Bitmap mDefaultBitmap;
	/**
	 * A colour int as the helper gives it, for example Color.TRANSPARENT from the widget helper.
	 */
	private int mDefaultThumbColor;
	private int contentSpacing;
	private int contentPadding;
	/**
	 * Both helpers shown compute the root spacing as their content spacing, so the two start
	 * equal. setRootSpacing changes only this one.
	 */
	private int rootSpacing;
	private Padding rootPadding;
	/**
	 * The four margins have no setters and keep the helper's pixel values for the object's life.
	 */
	private int mMarginLeft;
	private int mMarginRight;
	private int mMarginTop;
	private int mMarginBottom;
	private GBSettingsFont mTitleFont;
	private GBSettingsFont mSubtitleFont;
	private int mDividerColor;
	/**
	 * A type name kept as a string; the widget helper gives "none".
	 */
	private String mDividerType;
	private boolean mShowThumb;
	private boolean mShowInfos;
	/**
	 * Read from the helper like the other values, with no setter, so the direction is fixed once
	 * built.
	 */
	private boolean mIsRtl;

	/**
	 * Calls each helper getter exactly once. A helper that reads settings reads them at this
	 * moment, and later settings changes do not reach an existing instance.
	 */
	public UniversalUIParameters(String id, AbsUniversalUIParametersBaseHelper helper) {
		mId = id;
		mRootShape = helper.getRootShape();
		mContentShape = new GBSettingsShape();
		mThumbnailShape = helper.getThumbnailShape();
		mRootShadow = helper.getRootShadow();
		mContentShadow = new GBSettingsShadow();
		mThumbnailShadow = helper.getThumbnailShadow();
		rootBorder = helper.getRootBorder();
		contentBorder = new GBSettingsBorder();
		mContentBackground = helper.getContentBackground();
		// Set explicitly because no helper getter supplies it; only setMDefaultBitmap fills it.
		mDefaultBitmap = null;
		mDefaultThumbColor = helper.getDefaultThumbColor();
		contentSpacing = helper.getContentSpacing();
		contentPadding = helper.getContentPadding();
		rootSpacing = helper.getRootSpacing();
		rootPadding = helper.getRootPadding();
		mMarginLeft = helper.getMarginLeft();
		mMarginRight = helper.getMarginRight();
		mMarginTop = helper.getMarginTop();
		mMarginBottom = helper.getMarginBottom();
		mTitleFont = helper.getTitleFont();
		mSubtitleFont = helper.getSubtitleFont();
		mDividerColor = helper.getDividerColor();
		mDividerType = helper.getDividerType();
		mShowThumb = helper.isShowThumb();
		mShowInfos = helper.isShowInfos();
		mIsRtl = helper.isRtl();
	}

	public String getMId() {
		return mId;
	}

	public GBSettingsShape getMRootShape() {
		return mRootShape;
	}

	/**
	 * Replaces the reference. Cells that read the parameters afterwards get the new shape object,
	 * which is held as given.
	 */
	public void setMRootShape(GBSettingsShape mRootShape) {
		this.mRootShape = mRootShape;
	}

	public GBSettingsShape getMContentShape() {
		return mContentShape;
	}

	public void setMContentShape(GBSettingsShape mContentShape) {
		this.mContentShape = mContentShape;
	}

	public GBSettingsShape getMThumbnailShape() {
		return mThumbnailShape;
	}

	public void setMThumbnailShape(GBSettingsShape mThumbnailShape) {
		this.mThumbnailShape = mThumbnailShape;
	}

	public GBSettingsShadow getMRootShadow() {
		return mRootShadow;
	}

	public void setMRootShadow(GBSettingsShadow mRootShadow) {
		this.mRootShadow = mRootShadow;
	}

	public GBSettingsShadow getMContentShadow() {
		return mContentShadow;
	}

	public void setMContentShadow(GBSettingsShadow mContentShadow) {
		this.mContentShadow = mContentShadow;
	}

	public GBSettingsShadow getMThumbnailShadow() {
		return mThumbnailShadow;
	}

	public void setMThumbnailShadow(GBSettingsShadow mThumbnailShadow) {
		this.mThumbnailShadow = mThumbnailShadow;
	}

	public GBSettingsBorder getRootBorder() {
		return rootBorder;
	}

	public void setRootBorder(GBSettingsBorder rootBorder) {
		this.rootBorder = rootBorder;
	}

	public GBSettingsBorder getContentBorder() {
		return contentBorder;
	}

	public void setContentBorder(GBSettingsBorder contentBorder) {
		this.contentBorder = contentBorder;
	}

	/**
	 * No setter: the content background stays the one the helper returned.
	 */
	public GBSettingsBackground getMContentBackground() {
		return mContentBackground;
	}

	public Bitmap getMDefaultBitmap() {
		return mDefaultBitmap;
	}

	public void setMDefaultBitmap(Bitmap mDefaultBitmap) {
		this.mDefaultBitmap = mDefaultBitmap;
	}

	public int getMDefaultThumbColor() {
		return mDefaultThumbColor;
	}

	public int getContentSpacing() {
		return contentSpacing;
	}

	public void setContentSpacing(int contentSpacing) {
		this.contentSpacing = contentSpacing;
	}

	public int getContentPadding() {
		return contentPadding;
	}

	public void setContentPadding(int contentPadding) {
		this.contentPadding = contentPadding;
	}

	public int getRootSpacing() {
		return rootSpacing;
	}

	public void setRootSpacing(int rootSpacing) {
		this.rootSpacing = rootSpacing;
	}

	public Padding getRootPadding() {
		return rootPadding;
	}

	public void setRootPadding(Padding rootPadding) {
		this.rootPadding = rootPadding;
	}

	public int getMMarginLeft() {
		return mMarginLeft;
	}

	public int getMMarginRight() {
		return mMarginRight;
	}

	public int getMMarginTop() {
		return mMarginTop;
	}

	public int getMMarginBottom() {
		return mMarginBottom;
	}

	public GBSettingsFont getMTitleFont() {
		return mTitleFont;
	}

	public GBSettingsFont getMSubtitleFont() {
		return mSubtitleFont;
	}

	public int getMDividerColor() {
		return mDividerColor;
	}

	public String getMDividerType() {
		return mDividerType;
	}

	/**
	 * The three flags have no setters; a list that needs other values needs a helper that returns
	 * them.
	 */
	public boolean getMShowThumb() {
		return mShowThumb;
	}

	public boolean getMShowInfos() {
		return mShowInfos;
	}

	public boolean getMIsRtl() {
		return mIsRtl;
	}
}
