/*
 * Reads what an ICY stream says it is playing, from one metadata block. retrieve asks for
 * interleaved metadata with the "Icy-MetaData: 1" header and reads the number of audio bytes per
 * block from "icy-metaint". It skips that many bytes, then reads the block, whose size comes from
 * its length byte, and takes the StreamTitle from it. That title is split by the separator set
 * beforehand into an IceCastMetadata. The connection is disconnected whether or not this succeeds.
 */
package com.obvizo.v2.core.common.music.utils;

import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the first ICY (Icecast/Shoutcast) metadata block of a stream. */
public class MetadataRetriever {

	/**
	 * Lazy and DOTALL: the title ends at the first "';", even across line breaks.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

	private final String url;
	private String metadataSeparator;
	private IceCastMetadata metadata;

	public MetadataRetriever(String url) {
		this.url = url;
	}

	public void setMetadataSeparator(String metadataSeparator) {
		this.metadataSeparator = metadataSeparator;
	}

	/** Metadata stays null when the stream sends no title. */
	public void retrieve() throws IOException {
		GBNetworkManager network = GBNetworkManager.instance();
		HttpResult result = network.get(url, Collections.singletonMap("Icy-MetaData", "1"));
		try {
			if (!result.is2XX()) {
				throw new IOException("stream can't be reached: " + url);
			}
			String metaInt = result.getHeaderField("icy-metaint");
			if (metaInt == null) {
				throw new IOException("stream sends no metadata: " + url);
			}
			try (DataInputStream in = new DataInputStream(result.getDownloadStream())) {
				// A header that is not a number throws NumberFormatException, which is not an
				// IOException.
				skipFully(in, Integer.parseInt(metaInt.trim()));
				// The length byte counts units of 16 bytes: 3 gives a 48-byte block, 0 an empty
				// one that holds no title.
				byte[] block = new byte[in.readUnsignedByte() * 16];
				in.readFully(block);
				Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
				// A missing or blank title leaves metadata null.
				if (matcher.find() && !matcher.group(1).trim().isEmpty()) {
					metadata = new IceCastMetadata(matcher.group(1), metadataSeparator);
				}
			}
		} finally {
			network.disconnectHTTPConnection(url);
		}
	}

	private static void skipFully(InputStream in, long count) throws IOException {
		while (count > 0) {
			// skip may return 0 before the stream ends; reading one byte tells a real end from a
			// stall.
			long skipped = in.skip(count);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new IOException("stream ended before its metadata");
				}
				skipped = 1;
			}
			count -= skipped;
		}
	}

	public IceCastMetadata getMetadata() {
		return metadata;
	}
}
