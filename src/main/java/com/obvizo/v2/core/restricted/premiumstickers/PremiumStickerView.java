/*
 * A FrameLayout holding a single TextView label that the constructor builds in code. setAlignment
 * later moves that label inside the frame by changing its layout gravity.
 */
package com.obvizo.v2.core.restricted.premiumstickers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/** The badge over a premium item's title: "Premium" on a gold label, aligned like the title. */
public class PremiumStickerView extends FrameLayout {

	private final TextView mLabel;

	public PremiumStickerView(Context context) {
		this(context, null);
	}

	public PremiumStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLabel = new TextView(context);
		mLabel.setText(R.string.premium_sticker);
		mLabel.setTextColor(Color.WHITE);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mLabel.setBackgroundResource(R.drawable.premium_sticker_background);
		int padding = UiUtils.convertDpToPixel(6);
		// The vertical padding is half the horizontal one: 6dp at the sides and 3dp at top and
		// bottom, with integer halving, so an odd pixel count rounds down.
		mLabel.setPadding(padding, padding / 2, padding, padding / 2);
		addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START));
	}

	/** "center", "right" or "left" (any other value). */
	public void setAlignment(String alignment) {
		// The matches are exact and case-sensitive, so both "Center" and null get LEFT.
		int gravity = "center".equals(alignment) ? Gravity.CENTER_HORIZONTAL : "right".equals(alignment) ? Gravity.RIGHT : Gravity.LEFT;
		// These are the params passed to addView in the constructor, so the cast holds. Setting
		// them back makes the new gravity take effect in the next layout.
		LayoutParams params = (LayoutParams) mLabel.getLayoutParams();
		params.gravity = gravity;
		mLabel.setLayoutParams(params);
	}
}
