package com.obvizo.v2.core.common.cell_parameters;

/** The look of a list cell that is no universal cell: its section and its margins (px). */
public class CommonListCellBaseUIParameters {

	public String mSectionId;
	public int mMarginLeft;
	public int mMarginTop;
	public int mMarginRight;
	public int mMarginBottom;
}
