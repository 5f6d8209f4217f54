/*
 * Builds a full-size map view for one event. newInstance puts only the event's id in the
 * arguments, and onCreateView takes the event back from the DataManager detail cache, so the event
 * must still be cached whenever the view is created or recreated. The event's latitude and
 * longitude arrive as text and are parsed to doubles before they reach the view's marker.
 */
package com.obvizo.v2.core.events.detail.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.maps.detail.views.MapPlaceholderView;

/**
 * The map of an event page. The map renderer is not rebuilt here: its placeholder, with the
 * event's marker position (latitude, longitude).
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
		MapPlaceholderView map = new MapPlaceholderView(requireContext(), null);
		map.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Both strings must hold decimal numbers: "48.8566" parses to 48.8566, and any other text
		// makes parseDouble throw NumberFormatException.
		map.setMarker(Double.parseDouble(event.getLatitude()), Double.parseDouble(event.getLongitude()));
		return map;
	}
}
