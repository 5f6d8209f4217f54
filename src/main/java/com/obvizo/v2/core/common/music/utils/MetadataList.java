package com.obvizo.v2.core.common.music.utils;

import java.util.ArrayList;

/** The metadata read from a stream, newest first. */
public class MetadataList extends ArrayList<IceCastMetadata> {

	public MetadataList(IceCastMetadata metadata) {
		add(metadata);
	}
}
