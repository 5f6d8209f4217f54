package com.obvizo.v2.core.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.widgets.social.data.GBLinkNavigationElement;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the home widgets: getGbsettingsWidgetsKey(widgetId) reads
 * gbsettings.widgets.widgetId.key (key with its first letter lower-cased); a missing key gives the
 * getter's default.
 */
public class WidgetsSettings {

	/** A widget's kind, its "type". */
	public enum WidgetType { HTML, SOCIAL, UNKNOWN }

	private static JsonNode widget(String widgetId) {
		return Settings.getGbsettingsNode("widgets").path(String.valueOf(widgetId));
	}

	public static WidgetType getGbsettingsWidgetsType(String widgetId) {
		try {
			return WidgetType.valueOf(Settings.getString(widget(widgetId), "type", "").toUpperCase(java.util.Locale.US));
		} catch (IllegalArgumentException e) {
			return WidgetType.UNKNOWN;
		}
	}

	/** The title its header shows. */
	public static String getGbsettingsWidgetsTitle(String widgetId) {
		return Settings.getString(widget(widgetId), "title", "");
	}

	public static boolean getGbsettingsWidgetsHeaderEnabled(String widgetId) {
		return Settings.getBoolean(widget(widgetId), "headerEnabled", false);
	}

	/** The height (dp) of the HTML widget's page; below 1 for the default. */
	public static int getGbsettingsWidgetsHeight(String widgetId) {
		return Settings.getInt(widget(widgetId), "height", 0);
	}

	public static boolean getGbsettingsWidgetsiframeDisabled(String widgetId) {
		return Settings.getBoolean(widget(widgetId), "iframeDisabled", false);
	}

	public static boolean getGbsettingsWidgetsScriptDisabled(String widgetId) {
		return Settings.getBoolean(widget(widgetId), "scriptDisabled", false);
	}

	public static boolean getGbsettingsWidgetsScrollEnabled(String widgetId) {
		return Settings.getBoolean(widget(widgetId), "scrollEnabled", false);
	}

	public static boolean getGbsettingsWidgetsEnableiframemanagement(String widgetId) {
		return Settings.getBoolean(widget(widgetId), "enableiframemanagement", false);
	}

	/** The base URL of the HTML widget's relative links; "" for its plugin files'. */
	public static String getGbsettingsWidgetsWebviewbaseurl(String widgetId) {
		return Settings.getString(widget(widgetId), "webviewbaseurl", "");
	}

	/** The address of the HTML widget's page (its "sectionurl"), relative to the backend. */
	public static String getGbsettingsSectionsSectionurl(String widgetId) {
		return Settings.getString(widget(widgetId), "sectionurl", "");
	}

	/** The links of a navigation widget (social buttons), in their order. */
	public static List<GBLinkNavigationElement> getGbsettingsWidgetsElements(String widgetId) {
		List<GBLinkNavigationElement> elements = new ArrayList<>();
		for (JsonNode element : widget(widgetId).path("elements")) {
			elements.add(new GBLinkNavigationElement(element));
		}
		return elements;
	}

	/** The service the widget's page comes from, "" for none. */
	public static String getGbsettingsWidgetsService(String widgetId) {
		return Settings.getString(widget(widgetId), "service", "");
	}

	public static int getGbsettingsWidgetsBackgroundcolor(String widgetId) {
		return Settings.getColor(widget(widgetId), "backgroundcolor", 0);
	}

	public static int getGbsettingsWidgetsButtoncolor(String widgetId) {
		return Settings.getColor(widget(widgetId), "buttoncolor", 0xFF3F51B5);
	}

	/** The widget's margins and the space around its content (dp). */
	public static int getGbsettingsWidgetsMargin(String widgetId) {
		return Settings.getInt(widget(widgetId), "margin", 16);
	}
}
