/*
 * Connects a GBWidgetSocial item to its WSocialCell view. getViewCell makes the cell, and initCell
 * passes it the UI parameters, which store the button colour. refreshCell runs the base refresh
 * and then rebuilds the cell's buttons from the item's links and parent section id.
 */
package com.obvizo.v2.core.widgets.social.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator;
import com.obvizo.v2.core.widgets.social.data.GBWidgetSocial;
import com.obvizo.v2.core.widgets.social.views.WSocialCell;

/** Shows a social widget's item: its links as buttons. */
public class WSocialIndicator extends UniversalIndicator<GBWidgetSocial, WSocialCell.WSocialUIParameters, WSocialCell> {

	public WSocialIndicator(GBWidgetSocial item) {
		super(item);
	}

	@Override
	public WSocialCell getViewCell(Context context, ViewGroup parent) {
		return new WSocialCell(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder<WSocialCell> holder, WSocialCell.WSocialUIParameters uiParameters) {
		holder.getView().initUI(uiParameters);
	}

	/**
	 * setLinks colours the buttons with the colour stored by initCell, so a cell refreshed before
	 * any initCell gets colour 0, which is transparent.
	 */
	@Override
	public void refreshCell(GBRecyclerViewHolder<WSocialCell> viewHolder, GBBaseRecyclerAdapter<?> adapter,
			WSocialCell.WSocialUIParameters uiParameters, int position, int columnPosition) {
		super.refreshCell(viewHolder, adapter, uiParameters, position, columnPosition);
		viewHolder.getView().setLinks(getObjectData().getGbLinkNavigationElements(), getObjectData().getParentGroupSectionId());
	}
}
