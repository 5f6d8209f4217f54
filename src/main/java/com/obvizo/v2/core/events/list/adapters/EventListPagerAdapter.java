package com.obvizo.v2.core.events.list.adapters;

import com.obvizo.v2.core.data.models.content.GBEvent;

import java.util.List;

/** The event sections' pages (the lists of a section's subsections) and the map beside them. */
public class EventListPagerAdapter {

	/** The map of the events listed: told of the list a page shows. */
	public interface MapsListListener {
		void refreshMapPlaces(List<GBEvent> events, int subsectionIndex);
	}
}
