/*
 * Draws a light green grid with a red dot at its centre and the marker's coordinates written below
 * the dot. setMarker formats the position as text, also uses it as the content description, and
 * invalidates the view so that onDraw repaints with it.
 */
package com.obvizo.v2.core.maps.detail.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the map renderer, which is not rebuilt here: a plain grid with the marker in its
 * middle and the marker's position written under it.
 */
public class MapPlaceholderView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mPosition = "";

	public MapPlaceholderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(232, 240, 232));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMarker(double latitude, double longitude) {
		// Locale.US keeps a dot as the decimal separator, with five decimals: 48.8566, 2.3522
		// gives "48.85660, 2.35220".
		mPosition = String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
		setContentDescription(mPosition);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This makes about eight cells across, and the +1 keeps step at least 1, so both loops
		// still end when the width is 0. For example, a width of 720 gives a step of 91, a dot
		// radius of 22.75 and text 91 px below the centre.
		int step = getWidth() / 8 + 1;
		mPaint.setColor(Color.rgb(200, 214, 200));
		for (int x = 0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (int y = 0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setColor(Color.rgb(211, 47, 47));
		canvas.drawCircle(cx, cy, step / 4f, mPaint);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawText(mPosition, cx, cy + step, mPaint);
	}
}
