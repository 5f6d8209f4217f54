package com.obvizo.v2.core.common.views.cells.universal;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/**
 * A list cell: the subclass puts its views into the cell content, which the cell pads by the
 * list's content padding. The cell's background and shadow are drawn by the list's decorations.
 */
public abstract class UniversalCell<P extends UniversalUIParameters> extends FrameLayout {

	private final FrameLayout mCellContent;

	public UniversalCell(Context context) {
		super(context);
		mCellContent = new FrameLayout(context);
		addView(mCellContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViews();
	}

	public ViewGroup getCellContent() {
		return mCellContent;
	}

	/** Finds the subclass's views (those made before the subclass's constructor goes on). */
	protected abstract void findViews();

	/** The innermost view clipped to the cell's shape (the thumbnail), null when none. */
	public View getDeepestViewForClipping() {
		return null;
	}

	/** The outermost view clipped to the cell's shape. */
	public View getHighestViewForClipping() {
		return this;
	}

	/** Sets the cell up for the list's look, once, before it is first bound: padding, direction, thumbnail's shape and shadow. */
	public void initUI(P uiParameters) {
		int padding = UiUtils.convertDpToPixel(uiParameters.getContentPadding());
		mCellContent.setPadding(padding, padding, padding, padding);
		setLayoutDirection(uiParameters.getMIsRtl() ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
		manageThumbnailShape(uiParameters.getMThumbnailShape(), new GBBackgroundShapeInfo(true, true, true, true));
		manageThumbnailShadow(uiParameters.getMThumbnailShadow(), uiParameters.getMThumbnailShape());
	}

	/** Cuts the thumbnail to the shape, on the corners the shape info names. */
	public void manageThumbnailShape(GBSettingsShape shape, GBBackgroundShapeInfo shapeInfo) {
	}

	public void manageThumbnailShadow(GBSettingsShadow shadow, GBSettingsShape shape) {
	}

	/** Cuts the cell to the shape, rounding the corners the shape info names (a list's first and last cells...). */
	public void manageContentShape(GBSettingsShape shape, GBBackgroundShapeInfo shapeInfo) {
		float radius = GBUiUtils.INSTANCE.getRadiusForShape(getContext(), shape.toGBUIShape());
		float[] radii = shapeInfo.getRadii(radius);
		setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				Path path = new Path();
				float max = Math.min(view.getWidth(), view.getHeight()) / 2f;
				float[] clamped = new float[radii.length];
				for (int i = 0; i < radii.length; i++) {
					clamped[i] = Math.min(radii[i], max);
				}
				path.addRoundRect(0, 0, view.getWidth(), view.getHeight(), clamped, Path.Direction.CW);
				outline.setPath(path);
			}
		});
		setClipToOutline(true);
	}
}
