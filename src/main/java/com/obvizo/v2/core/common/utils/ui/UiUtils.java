package com.obvizo.v2.core.common.utils.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;

import java.util.Locale;

public class UiUtils {

	public static int convertDpToPixel(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/** As convertDpToPixel, with the density of the context's display. */
	public static int convertDpToPixel(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	// -- HTML sections and web views

	/** How the phone is held. */
	public enum Orientation { PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE }

	/** How the phone is held at the sensor's angle (degrees); near the limits between two, it stays as it was. */
	public static Orientation getNewOrientation(int sensorDegrees, Orientation current) {
		int degrees = ((sensorDegrees % 360) + 360) % 360;
		if (degrees >= 330 || degrees <= 30) {
			return Orientation.PORTRAIT;
		} else if (degrees >= 60 && degrees <= 120) {
			return Orientation.REVERSE_LANDSCAPE;
		} else if (degrees >= 150 && degrees <= 210) {
			return Orientation.REVERSE_PORTRAIT;
		} else if (degrees >= 240 && degrees <= 300) {
			return Orientation.LANDSCAPE;
		}
		return current;
	}

	/** A web page's full-screen video over everything (the overlay), turned to how the phone is held. */
	public static void showVideoFullscreen(WebView webView, View customView, ViewGroup overlay, Orientation orientation) {
		boolean landscape = orientation == Orientation.LANDSCAPE || orientation == Orientation.REVERSE_LANDSCAPE;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				landscape ? overlay.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT,
				landscape ? overlay.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (customView.getParent() == null) {
			overlay.addView(customView, params);
		} else {
			customView.setLayoutParams(params);
		}
		customView.setRotation(orientation == Orientation.LANDSCAPE ? 90 : orientation == Orientation.REVERSE_LANDSCAPE ? -90
				: orientation == Orientation.REVERSE_PORTRAIT ? 180 : 0);
		overlay.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}

	/** The full-screen video goes; the page shows again. */
	public static void hideVideoFullscreen(WebView webView, WebChromeClient.CustomViewCallback callback, ViewGroup overlay, View customView) {
		if (customView != null) {
			overlay.removeView(customView);
		}
		if (callback != null) {
			callback.onCustomViewHidden();
		}
		webView.setVisibility(View.VISIBLE);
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

	// -- feeds and lists

	/** A rectangle of the colour with rounded corners of the radius (px; Integer.MAX_VALUE: as round as it can be). */
	public static Drawable createRectangleBackground(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** A list's separator line of the type ("solid", "dashed", "dotted", "none") and colour. */
	public static Drawable getListSeparator(Context context, String type, int color) {
		GradientDrawable line = new GradientDrawable();
		line.setShape(GradientDrawable.LINE);
		String cssType = borderTypeForCss(type);
		int width = Math.max(1, convertDpToPixel(1));
		if (cssType.equals("none")) {
			line.setStroke(width, 0);
		} else if (cssType.equals("solid")) {
			line.setStroke(width, color);
		} else {
			float dash = convertDpToPixel(cssType.equals("dashed") ? 4 : 1);
			line.setStroke(width, color, dash, dash);
		}
		line.setSize(-1, width);
		return line;
	}

	/** A small bitmap of one colour, e.g. a thumbnail's place holder. */
	public static Bitmap generateColorBitmap(int color) {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	// -- map pager

	/** The gradient when the settings enable it, else the plain colour. */
	public static Drawable getGradientOrColorDrawable(GBSettingsGradient gradient, int color) {
		return gradient != null && gradient.isEnabled() ? gradient.generateDrawable(0) : new ColorDrawable(color);
	}

	// -- sound detail

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The screen's height less the system's navigation bar (the display metrics leave it out already). */
	public static int getScreenHeightMinusNavigationBar(Context context) {
		return getScreenHeight(context);
	}

	// -- detail pages

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The colour as CSS: rgba(r, g, b, alpha). */
	public static String colorForCss(int color) {
		return String.format(Locale.US, "rgba(%d, %d, %d, %.2f)", (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, ((color >>> 24) & 0xFF) / 255f);
	}

	/** A border style of settings as CSS ("solid", "dashed", "dotted", "none"); any other is solid. */
	public static String borderTypeForCss(String borderType) {
		String type = borderType == null ? "" : borderType.toLowerCase(Locale.US);
		return type.equals("dashed") || type.equals("dotted") || type.equals("none") ? type : "solid";
	}

	/** The colour with the opacity (0 to 1) as its alpha. */
	public static int addOpacity(int color, float opacity) {
		return (Math.round(Math.max(0f, Math.min(1f, opacity)) * 255) << 24) | (color & 0x00FFFFFF);
	}

	/** A copy of the drawable painted in the colour (its shape and transparency kept). */
	public static Drawable createColoredDrawable(Drawable drawable, int color) {
		Drawable colored = drawable.mutate();
		colored.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		return colored;
	}
}
