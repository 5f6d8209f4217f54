package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;

/**
 * The rounded top edge of a detail page's content, held under the navbar while the content scrolls
 * beneath it: the content's background colour with the top corners of the section's detail shape,
 * drawn between the side margins. It shows only while displayBackground is in force.
 */
public class ContentCornerBackgroundView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;
	private int mMarginLeft;
	private int mMarginRight;
	private boolean mDisplayBackground;

	public ContentCornerBackgroundView(Context context) {
		super(context);
	}

	public ContentCornerBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(String sectionId) {
		initUI(sectionId, 0, 0);
	}

	public void initUI(String sectionId, int marginLeft, int marginRight) {
		initUI(sectionId, marginLeft, marginRight, true);
	}

	/** Takes the section's detail shape and background; the view shows when visible is true. */
	public void initUI(String sectionId, int marginLeft, int marginRight, boolean visible) {
		GBSettingsShape shape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(sectionId);
		GBSettingsBackground background = Settings.getGbsettingsSectionsDetailBackground(sectionId);
		mPaint.setColor(UiUtils.addOpacity(background.getColor(), background.getOpacity()));
		mRadius = GBUiUtils.INSTANCE.getRadiusForShape(getContext(), shape.toGBUIShape());
		mMarginLeft = marginLeft;
		mMarginRight = marginRight;
		if (visible) {
			setVisibility(VISIBLE);
		}
		invalidate();
	}

	public void displayBackground() {
		mDisplayBackground = true;
		invalidate();
	}

	public void hideBackground() {
		mDisplayBackground = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mDisplayBackground) {
			return;
		}
		mRect.set(mMarginLeft, 0, getWidth() - mMarginRight, getHeight());
		float radius = Math.min(mRadius, Math.min(mRect.width() / 2, mRect.height()));
		mPath.reset();
		mPath.addRoundRect(mRect, new float[] {radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
		canvas.drawPath(mPath, mPaint);
	}
}
