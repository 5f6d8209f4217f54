package com.obvizo.v2.core.photos.detail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBPhoto;

/** A photo of the pager: the picture over the screen, its title and caption below. */
public class PhotoDetailFragment extends Fragment {

	private GBPhoto mPhoto;

	public static PhotoDetailFragment newInstance(String sectionId, GBPhoto photo) {
		PhotoDetailFragment fragment = new PhotoDetailFragment();
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putString("photo_id", photo.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mPhoto = (GBPhoto) DataManager.instance().getItemFromCacheForDetails(requireArguments().getString("photo_id"));
		View view = inflater.inflate(R.layout.photo_detail_fragment, container, false);
		DataManager.instance().loadItemImage(mPhoto.getUrlPhoto(), view.findViewById(R.id.photo_image), null);
		refreshUI(view);
		return view;
	}

	/** Shows the photo as it was first (the pager calls it on the pages beside the one shown). */
	public void refreshUI() {
		if (getView() != null) {
			refreshUI(getView());
		}
	}

	private void refreshUI(View view) {
		ImageView image = view.findViewById(R.id.photo_image);
		image.setScaleX(1f);
		image.setScaleY(1f);
		((TextView) view.findViewById(R.id.photo_title)).setText(mPhoto.getTitle());
		((TextView) view.findViewById(R.id.photo_caption)).setText(mPhoto.getSubtitle());
	}
}
