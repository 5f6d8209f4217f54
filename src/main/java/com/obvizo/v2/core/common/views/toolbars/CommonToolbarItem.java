package com.obvizo.v2.core.common.views.toolbars;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.R;

/** A button of a detail screen's toolbar; a selected one (a favourite item) is shown filled. */
public class CommonToolbarItem extends AppCompatTextView {

	public enum ItemType { SHARE, FAVORITE, COMMENT }

	private final ItemType mType;

	public CommonToolbarItem(Context context, ItemType type, int color) {
		super(context);
		mType = type;
		setId(type == ItemType.SHARE ? R.id.toolbar_share : type == ItemType.FAVORITE ? R.id.toolbar_favorite : R.id.toolbar_comment);
		setTextColor(color);
		setTextSize(18);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
		refresh();
	}

	public ItemType getType() {
		return mType;
	}

	/** The comments count shown beside the comment button. */
	public void setCount(int count) {
		setText("\uD83D\uDCAC " + count);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		refresh();
	}

	private void refresh() {
		if (mType == null) {
			return;
		}
		switch (mType) {
			case SHARE:
				setText("\u2934");
				setContentDescription("Share");
				break;
			case FAVORITE:
				setText(isSelected() ? "\u2605" : "\u2606");
				setContentDescription(isSelected() ? "Remove from favourites" : "Add to favourites");
				break;
			case COMMENT:
				setContentDescription("Comments");
				break;
		}
		setAlpha(isEnabled() ? 1f : 0.4f);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refresh();
	}
}
