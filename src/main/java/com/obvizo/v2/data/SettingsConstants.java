package com.obvizo.v2.data;

public class SettingsConstants {

	/** A section's kind, the "type" of its settings. */
	public enum ModuleType { HOME, ARTICLE, EVENT, VIDEO, SOUND, LIVE, PHOTO, MAP, CUSTOMURL, ABOUT, SCRATCH, CLICKTO, UNKNOWN }

	/** The template of a section's detail page, its "detailContenttemplate". */
	public enum ContentTemplateType { CLASSIC, BANNER, COVER, UNKNOWN }

	/** The template of a section's list, its "template". */
	public enum ListTemplateType { CHECKERBOARD, GRIDVISUALCARD, CARD, UNKNOWN }

	/**
	 * What an event list's date bullet stands for: a day (events grouped by day, past ones and
	 * today's together), the start date (grouped by calendar day), or each event's hour.
	 */
	public enum BulletDisplayType { DATE, START_DATE, HOUR }
}
