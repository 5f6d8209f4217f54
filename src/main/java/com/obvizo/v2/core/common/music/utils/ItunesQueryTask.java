/*
 * Runs the cover-art lookup off the UI thread for one metadata object, then fills that object in
 * and hands it to the listener.
 */
package com.obvizo.v2.core.common.music.utils;

import android.os.AsyncTask;

public class ItunesQueryTask extends AsyncTask<Void, Void, String[]> {

	private IceCastMetadata metadata;
	private IMetadataListener metadataListener;
	private String mSectionId;

	public void setMetadataListener(IMetadataListener metadataListener) {
		this.metadataListener = metadataListener;
	}

	public ItunesQueryTask(IceCastMetadata metadata, String sectionId) {
		this.metadata = metadata;
		this.mSectionId = sectionId;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		ItunesQuery itunesQuery = new ItunesQuery(metadata.getStreamTitle(), mSectionId);
		// Slots stay null on failure; onPostExecute then sets the duration to 0 and still delivers
		// the metadata.
		String[] info = new String[3];
		try {

			itunesQuery.execute();
			info[0] = itunesQuery.getCoverartUrl();
			info[1] = String.valueOf(itunesQuery.getDuration());
			info[2] = itunesQuery.getPurchaseUrl();

		} catch (Exception e) {
			// The listener must be set before the task runs, and this call happens on the
			// background thread.
			metadataListener.onError(e.getMessage(), false);
		} finally {
			itunesQuery.release();
		}
		return info;
	}

	@Override
	protected void onPostExecute(String[] info) {
		
		metadata.setCoverartUrl(info[0]);
		String duration = info[1];
		if (duration != null)
			metadata.setDuration(Integer.parseInt(duration));
		else
			metadata.setDuration(0);
		
		metadata.setPurchaseUrl(info[2]);
		metadataListener.onIceCastMetadata(new MetadataList(metadata));

	}
}
