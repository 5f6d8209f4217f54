package com.obvizo.v2;

public class CommonConstants {

	/** The app's own link scheme: DEEP_LINKING_CUSTOM_SCHEME + "#!section=<id>&item=<id>". */
	public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizo://app";
}
