package com.obvizo.v2.core.common.views.cells.universal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.cell_parameters.UniversalUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * A list cell: the subclass puts its views into the cell content, which the cell pads by the
 * list's content padding. The cell's background and shadow are drawn by the list's decorations.
 */
public abstract class UniversalCell<P extends UniversalUIParameters> extends FrameLayout {

	private final FrameLayout mCellContent;

	public UniversalCell(Context context) {
		super(context);
		mCellContent = new FrameLayout(context);
		addView(mCellContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViews();
	}

	public ViewGroup getCellContent() {
		return mCellContent;
	}

	/** Finds the subclass's views (those made before the subclass's constructor goes on). */
	protected abstract void findViews();

	/** The innermost view clipped to the cell's shape (the thumbnail), null when none. */
	public View getDeepestViewForClipping() {
		return null;
	}

	/** The outermost view clipped to the cell's shape. */
	public View getHighestViewForClipping() {
		return this;
	}

	/** Sets the cell up for the list's look, once, before it is first bound. */
	public void initUI(P uiParameters) {
		int padding = UiUtils.convertDpToPixel(uiParameters.getContentPadding());
		mCellContent.setPadding(padding, padding, padding, padding);
		setLayoutDirection(uiParameters.getMIsRtl() ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
	}
}
