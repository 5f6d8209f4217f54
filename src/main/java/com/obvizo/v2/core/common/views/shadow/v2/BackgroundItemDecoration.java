/*
 * Draws in onDraw, so everything lands under the cells, for each visible child in child order,
 * using the configOf lookup. The bounds follow the child's translation, and the corner radius is
 * capped at half the shorter side. The background and its shadow are drawn only when the helper
 * asks for them. The separator is drawn on its own. One Paint and one RectF are reused across
 * cells, so each drawing step resets the paint first.
 */
package com.obvizo.v2.core.common.views.shadow.v2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.cells.universal.decorations.UniversalMarginDecoration;
import com.obvizo.v2.core.common.views.cells.universal.models.UniversalSeparatorInfo;
import com.obvizo.v2.core.data.models.config.GBCellConfigItem;

/**
 * Draws behind each cell of a list of UniversalIndicators its background: the cell's shape
 * (root shape) filled with the content background, with its shadow and border, and the line
 * under it (separator info). Ghost cells and cells whose helper says so get none.
 */
public class BackgroundItemDecoration extends RecyclerView.ItemDecoration {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();

	@Override
	public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			GBCellConfigItem config = UniversalMarginDecoration.configOf(parent, child);
			if (config == null || config.getUniversalUIParameters() == null || config.getUniversalIndicatorHelper().isGhost()) {
				continue;
			}
			UniversalUIParameters parameters = config.getUniversalUIParameters();
			// Adding the translation keeps a background under a cell that is drawn away from its
			// laid-out position.
			mBounds.set(child.getLeft() + child.getTranslationX(), child.getTop() + child.getTranslationY(),
					child.getRight() + child.getTranslationX(), child.getBottom() + child.getTranslationY());
			float radius = Math.min(GBUiUtils.INSTANCE.getRadiusForShape(parent.getContext(), parameters.getMRootShape().toGBUIShape()),
					Math.min(mBounds.width(), mBounds.height()) / 2);
			if (config.getUniversalIndicatorHelper().isDrawBackground()) {
				drawBackground(canvas, parameters, config.getUniversalIndicatorHelper().isDrawShadow(), radius);
			}
			UniversalSeparatorInfo separator = config.getSeparatorInfo();
			if (separator != null) {
				mPaint.reset();
				mPaint.setColor(separator.getColor());
				// A positive bottom margin lifts the line into the cell, and a negative one moves
				// it below, into the row spacing. Example: a margin that converts to 16 px puts
				// the line's top 16 px above the cell's bottom.
				float y = mBounds.bottom - UiUtils.convertDpToPixel(separator.getMarginBottom());
				canvas.drawRect(mBounds.left + UiUtils.convertDpToPixel(separator.getMarginLeft()), y,
						mBounds.right - UiUtils.convertDpToPixel(separator.getMarginRight()),
						y + Math.max(1, UiUtils.convertDpToPixel(separator.getThickness())), mPaint);
			}
		}
	}

	private void drawBackground(Canvas canvas, UniversalUIParameters parameters, boolean withShadow, float radius) {
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(parameters.getMContentBackground().getColor());
		// Opacity is used as a fraction from 0 to 1. Calling setAlpha after setColor replaces the
		// colour's own alpha.
		mPaint.setAlpha(Math.round(255 * parameters.getMContentBackground().getOpacity()));
		if (withShadow && parameters.getMRootShadow().getOpacity() > 0) {
			int shadowColor = parameters.getMRootShadow().getColor();
			int alpha = Math.round(255 * parameters.getMRootShadow().getOpacity());
			// The shadow keeps its colour's RGB but takes its alpha from the shadow opacity.
			// Example: opacity 0.5 rounds to alpha 128, which becomes the top byte above the
			// colour's lower 24 bits.
			mPaint.setShadowLayer(UiUtils.convertDpToPixel(parameters.getMRootShadow().getRadius()), 0,
					UiUtils.convertDpToPixel(parameters.getMRootShadow().getOffsetY()), (shadowColor & 0x00FFFFFF) | (alpha << 24));
		}
		canvas.drawRoundRect(mBounds, radius, radius, mPaint);
		int borderSize = UiUtils.convertDpToPixel(parameters.getRootBorder().getSize());
		if (borderSize > 0) {
			// The reset makes the border stroke carry no fill colour, alpha or shadow over from
			// the background drawn just before.
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(borderSize);
			mPaint.setColor(parameters.getRootBorder().getColor());
			canvas.drawRoundRect(mBounds, radius, radius, mPaint);
		}
	}
}
