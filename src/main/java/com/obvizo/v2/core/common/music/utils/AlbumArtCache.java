package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The covers of the sounds played, by URL: fetched once off the main thread, then read from memory. */
public class AlbumArtCache {

	public interface FetchListener {
		void onFetched(String artUrl, Bitmap bitmap);
	}

	private static AlbumArtCache sInstance;

	private final LruCache<String, Bitmap> mCache = new LruCache<>(16);
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AlbumArtCache getInstance() {
		if (sInstance == null) {
			sInstance = new AlbumArtCache();
		}
		return sInstance;
	}

	/** The cover, or null while it is not fetched. */
	public Bitmap getBigImage(String artUrl) {
		return mCache.get(artUrl);
	}

	/** Fetches the cover unless it is there; the listener hears on the main thread once it is. */
	public void fetch(String artUrl, FetchListener listener) {
		if (mCache.get(artUrl) != null) {
			return;
		}
		mExecutor.execute(() -> {
			GBNetworkManager network = GBNetworkManager.instance();
			Bitmap bitmap = null;
			try {
				HttpResult result = network.get(artUrl, null);
				if (result.is2XX()) {
					try (InputStream in = result.getDownloadStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					}
				}
			} catch (Exception ignored) {
				// no cover: the notification keeps its placeholder
			} finally {
				network.disconnectHTTPConnection(artUrl);
			}
			if (bitmap != null) {
				mCache.put(artUrl, bitmap);
				mMainHandler.post(() -> listener.onFetched(artUrl, mCache.get(artUrl)));
			}
		});
	}
}
