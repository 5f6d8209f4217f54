/*
 * Shows one place as a page. newInstance keeps only the section id and the place id in the
 * arguments, and onCreateView takes the place back from the DataManager detail cache, inflates
 * maps_detail_fragment and fills in its map marker, title, address and description.
 */
package com.obvizo.v2.core.maps.detail.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBMaps;
import com.obvizo.v2.core.maps.detail.views.MapPlaceholderView;

/** A place of the map pager: its map with the marker, title, address and description. */
public class MapsDetailFragment extends Fragment {

	public static MapsDetailFragment newInstance(String sectionId, GBMaps place) {
		MapsDetailFragment fragment = new MapsDetailFragment();
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putString("place_id", place.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBMaps place = (GBMaps) DataManager.instance().getItemFromCacheForDetails(requireArguments().getString("place_id"));
		// The layout must hold maps_map as a MapPlaceholderView and maps_title, maps_address and
		// maps_description as TextViews, or the casts below fail. The place's HTML content is
		// flattened to plain text in compact mode and trimmed of surrounding whitespace before it
		// is shown as the description.
		View view = inflater.inflate(R.layout.maps_detail_fragment, container, false);
		((MapPlaceholderView) view.findViewById(R.id.maps_map)).setMarker(place.getLatitude(), place.getLongitude());
		((TextView) view.findViewById(R.id.maps_title)).setText(place.getTitle());
		((TextView) view.findViewById(R.id.maps_address)).setText(place.getAddress());
		((TextView) view.findViewById(R.id.maps_description)).setText(Html.fromHtml(place.getContent(), Html.FROM_HTML_MODE_COMPACT).toString().trim());
		return view;
	}
}
