/*
 * Draws a social widget as one horizontal row of equal-width, rounded buttons. findViews adds an
 * empty centred row to the cell content, and initUI stores the button colour. setLinks clears the
 * row and adds one button per link. A tap on a button passes the link's URL and the section id to
 * GBLinksManager. initUI must run before setLinks for the buttons to get the configured colour.
 */
package com.obvizo.v2.core.widgets.social.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalWidgetUIParametersHelper;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.cells.universal.UniversalCell;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.social.data.GBLinkNavigationElement;

import java.util.List;

/** The cell of a social widget: a row of buttons, one per link; a tap opens the link. */
public class WSocialCell extends UniversalCell<WSocialCell.WSocialUIParameters> {

	/** The look of a social widget's cell, from the widget's settings. */
	public static class WSocialUIParameters extends UniversalUIParameters {

		private final int mButtonColor;

		public WSocialUIParameters(String widgetId, UniversalWidgetUIParametersHelper helper) {
			super(widgetId, helper);
			// Read once, here, from the widget's settings, so a settings change shows only in
			// parameters created afterwards.
			mButtonColor = WidgetsSettings.getGbsettingsWidgetsButtoncolor(widgetId);
		}

		public int getButtonColor() {
			return mButtonColor;
		}
	}

	private LinearLayout mButtons;
	/**
	 * Zero until initUI runs; setLinks reads it for every button.
	 */
	private int mButtonColor;

	public WSocialCell(Context context) {
		super(context);
	}

	@Override
	protected void findViews() {
		mButtons = new LinearLayout(getContext());
		mButtons.setOrientation(LinearLayout.HORIZONTAL);
		mButtons.setGravity(Gravity.CENTER);
		getCellContent().addView(mButtons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void initUI(WSocialUIParameters uiParameters) {
		super.initUI(uiParameters);
		mButtonColor = uiParameters.getButtonColor();
	}

	public LinearLayout getButtons() {
		return mButtons;
	}

	/** A button per link, opened through the app's links (an app link in the app, others in the phone's apps). */
	public void setLinks(List<GBLinkNavigationElement> links, String sectionId) {
		// Clearing first lets a reused cell be rebound without keeping the buttons of an earlier
		// item.
		mButtons.removeAllViews();
		int gap = UiUtils.convertDpToPixel(4);
		for (GBLinkNavigationElement link : links) {
			Button button = new Button(getContext());
			button.setText(link.getTitle());
			button.setTextColor(Color.WHITE);
			button.setAllCaps(false);
			GradientDrawable background = new GradientDrawable();
			background.setColor(mButtonColor);
			background.setCornerRadius(UiUtils.convertDpToPixel(20));
			button.setBackground(background);
			button.setOnClickListener(v -> GBLinksManager.instance().processLink(getContext(), link.getUrl(), sectionId, false));
			// Width 0 with weight 1 splits the row evenly. With three links and the 4 dp gap on
			// each side, 24 dp go to margins and each button takes a third of the rest, with 8 dp
			// between neighbours.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(gap, 0, gap, 0);
			mButtons.addView(button, params);
		}
	}
}
