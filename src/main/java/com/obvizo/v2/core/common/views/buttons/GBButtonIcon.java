/*
 * A horizontal, centred, clickable row made of an icon view followed by a GBTextView. Both are
 * created here and exposed through getters, so style helpers can change them. The icon stays GONE
 * until a caller makes it visible. In right-to-left mode the row's order flips, putting the icon
 * after the text.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.views.GBTextView;

/** A button: an icon (when it has one) and a text. */
public class GBButtonIcon extends LinearLayout {

	private final ImageView mIconView;
	private final GBTextView mTextView;

	public GBButtonIcon(Context context) {
		this(context, null);
	}

	public GBButtonIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		mIconView = new ImageView(context);
		// GONE rather than INVISIBLE, so a button without an icon leaves no empty gap before its
		// text.
		mIconView.setVisibility(GONE);
		addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTextView = new GBTextView(context);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public ImageView getIconView() {
		return mIconView;
	}

	public TextView getTextView() {
		return mTextView;
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setIsRtl(boolean isRtl) {
		setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
	}
}
