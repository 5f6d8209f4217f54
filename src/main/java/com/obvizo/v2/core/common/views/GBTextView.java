package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/** A text view styled by a settings font; it shows the font's colour, or its selected colour. */
public class GBTextView extends AppCompatTextView {

	/** When false, the view sets its line height from the font size. */
	public boolean disableLineHeightManagement = false;

	private GBSettingsFont mFont;

	public GBTextView(Context context) {
		super(context);
	}

	public GBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGBSettingsFont(GBSettingsFont font) {
		mFont = font;
		if (font == null) {
			return;
		}
		setTextColor(font.getColor());
		if (font.getSize() > 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
			if (!disableLineHeightManagement) {
				setLineSpacing(0, font.getLineHeight());
			}
			setLetterSpacing(font.getLetterSpacing());
		}
	}

	public void setSelectedColor() {
		if (mFont != null) {
			setTextColor(mFont.getSelectedColor());
		}
	}

	public void setNormalColor() {
		if (mFont != null) {
			setTextColor(mFont.getColor());
		}
	}
}
