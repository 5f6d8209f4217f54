package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

public class UiUtils {

	public static int convertDpToPixel(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/** The settings image tinted with the colour (its shape kept), or null when there is no image. */
	public static Bitmap generateSettingsImageBitmap(GBSettingsImage image, int color) {
		Bitmap source = image == null ? null : DataManager.instance().getSettingsBitmap(image.getImageUrl());
		if (source == null) {
			return null;
		}
		Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(tinted).drawBitmap(source, 0, 0, paint);
		return tinted;
	}

	/** A small bitmap of one colour, e.g. a thumbnail's place holder. */
	public static Bitmap generateColorBitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The screen's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
