package com.obvizo.v2.core.events.detail.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBEvent;

/**
 * The map of an event page. The map renderer is not rebuilt here: a plain placeholder (a grey
 * square with a marker in its middle) that shows the event's marker position (latitude, longitude).
 */
public class EventDetailMapFragment extends Fragment {

	private static final String ARG_EVENT_ID = "event_id";

	public static EventDetailMapFragment newInstance(GBEvent event) {
		EventDetailMapFragment fragment = new EventDetailMapFragment();
		Bundle args = new Bundle();
		args.putString(ARG_EVENT_ID, event.getId());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBEvent event = (GBEvent) DataManager.instance().getItemFromCacheForDetails(requireArguments().getString(ARG_EVENT_ID));
		FrameLayout map = new FrameLayout(requireContext());
		map.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		map.setBackgroundColor(Color.rgb(0xE0, 0xE6, 0xD8));

		View marker = new View(requireContext());
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
		marker.setBackground(dot);
		int size = UiUtils.convertDpToPixel(20);
		map.addView(marker, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

		TextView position = new TextView(requireContext());
		position.setId(R.id.event_map_marker_position);
		position.setText(event == null ? "" : event.getLatitude() + ", " + event.getLongitude());
		position.setTextColor(Color.DKGRAY);
		position.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.topMargin = 2 * size;
		map.addView(position, params);
		return map;
	}
}
