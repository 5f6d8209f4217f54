package com.obvizo.v2.core.common.routes;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.core.about.fragments.AboutListClassicFragment;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity;
import com.obvizo.v2.core.articles.list.fragments.ArticleListFragment;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.events.list.fragments.EventListCardFragment;
import com.obvizo.v2.core.html.fragments.CustomUrlFragment;
import com.obvizo.v2.core.maps.detail.activities.MapsDetailClassicActivity;
import com.obvizo.v2.core.nodes.fragments.NodeListScratchFragment;
import com.obvizo.v2.core.photos.detail.activities.PhotoDetailActivity;
import com.obvizo.v2.core.sounds.detail.activities.SoundDetailActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailActivity;
import com.obvizo.v2.core.widgets.fragments.HomeWidgetsFragment;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;

/** Makes a section's screen from its type and template in settings, and the intents of detail screens. */
public class NavigationAndDetailsFactory {

	public static Fragment createSectionFragment(String sectionId) {
		switch (Settings.getGbsettingsSectionsType(sectionId)) {
			case HOME:
				return HomeWidgetsFragment.newInstance(sectionId);
			case ABOUT:
				return AboutListClassicFragment.newInstance(sectionId);
			case ARTICLE:
				return ArticleListFragment.newInstance(sectionId);
			case EVENT:
				return EventListCardFragment.newInstance(sectionId, -1, null);
			case CUSTOMURL:
				return CustomUrlFragment.newInstance(sectionId, -1);
			case SCRATCH:
				return NodeListScratchFragment.newInstance(sectionId);
			default:
				return new Fragment();
		}
	}

	/**
	 * The article detail screen on the article at the index of the list. The screen pages through
	 * the section's cached items, which are the list's articles in the same order.
	 */
	public static Intent createArticleDetailIntent(String sectionId, ArrayList<GBArticle> articles, int index, Context context) {
		return new Intent(context, ArticleDetailActivity.class)
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", index);
	}

	/**
	 * The event detail screen, which pages through the section's cached items, on the event at the
	 * index of the events (the list's: sorted, past ones left out); without them, on the cached item at the index.
	 */
	public static Intent createEventDetailIntent(String sectionId, ArrayList<GBEvent> events, int index, Context context) {
		return new Intent().setClassName(context, "com.obvizo.v2.core.events.detail.activities.EventDetailActivity")
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", events == null ? index : GBLinksManager.indexOfItem(sectionId, events.get(index).getId()));
	}

	/** The sound detail screen on the sound at the index of the section's cached items. */
	public static Intent createSoundDetailIntent(String sectionId, int index, Context context) {
		return new Intent(context, SoundDetailActivity.class)
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", index);
	}

	/** The photo pager on the photo at the index of the section's cached items. */
	public static Intent createPhotoDetailIntent(String sectionId, int index, Context context) {
		return new Intent(context, PhotoDetailActivity.class)
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", index);
	}

	/** The map pager on the place at the index of the section's cached items. */
	public static Intent createMapsDetailIntent(String sectionId, int index, Context context) {
		return new Intent(context, MapsDetailClassicActivity.class)
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", index);
	}

	/** The video detail screen on the video at the index of the section's cached items. */
	public static Intent createVideoDetailIntent(String sectionId, int index, Context context) {
		return new Intent(context, VideoDetailActivity.class)
				.putExtra("sectionIndex", sectionId)
				.putExtra("selectedItem", index);
	}
}
