package com.obvizo.v2.core.widgets.custom.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.WidgetHtmlWebview;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

/** The cell of an HTML widget: its page in a web view, on the widget's background. */
public class WHtmlClassicCell extends RelativeLayout {

	/** The look of an HTML widget's cell, from the widget's settings. */
	public static class WCustomUIParameters extends CommonListCellBaseUIParameters {

		public String mWidgetId;
		/** The widget's shape; null when its settings give none. */
		public GBSettingsShape mShapeObject;
		/** The service the widget's page comes from, "" for none. */
		public String mService;
		public int mBackgroundColor;

		public WCustomUIParameters generateWidgetParameters(String sectionId, String groupId) {
			mSectionId = sectionId;
			mWidgetId = groupId;
			int margin = UiUtils.convertDpToPixel(WidgetsSettings.getGbsettingsWidgetsMargin(groupId));
			mMarginLeft = margin;
			mMarginTop = margin;
			mMarginRight = margin;
			mMarginBottom = 0;
			mShapeObject = Settings.getGbsettingsNode("widgets").path(groupId).has("shape")
					? new GBSettingsShape(Settings.getGbsettingsNode("widgets").path(groupId).path("shape")) : null;
			mService = WidgetsSettings.getGbsettingsWidgetsService(groupId);
			mBackgroundColor = WidgetsSettings.getGbsettingsWidgetsBackgroundcolor(groupId);
			return this;
		}
	}

	private final WidgetHtmlWebview mWebView;

	public WHtmlClassicCell(Context context) {
		super(context);
		mWebView = new WidgetHtmlWebview(context);
		addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void initUI(WCustomUIParameters parameters) {
		mWebView.setBackgroundColor(0);
	}

	/** The widget's background colour in its shape, its page clipped to it. */
	public void applyWidgetBackgroundShape(WCustomUIParameters parameters) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(parameters.mBackgroundColor);
		if (parameters.mShapeObject != null) {
			background.setCornerRadius(GBUiUtils.INSTANCE.getRadiusForShape(getContext(), parameters.mShapeObject.toGBUIShape()));
		}
		setBackground(background);
		setClipToOutline(true);
	}

	public WidgetHtmlWebview getWebView() {
		return mWebView;
	}
}
