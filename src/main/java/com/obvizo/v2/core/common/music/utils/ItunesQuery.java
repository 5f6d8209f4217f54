/*
 * Looks up a stream title with a music search service and exposes the cover art, duration and
 * purchase link of the first hit. execute builds the request URL from the template in query,
 * optionally adds a media filter configured for the section, sends a GET and keeps the first
 * result in node. The getters read node and fall back to null or 0 when nothing matched. release
 * must follow execute, because it disconnects by the URL that execute stores.
 */
package com.obvizo.v2.core.common.music.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.data.Settings;

import java.io.InputStream;
import java.net.URLEncoder;

public class ItunesQuery {

	private static ObjectMapper mapper = new ObjectMapper();
	private JsonNode node = null;
	/**
	 * The template holds a placeholder for the media filter and a %s for the encoded title;
	 * execute rewrites this field in place.
	 */
	private String query = Settings.getGbsettingsMusicsearchurl("https://itunes.apple.com/search") + "?country=us[MEDIA_QUERY]&term=%s&limit=1";
	
	private final String mediaQuery = "&media=";
	private String url;
	private String streamTitle;
	private String mSectionId;
	
	public ItunesQuery(String streamTitle, String sectionId) {
		this.streamTitle = streamTitle;
		this.mSectionId = sectionId;
	}

	public void execute() throws Exception {

		String encodedTitle = streamTitle;
		String currentMediaQuery = Settings.getGbsettingsSectionsMetadatacovermedia(mSectionId);
		
		try {
		    // Spaces become plus signs, so "Artist Song" gives "Artist+Song"; if encoding fails,
		    // the raw title is used.
		    encodedTitle = URLEncoder.encode(encodedTitle, "UTF-8");
		} catch (Exception e) {
		    GBLog.e("itunesQuery", "impossible to encode title");
		}
		
		if(Utils.isStringValid(currentMediaQuery)) {
			try {
				currentMediaQuery = URLEncoder.encode(currentMediaQuery,"UTF-8");
				query = query.replace("[MEDIA_QUERY]", mediaQuery+currentMediaQuery);
			} catch(Exception e) {
				GBLog.e("itunesQuery", "impossible to encode media query val");
			}
		} else {
			query = query.replace("[MEDIA_QUERY]", "");
		}
		
		url = String.format(query,encodedTitle);
		
	    HttpResult httpResult = GBNetworkManager.instance().get(url, null);
	    
	    if (! httpResult.is2XX()) {
	        throw new Exception("ItunesQuery connection failed: error on request");
	    }
	    
	    try {
	        InputStream stream = httpResult.getDownloadStream();
	        JsonNode n = mapper.readTree(Utils.getTextFromStream(stream));
	        // A missing resultCount throws here and surfaces as the read-stream exception.
	        if (n.get("resultCount").asInt() > 0) {
	            node = (n.path("results").get(0));
	        } else
	            node = null;

	    } catch (Exception e) {
	        throw new Exception("ItunesQuery connection failed: impossible to read stream");
	    } 
	}

	public void release() {
		GBNetworkManager.instance().disconnectHTTPConnection(url);
	}

	public String getCoverartUrl() {
		if (node != null)
			return node.get("artworkUrl100").asText().replace("100x100", "{SIZE}x{SIZE}");

		return null;
	}

	public int getDuration() {
		if (node != null)
			return node.path("trackTimeMillis").asInt();

		return 0;
	}
	
	public String getPurchaseUrl(){
		if(node != null){
			return node.path("trackViewUrl").asText(null);
		}
		
		return null;
	}
}
