/*
 * Fetches stream metadata from an ICY URL in the background. When it differs from the last
 * delivered instance, it adds cover art, duration and purchase link before passing it to the
 * listener on the UI thread. Errors from the metadata fetch are reported at once, while lookup
 * errors are held until onPostExecute.
 */
package com.obvizo.v2.core.common.music.utils;

import android.os.AsyncTask;

import java.io.IOException;

public class MetadataTask extends AsyncTask<String, Void, IceCastMetadata> {

	private IMetadataListener metadataListener;
	private Exception exception = null;
	
	private IceCastMetadata lastInstance;
	private final String metadataSeparator;
	private String mSectionId;

	
	public MetadataTask(IMetadataListener metadataListener,
						IceCastMetadata lastInstance,
						String metadataSeparator, String sectionId) {
		
		this.metadataListener = metadataListener;
		this.lastInstance = lastInstance;
		this.metadataSeparator = metadataSeparator;
		this.mSectionId = sectionId;
	}

	@Override
	protected IceCastMetadata doInBackground(String... metadataIcyUrl) {
		MetadataRetriever retriever = new MetadataRetriever(metadataIcyUrl[0]);
		retriever.setMetadataSeparator(metadataSeparator);
		try {
			// A failed fetch is reported immediately, but processing continues, so a null result
			// simply leads to no delivery.
			retriever.retrieve();
		} catch (IOException e) {
			metadataListener.onError(e.getMessage(), true);
		}
		
		IceCastMetadata iceCastMetadata = null;
		try {
			// Skipping metadata equal to lastInstance avoids repeating the lookup and delivery for
			// an unchanged track.
			if (retriever.getMetadata() != null && ! retriever.getMetadata().equals(lastInstance)) {

				// This is assigned before the lookup, so if the lookup fails, the metadata is
				// still delivered, possibly without cover info, together with the error.
				iceCastMetadata = retriever.getMetadata();
				//get album art url from itunes!
				ItunesQuery itunesQuery = new ItunesQuery(iceCastMetadata.getStreamTitle(), mSectionId);
				try {
					itunesQuery.execute();
					iceCastMetadata.setCoverartUrl(itunesQuery.getCoverartUrl());
					iceCastMetadata.setDuration(itunesQuery.getDuration());
					iceCastMetadata.setPurchaseUrl(itunesQuery.getPurchaseUrl());
				} finally {
					itunesQuery.release();
				}
			}
		} catch (Exception e) {
			// Kept so onPostExecute reports the failure once, on the UI thread.
			exception = e;
		} 
		return iceCastMetadata;
	}

	@Override
	protected void onPostExecute(IceCastMetadata iceCastMetadata) {
		if (exception != null)
			metadataListener.onError(exception.getMessage(), false);
		
		if (iceCastMetadata != null && metadataListener != null) {
			metadataListener.onIceCastMetadata(new MetadataList(iceCastMetadata));
		}
	}
}
