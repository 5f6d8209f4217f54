package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.obvizo.v2.core.common.activities.InternalBrowserActivity;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;

import java.net.URISyntaxException;

/** Intents the app's screens start: views, the in-app browser, mail, sharing. */
public class IntentUtils {

	private static final String TAG = "IntentUtils";

	/** Opens the link in the app the phone has for it; false when there is none. */
	public static boolean doActionViewAndGetCanResolveIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return start(context, intent);
	}

	public static void doActionView(Activity activity, String url) {
		doActionViewAndGetCanResolveIntent(activity, url);
	}

	/** The page in the phone's browser. */
	public static void startDefaultBrowser(Activity activity, String url, String sectionId) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		start(activity, intent);
	}

	/** The page in the app's own browser screen. */
	public static void startInternalBrowser(Activity activity, String url, String sectionId) {
		activity.startActivity(InternalBrowserActivity.createIntent(activity, url, sectionId));
	}

	/** The page in the app's own browser screen, which comes in as the animation type says. */
	public static void startInternalBrowser(Activity activity, String url, String sectionId,
			NavigationAnimationUtils.NavigationAnimationType animationType) {
		startInternalBrowser(activity, url, sectionId);
		NavigationAnimationUtils.overrideForwardAnimation(activity, animationType);
	}

	/** An "intent://" link: the app it names, else its fallback page in the browser. */
	public static void processIntentUri(Activity activity, String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			if (!start(activity, intent)) {
				String fallbackUrl = intent.getStringExtra("browser_fallback_url");
				if (Utils.isStringValid(fallbackUrl)) {
					doActionView(activity, fallbackUrl);
				}
			}
		} catch (URISyntaxException e) {
			GBLog.w(TAG, "bad intent link " + url);
		}
	}

	/** A new mail to the address, in the phone's mail app. */
	public static void sendMail(Activity activity, String subject, String body, String emailAddress) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		start(activity, Intent.createChooser(intent, null));
	}

	/** Shares an item's title and link through the app the user picks. */
	public static void share(Activity activity, String title, String url, String itemId, String sectionId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, Utils.isStringValid(url) ? title + "\n" + url : title);
		start(activity, Intent.createChooser(intent, title));
	}

	/** The flags, made immutable where the system asks pending intents to say so. */
	public static int getPendingIntentFlags(int flags) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
	}

	private static boolean start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "nothing opens " + intent);
			return false;
		}
	}
}
