package com.obvizo.v2.core.common.music.utils;

public interface IMetadataListener {

	/** @param ioError true when the stream itself could not be read */
	void onError(String message, boolean ioError);

	void onIceCastMetadata(MetadataList metadataList);
}
