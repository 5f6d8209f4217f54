package com.obvizo.v2.core.common.views.toolbars;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.Settings;

/** The buttons of a detail screen's navbar (share, favourite, comments), which tell a listener of their taps. */
public abstract class AbstractToolbar extends LinearLayout {

	public interface CommonToolbarListener {
		void notifyToolbarButtonClicked(CommonToolbarItem item);
	}

	private CommonToolbarItem mShare;
	private CommonToolbarItem mFavorite;
	private CommonToolbarItem mComment;

	public AbstractToolbar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public void initUI(Context context, String sectionId, CommonToolbarListener listener) {
		removeAllViews();
		int color = Settings.getGbsettingsSectionsNavbarTitlefont(sectionId).getColor();
		mShare = addItem(context, CommonToolbarItem.ItemType.SHARE, color, listener);
		mFavorite = addItem(context, CommonToolbarItem.ItemType.FAVORITE, color, listener);
		mComment = addItem(context, CommonToolbarItem.ItemType.COMMENT, color, listener);
		mComment.setVisibility(View.GONE);
	}

	private CommonToolbarItem addItem(Context context, CommonToolbarItem.ItemType type, int color, CommonToolbarListener listener) {
		CommonToolbarItem item = new CommonToolbarItem(context, type, color);
		item.setOnClickListener(v -> listener.notifyToolbarButtonClicked(item));
		int size = UiUtils.convertDpToPixel(48);
		addView(item, new LayoutParams(type == CommonToolbarItem.ItemType.COMMENT ? LayoutParams.WRAP_CONTENT : size, size));
		return item;
	}

	public void setFavoriteSelected(boolean selected) {
		mFavorite.setSelected(selected);
	}

	public void setShareEnabled(boolean enabled) {
		mShare.setEnabled(enabled);
	}

	public void showCommentButton(boolean show, int nbComments) {
		mComment.setVisibility(show ? View.VISIBLE : View.GONE);
		mComment.setCount(nbComments);
	}
}
