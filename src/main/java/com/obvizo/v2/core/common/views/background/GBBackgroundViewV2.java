/*
 * The setters store the shape, shadow, fill, border and corner choices, then invalidate. All
 * drawing happens in dispatchDraw, which rebuilds the rounded path on every pass, fills it, and
 * draws the children (clipped to the path when soft clipping is on). It then strokes the border on
 * top. The path follows either the first child's bounds, including its vertical translation, or
 * the view's padded area.
 */
package com.obvizo.v2.core.common.views.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/**
 * Draws a background from settings (colour and opacity, shape, shadow, border) behind its content:
 * behind its own padded area, or behind its first child when it should draw on the child. Soft
 * clipping cuts the children to the shape's rounded corners.
 */
public class GBBackgroundViewV2 extends FrameLayout {

	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mShapePath = new Path();
	private final RectF mShapeRect = new RectF();
	private GBSettingsShape mShape = new GBSettingsShape();
	private GBBackgroundShapeInfo mShapeInfo = new GBBackgroundShapeInfo(true, true, true, true);
	private boolean mShouldDrawOnChild;
	private boolean mShouldSoftClipOnChild;

	public GBBackgroundViewV2(Context context) {
		this(context, null);
	}

	public GBBackgroundViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// The fill starts fully transparent, so dispatchDraw skips it until setSettingsBackground
		// supplies a colour.
		mFillPaint.setColor(0);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setShouldDrawOnChild(boolean shouldDrawOnChild) {
		mShouldDrawOnChild = shouldDrawOnChild;
		invalidate();
	}

	public void setShouldSoftClipOnChild(boolean shouldSoftClipOnChild) {
		mShouldSoftClipOnChild = shouldSoftClipOnChild;
		invalidate();
	}

	public void setSettingsShape(GBSettingsShape shape) {
		mShape = shape;
		invalidate();
	}

	public void setSettingsShadow(GBSettingsShadow shadow, GBSettingsShape shape) {
		mShape = shape;
		if (shadow.getOpacity() > 0) {
			// The view switches to a software layer before the fill paint gets its shadow. The
			// blur radius is at least 1 dp, and the shadow is offset straight down by offsetY, in
			// the shadow colour with its opacity applied.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mFillPaint.setShadowLayer(UiUtils.convertDpToPixel(Math.max(1, shadow.getRadius())), 0,
					UiUtils.convertDpToPixel(shadow.getOffsetY()), UiUtils.addOpacity(shadow.getColor(), shadow.getOpacity()));
		} else {
			mFillPaint.clearShadowLayer();
		}
		invalidate();
	}

	public void setSettingsBackground(GBSettingsBackground background) {
		mFillPaint.setColor(UiUtils.addOpacity(background.getColor(), background.getOpacity()));
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setBorderSize(int size) {
		mBorderPaint.setStrokeWidth(size);
		invalidate();
	}

	public void setBackgroundShapeInfo(GBBackgroundShapeInfo shapeInfo) {
		mShapeInfo = shapeInfo;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		updateShapePath();
		// A colour of 0 means no background, so the fill is skipped, and with it any shadow
		// carried on the fill paint.
		if (mFillPaint.getColor() != 0) {
			canvas.drawPath(mShapePath, mFillPaint);
		}
		// The save is taken before clipping, so restoreToCount lifts the clip before the border is
		// stroked. The stroke straddles the path, and otherwise its outer half would be cut off.
		int save = canvas.save();
		if (mShouldSoftClipOnChild) {
			canvas.clipPath(mShapePath);
		}
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderPaint.getStrokeWidth() > 0 && mBorderPaint.getColor() != 0) {
			canvas.drawPath(mShapePath, mBorderPaint);
		}
	}

	private void updateShapePath() {
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (mShouldDrawOnChild && child != null) {
			// Adding the translation makes the background follow where the child is drawn, not
			// only where it was laid out.
			mShapeRect.set(child.getLeft(), child.getTop() + child.getTranslationY(), child.getRight(), child.getBottom() + child.getTranslationY());
		} else {
			mShapeRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		}
		// The shape's radius is capped at half the shorter side. Example: a 40 px radius on a
		// 200×60 rect gives min(40, 30) = 30, so the short ends become half circles instead of
		// overlapping arcs.
		float radius = Math.min(GBUiUtils.INSTANCE.getRadiusForShape(getContext(), mShape.toGBUIShape()),
				Math.min(mShapeRect.width(), mShapeRect.height()) / 2);
		mShapePath.reset();
		// Corners that the shape info leaves out get radius 0 and stay square.
		mShapePath.addRoundRect(mShapeRect, mShapeInfo.getRadii(radius), Path.Direction.CW);
	}
}
