package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens links: the app's own (CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=<id>&item=<id>")
 * in the app, the others in the browser or the phone's apps.
 */
public class GBLinksManager {

	private static final String TAG = "GBLinksManager";
	private static GBLinksManager sInstance;

	public static synchronized GBLinksManager instance() {
		if (sInstance == null) {
			sInstance = new GBLinksManager();
		}
		return sInstance;
	}

	/** The address that the app's relative links and pages are under: the backend's. */
	public static String getAppBaseURL() {
		return Settings.getGbsettingsBackendUrl();
	}

	/** The parameters of an app link ("section", "item"), or null for any other link. */
	public static Map<String, String> parseInternalLink(String url) {
		String prefix = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!";
		if (url == null || !url.startsWith(prefix)) {
			return null;
		}
		Map<String, String> params = new HashMap<>();
		for (String param : url.substring(prefix.length()).split("&")) {
			int equals = param.indexOf('=');
			if (equals > 0) {
				params.put(param.substring(0, equals), Uri.decode(param.substring(equals + 1)));
			}
		}
		return params;
	}

	/** Opens an app link to a known section (its tab) or item; false for any other link. */
	public boolean processInternalLink(String url, GBLinkContextBundle contextBundle) {
		Map<String, String> params = parseInternalLink(url);
		String sectionId = params == null ? null : params.get("section");
		if (sectionId == null || Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.UNKNOWN) {
			return false;
		}
		Context context = contextBundle.getContext();
		String itemId = params.get("item");
		if (Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.LIVE) {
			// a LIVE section has no screen nor items: its link plays its stream
			GBSoundPlayerManager.INSTANCE.playLive(context, sectionId);
			if (context instanceof SplashscreenActivity) {
				// the app was started by the link: it opens on its root while the stream plays
				navigateToRoot((Activity) context);
			}
		} else if (itemId != null) {
			openItem(context, sectionId, itemId, url);
		} else if (context instanceof RootActivity) {
			((RootActivity) context).switchMenuEntry(sectionId);
		} else {
			Intent intent = new Intent(context, HomeRootActivity.class);
			intent.putExtra("sectionId", sectionId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
		return true;
	}

	/** Opens the detail screen of the section's item: from the section's feed, loaded first when the item is not in the cache. */
	private void openItem(Context context, String sectionId, String itemId, String url) {
		if (indexOfItem(sectionId, itemId) >= 0) {
			startItemDetail(context, sectionId, itemId, url);
			return;
		}
		DataManager.instance().getItems(sectionId, null, new IDataManager.ItemsListener() {
			@Override
			public void itemsRetrieved(IDataManager.ItemsContainer container) {
				startItemDetail(context, sectionId, itemId, url);
			}

			@Override
			public void itemsNotRetrieved() {
				GBLog.w(TAG, "the feed of " + sectionId + " can't be had for " + url);
			}
		});
	}

	/** The index of the item among the section's cached items, -1 when it isn't there. */
	public static int indexOfItem(String sectionId, String itemId) {
		List<GBItem> items = DataManager.instance().getItemsFromCache(sectionId);
		for (int i = 0; i < items.size(); i++) {
			if (itemId.equals(items.get(i).getId())) {
				return i;
			}
		}
		return -1;
	}

	/** The detail screen of the item's section type, on the item; nothing when the item is not in the section's feed. */
	private static void startItemDetail(Context context, String sectionId, String itemId, String url) {
		int index = indexOfItem(sectionId, itemId);
		if (index < 0) {
			GBLog.w(TAG, "no item " + itemId + " in " + sectionId);
			return;
		}
		Intent intent;
		switch (Settings.getGbsettingsSectionsType(sectionId)) {
			case ARTICLE:
				intent = NavigationAndDetailsFactory.createArticleDetailIntent(sectionId, null, index, context);
				break;
			case EVENT:
				intent = NavigationAndDetailsFactory.createEventDetailIntent(sectionId, null, index, context);
				break;
			case SOUND:
				intent = NavigationAndDetailsFactory.createSoundDetailIntent(sectionId, index, context);
				break;
			case PHOTO:
				intent = NavigationAndDetailsFactory.createPhotoDetailIntent(sectionId, index, context);
				break;
			case MAP:
				intent = NavigationAndDetailsFactory.createMapsDetailIntent(sectionId, index, context);
				break;
			case VIDEO:
				intent = NavigationAndDetailsFactory.createVideoDetailIntent(sectionId, index, context);
				break;
			default:
				GBLog.w(TAG, "no detail screen for the items of " + sectionId);
				return;
		}
		intent.putExtra("EXTRA_LINK_SCHEME", new GBLinkScheme(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** An app link opens in the app; any other in the app that the phone has for it (browser, mail, dialer). */
	public boolean processLink(Context context, String url, String sectionId, boolean fromNotification) {
		if (!Utils.isStringValid(url)) {
			return false;
		}
		if (processInternalLink(url, GBLinkContextBundle.createSectionContext(context, url, sectionId))) {
			return true;
		}
		return startView(context, Uri.parse(url));
	}

	/** An app link opens in the app, any other link in the phone's browser. */
	public void goToCustomOrExternalWeb(Activity activity, String url, String sectionId) {
		if (!processInternalLink(url, GBLinkContextBundle.createWebviewContext(activity, url, sectionId))) {
			startView(activity, Uri.parse(url));
		}
	}

	/** Plays a YouTube video in the YouTube app, else on its page in the browser. */
	public static void openYoutubePlayer(Context context, String youtubeId, String url) {
		if (!startView(context, Uri.parse("vnd.youtube:" + youtubeId))) {
			startView(context, Uri.parse(url));
		}
	}

	/** Plays a Vimeo video on its page (the Vimeo app takes it when there is one). */
	public static void openVimeoPlayer(Context context, String vimeoId, String url) {
		startView(context, Uri.parse(Utils.isStringValid(url) ? url : "https://vimeo.com/" + vimeoId));
	}

	public void navigateToRoot(Activity activity) {
		Intent intent = new Intent(activity, HomeRootActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/** A click-to-call section dials its phone number. */
	public void manageClickToCallLink(Activity activity, String sectionId) {
		String phoneNumber = Settings.getGbsettingsSectionsPhonenumber(sectionId);
		if (Utils.isStringValid(phoneNumber)) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
		}
	}

	private static boolean startView(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "nothing opens " + uri);
			return false;
		}
	}
}
