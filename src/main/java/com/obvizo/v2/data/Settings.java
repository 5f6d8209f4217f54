package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.obvizo.v2.GBApplication;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's settings, read once from assets/settings.json. A getter's name gives its key:
 * getGbsettingsSection(s)Key(sectionId) reads gbsettings.sections.sectionId.key (key with its
 * first letter lower-cased), getGbsettingsKey() reads gbsettings.key. A missing key gives the
 * getter's default.
 */
public class Settings {

	private static JsonNode sRoot;

	private static synchronized JsonNode gbsettings() {
		if (sRoot == null) {
			try (InputStream in = GBApplication.getAppContext().getAssets().open("settings.json")) {
				sRoot = new ObjectMapper().readTree(in);
			} catch (IOException e) {
				throw new IllegalStateException("assets/settings.json can't be read", e);
			}
		}
		return sRoot.path("gbsettings");
	}

	public static JsonNode getGbsettingsNode(String key) {
		return gbsettings().path(key);
	}

	public static JsonNode getSectionNode(String sectionId, String key) {
		return sectionId == null ? MissingNode.getInstance() : gbsettings().path("sections").path(sectionId).path(key);
	}

	public static String getString(JsonNode node, String key, String defaultValue) {
		JsonNode value = node == null ? null : node.get(key);
		return value == null || value.isNull() ? defaultValue : value.asText();
	}

	public static int getInt(JsonNode node, String key, int defaultValue) {
		JsonNode value = node == null ? null : node.get(key);
		return value == null || value.isNull() ? defaultValue : value.asInt(defaultValue);
	}

	/** A colour given as "#RRGGBB" or "#AARRGGBB". */
	public static int getColor(JsonNode node, String key, int defaultValue) {
		String value = getString(node, key, "");
		try {
			return value.isEmpty() ? defaultValue : android.graphics.Color.parseColor(value);
		} catch (IllegalArgumentException e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(JsonNode node, String key, boolean defaultValue) {
		JsonNode value = node == null ? null : node.get(key);
		return value == null || value.isNull() ? defaultValue : value.asBoolean(defaultValue);
	}

	private static String sectionString(String sectionId, String key, String defaultValue) {
		JsonNode value = getSectionNode(sectionId, key);
		return value.isValueNode() ? value.asText() : defaultValue;
	}

	private static int sectionColor(String sectionId, String key, int defaultValue) {
		return getColor(gbsettings().path("sections").path(String.valueOf(sectionId)), key, defaultValue);
	}

	private static boolean sectionBoolean(String sectionId, String key, boolean defaultValue) {
		return getBoolean(gbsettings().path("sections").path(String.valueOf(sectionId)), key, defaultValue);
	}

	private static int sectionInt(String sectionId, String key, int defaultValue) {
		return getInt(gbsettings().path("sections").path(String.valueOf(sectionId)), key, defaultValue);
	}

	/** The enum value named by a string setting (upper-cased), else the fallback. */
	private static <E extends Enum<E>> E sectionEnum(String sectionId, String key, Class<E> type, E fallback) {
		try {
			return Enum.valueOf(type, sectionString(sectionId, key, "").toUpperCase(java.util.Locale.US));
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	// -- the app: start, root, links, sections

	public static String getGbsettingsBackendUrl() {
		return getString(gbsettings(), "backendUrl", "");
	}

	public static String getGbsettingsSectionsTitle(String sectionId) {
		return sectionString(sectionId, "title", "");
	}

	public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
		return sectionColor(sectionId, "navbarBackgroundcolor", android.graphics.Color.WHITE);
	}

	public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "navbarTitlefont"));
	}

	public static boolean getGbsettingsSectionsNavbarTransparent(String sectionId) {
		return sectionBoolean(sectionId, "navbarTransparent", false);
	}

	public static String getGbsettingsSectionsPhonenumber(String sectionId) {
		return sectionString(sectionId, "phonenumber", "");
	}

	public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
		return sectionEnum(sectionId, "type", SettingsConstants.ModuleType.class, SettingsConstants.ModuleType.UNKNOWN);
	}

	public static SettingsConstants.ContentTemplateType getGbsettingsSectionDetailContenttemplate(String sectionId) {
		return sectionEnum(sectionId, "detailContenttemplate", SettingsConstants.ContentTemplateType.class, SettingsConstants.ContentTemplateType.UNKNOWN);
	}

	// -- HTML sections and web views

	public static String getGbsettingsSectionsControllerurl(String sectionId) {
		return sectionString(sectionId, "controllerurl", "");
	}

	public static boolean getGBSettingsSectionsDisablebackgroundjavascript(String sectionId) {
		return sectionBoolean(sectionId, "disablebackgroundjavascript", false);
	}

	public static boolean getGbsettingsSectionsAndroidforceexternalopen(String sectionId) {
		return sectionBoolean(sectionId, "androidforceexternalopen", false);
	}

	/** The image (in the app's assets) shown while the section's page loads. */
	public static String getGbsettingsSectionsLoadingplaceholderImageurl(String sectionId) {
		return sectionString(sectionId, "loadingplaceholderImageurl", "");
	}

	/** The image (in the app's assets) shown when the section's page can't be had. */
	public static String getGbsettingsSectionsConnectionerrorplaceholderImageurl(String sectionId) {
		return sectionString(sectionId, "connectionerrorplaceholderImageurl", "");
	}

	public static boolean getGbsettingsSectionsDisablewebviewzoom(String sectionId) {
		return sectionBoolean(sectionId, "disablewebviewzoom", false);
	}

	public static boolean getGbsettingsSectionsScalespagetofit(String sectionId) {
		return sectionBoolean(sectionId, "scalespagetofit", false);
	}

	public static boolean getGbsettingsSectionsDisablecacheredirects(String sectionId) {
		return sectionBoolean(sectionId, "disablecacheredirects", false);
	}

	public static boolean getGBSettingsSectionsDisableHTML5VideoInterface(String sectionId) {
		return sectionBoolean(sectionId, "disableHTML5VideoInterface", false);
	}

	/** The about section's own title and content (HTML, or text whose line breaks are kept). */
	public static String getGbsettingsSectionsArticleTitle(String sectionId) {
		return sectionString(sectionId, "articleTitle", "");
	}

	public static String getGbsettingsSectionsArticleContent(String sectionId) {
		return sectionString(sectionId, "articleContent", "");
	}

	/** The about section's images (articleImages: id, imageurl, largeImageUrl), which its content shows by id. */
	public static int getGbsettingsSectionsArticleImagesCount(String sectionId) {
		return getSectionNode(sectionId, "articleImages").size();
	}

	public static String getGbsettingsSectionsArticleImagesId(String sectionId, int index) {
		return getString(getSectionNode(sectionId, "articleImages").path(index), "id", "");
	}

	public static String getGbsettingsSectionsArticleImagesImageurl(String sectionId, int index) {
		return getString(getSectionNode(sectionId, "articleImages").path(index), "imageurl", "");
	}

	public static String getGbsettingsSectionsArticleLargeImageUrl(String sectionId, int index) {
		return getString(getSectionNode(sectionId, "articleImages").path(index), "largeImageUrl", "");
	}

	public static GBSettingsShape getGbsettingsSectionsShape(String sectionId) {
		return new GBSettingsShape(getSectionNode(sectionId, "shape"), GBUIShape.ShapeType.SHARP);
	}

	/** The shadow of the section's content ("shadow"); none when unset. */
	public static GBSettingsShadow getGbsettingsSectionsShadowWithFallback(String sectionId) {
		return new GBSettingsShadow(getSectionNode(sectionId, "shadow"));
	}

	public static GBSettingsBorder getGbsettingsSectionsBorder(String sectionId) {
		return new GBSettingsBorder(getSectionNode(sectionId, "border"));
	}

	public static boolean getGbsettingsSectionsTextselectionenabled(String sectionId) {
		return sectionBoolean(sectionId, "textselectionenabled", false);
	}

	/** CSS added to the section's page, null for none. */
	public static String getGbsettingsSectionsCustomcss(String sectionId) {
		return sectionString(sectionId, "customcss", null);
	}

	public static GBSettingsFont getGbsettingsSectionsTextfont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "textfont"));
	}

	/** "left", "right" or "center". */
	public static String getGbsettingsSectionsTitlealign(String sectionId) {
		return sectionString(sectionId, "titlealign", "left");
	}

	/** The colour of the page's links; 0 for the subtitle's. */
	public static int getGbsettingsSectionsLinkcolor(String sectionId) {
		return sectionColor(sectionId, "linkcolor", 0);
	}

	// -- home widgets

	/** The ids of the widgets the section shows ("widgets"), in their order. */
	public static java.util.List<String> getGbsettingsSectionsWidgets(String sectionId) {
		java.util.List<String> widgetIds = new java.util.ArrayList<>();
		for (JsonNode widgetId : getSectionNode(sectionId, "widgets")) {
			widgetIds.add(widgetId.asText());
		}
		return widgetIds;
	}

	// -- feeds and lists

	/** The address of the section's feed (or page), relative to the backend. */
	public static String getGbsettingsSectionsUrl(String sectionId) {
		return sectionString(sectionId, "url", "");
	}

	/** The list template of the section ("template"). */
	public static SettingsConstants.ListTemplateType getGbsettingsSectionsTemplate(String sectionId) {
		return sectionEnum(sectionId, "template", SettingsConstants.ListTemplateType.class, SettingsConstants.ListTemplateType.UNKNOWN);
	}

	/** The space between a list's cells (dp), app-wide. */
	public static int getGbsettingsGutter() {
		return getInt(gbsettings(), "gutter", 16);
	}

	public static GBSettingsFont getGbsettingsSectionsTitlefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "titlefont"));
	}

	public static GBSettingsFont getGbsettingsSectionsSubtitlefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "subtitlefont"));
	}

	public static GBSettingsFont getGbsettingsSectionsInfosfont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "infosfont"));
	}

	public static GBSettingsBackground getGbsettingsSectionsBackground(String sectionId) {
		return new GBSettingsBackground(getSectionNode(sectionId, "background"), android.graphics.Color.WHITE);
	}

	/** The cells' shape in a list: "listShape", else the section's older "shape". */
	public static GBSettingsShape getGbsettingsSectionsListShapeWithLegacyFallback(String sectionId) {
		return new GBSettingsShape(sectionNodeWithFallback(sectionId, "listShape", "shape"), GBUIShape.ShapeType.SHARP);
	}

	public static GBSettingsShape getGbsettingsSectionsThumbShapeWithLegacyFallback(String sectionId) {
		return new GBSettingsShape(sectionNodeWithFallback(sectionId, "thumbShape", "shape"), GBUIShape.ShapeType.SHARP);
	}

	public static GBSettingsShadow getGbsettingsSectionsListShadowWithLegacyFallback(String sectionId) {
		return new GBSettingsShadow(sectionNodeWithFallback(sectionId, "listShadow", "shadow"));
	}

	public static GBSettingsShadow getGbsettingsSectionsThumbShadowWithLegacyFallback(String sectionId) {
		return new GBSettingsShadow(sectionNodeWithFallback(sectionId, "thumbShadow", "shadow"));
	}

	public static GBSettingsBorder getGbsettingsSectionsListCellBorder(String sectionId) {
		return new GBSettingsBorder(getSectionNode(sectionId, "listCellBorder"));
	}

	/** The settings image (assets) shown while a thumbnail loads or when there is none. */
	public static String getGbsettingsSectionsDefaultthumbImageUrl(String sectionId) {
		return getString(getSectionNode(sectionId, "defaultthumb"), "imageurl", "");
	}

	/** The colour shown for a thumbnail when there is no default thumbnail image. */
	public static int getGbsettingsSectionsDefaultthumbColor(String sectionId) {
		return getColor(getSectionNode(sectionId, "defaultthumb"), "color", 0xFFE0E0E0);
	}

	/** The space between the section's cells (dp), else the default given. */
	public static int getGbsettingsSectionsListCellSpacing(String sectionId, int defaultSpacing) {
		return sectionInt(sectionId, "listCellSpacing", defaultSpacing);
	}

	/** The space inside a cell, around its content (dp). */
	public static int getGbsettingsSectionsListCellPadding(String sectionId) {
		return sectionInt(sectionId, "listCellPadding", 0);
	}

	public static boolean getGbsettingsSectionsShowthumb(String sectionId) {
		return sectionBoolean(sectionId, "showthumb", true);
	}

	public static boolean getGbsettingsSectionsShowinfos(String sectionId) {
		return sectionBoolean(sectionId, "showinfos", true);
	}

	private static JsonNode sectionNodeWithFallback(String sectionId, String key, String legacyKey) {
		JsonNode node = getSectionNode(sectionId, key);
		node = node.isMissingNode() ? getSectionNode(sectionId, legacyKey) : node;
		return node.isMissingNode() ? null : node;
	}

	// -- details

	// photo and map pagers

	public static String getGbsettingsSectionDetailNavbartitletoken(String sectionId) {
		return sectionString(sectionId, "detailNavbartitletoken", "[CURRENT] / [TOTAL]");
	}

	public static boolean getGbsettingsSectionsDisqusenabled(String sectionId) {
		return sectionBoolean(sectionId, "disqusenabled", false);
	}

	public static String getGbsettingsSectionsDisqusshortname(String sectionId) {
		return sectionString(sectionId, "disqusshortname", "");
	}

	public static int getGbsettingsSectionDetailBackgroundcolor(String sectionId, int defaultColor) {
		return sectionColor(sectionId, "detailBackgroundcolor", defaultColor);
	}

	public static boolean getGbsettingsSectionDetailShownavbartitle(String sectionId) {
		return sectionBoolean(sectionId, "detailShownavbartitle", true);
	}

	public static String getGbsettingsSectionsBackgroundimageImageurl(String sectionId) {
		return getString(getSectionNode(sectionId, "backgroundimage"), "imageurl", "");
	}

	public static int getGbsettingsSectionsBackgroundcolor(String sectionId) {
		return sectionColor(sectionId, "backgroundcolor", 0);
	}

	public static GBSettingsGradient getGbsettingsSectionsBackgroundcolorgradient(String sectionId) {
		return new GBSettingsGradient(getSectionNode(sectionId, "backgroundcolorgradient"));
	}

	/** The HTML of a detail page's content: the item's tags ([TITLE], [CONTENT]...) are filled in. */
	public static String getGbsettingsSectionDetailHtmltemplate(String sectionId) {
		return sectionString(sectionId, "detailHtmltemplate", "<h1>[TITLE]</h1><div class=\"date\">[DATE]</div><hr />[CONTENT]");
	}

	public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
		return sectionBoolean(sectionId, "isrtl", false);
	}

	public static GBSettingsShape getGbsettingsSectionsDetailShapeWithV6Fallback(String sectionId) {
		return new GBSettingsShape(getSectionNode(sectionId, "detailShape"), GBUIShape.ShapeType.SHARP);
	}

	public static GBSettingsBackground getGbsettingsSectionsDetailBackground(String sectionId) {
		return new GBSettingsBackground(getSectionNode(sectionId, "detailBackground"), android.graphics.Color.WHITE);
	}

	public static GBSettingsBorder getGbsettingsSectionsDetailBorder(String sectionId) {
		return new GBSettingsBorder(getSectionNode(sectionId, "detailBorder"));
	}

	public static GBSettingsShadow getGbsettingsSectionsDetailShadowWithV6Fallback(String sectionId) {
		return new GBSettingsShadow(getSectionNode(sectionId, "detailShadow"));
	}

	public static boolean getGbsettingsSectionDetailClickphotodisabled(String sectionId) {
		return sectionBoolean(sectionId, "detailClickphotodisabled", false);
	}

	public static boolean getGbsettingsSectionDetailDisablediaporama(String sectionId) {
		return sectionBoolean(sectionId, "detailDisablediaporama", false);
	}

	public static boolean getGbsettingsSectionDetailDisabledrag(String sectionId) {
		return sectionBoolean(sectionId, "detailDisabledrag", false);
	}

	public static boolean getGbsettingsSectionsDetailTextselectionenabled(String sectionId) {
		return sectionBoolean(sectionId, "detailTextselectionenabled", false);
	}

	/** The base URL of the detail pages' relative links; "" or "/" for the backend's. */
	public static String getGbsettingsWebviewbaseurl() {
		return getString(gbsettings(), "webviewbaseurl", "");
	}

	/** The line of infos under the title of a banner page without its own title ("\\n" for a new line). */
	public static String getGbsettingsSectionDetailInfoscontenttype(String sectionId) {
		return sectionString(sectionId, "detailInfoscontenttype", "[DATE]");
	}

	/** CSS added to the detail pages, null for none. */
	public static String getGbsettingsSectionDetailCustomcss(String sectionId) {
		return sectionString(sectionId, "detailCustomcss", null);
	}

	public static boolean getGbsettingsSectionDetailHidephotos(String sectionId) {
		return sectionBoolean(sectionId, "detailHidephotos", false);
	}

	public static GBSettingsFont getGbsettingsSectionDetailTitlefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "detailTitlefont"));
	}

	public static GBSettingsFont getGbsettingsSectionDetailSubtitlefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "detailSubtitlefont"));
	}

	public static GBSettingsFont getGbsettingsSectionDetailTextfont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "detailTextfont"));
	}

	/** "left", "right", "center" or "justify". */
	public static String getGbsettingsSectionDetailTextfontAlign(String sectionId) {
		return sectionString(sectionId, "detailTextfontAlign", "left");
	}

	/** The colour of the detail pages' links; 0 for the subtitle's. */
	public static int getGbsettingsSectionDetailLinkcolor(String sectionId) {
		return sectionColor(sectionId, "detailLinkcolor", 0);
	}

	public static int getGbsettingsSectionsSeparatorcolor(String sectionId) {
		return sectionColor(sectionId, "separatorcolor", 0xFFDDDDDD);
	}

	/** "solid", "dashed", "dotted" or "none". */
	public static String getGbsettingsSectionsSeparatortype(String sectionId) {
		return sectionString(sectionId, "separatortype", "solid");
	}

	/** "left", "right" or "center". */
	public static String getGbsettingsSectionsDetailTitleandinfosalign(String sectionId) {
		return sectionString(sectionId, "detailTitleandinfosalign", "left");
	}

	public static boolean getGbsettingsSectionDisableGlobalMargins(String sectionId) {
		return sectionBoolean(sectionId, "disableGlobalMargins", false);
	}

	/** Whether a banner page without a featured image shows the item's first image as its banner. */
	public static boolean getGbsettingsSectionsUsefirstarrayasbanner(String sectionId) {
		return sectionBoolean(sectionId, "usefirstarrayasbanner", false);
	}

	/** The margins of the section's content, in dp (px false) or pixels (px true). */
	public static int getGbsettingsSectionsMarginTop(String sectionId, boolean px) {
		return sectionDimension(sectionId, "marginTop", px);
	}

	public static int getGbsettingsSectionsMarginLeft(String sectionId, boolean px) {
		return sectionDimension(sectionId, "marginLeft", px);
	}

	public static int getGbsettingsSectionsMarginRight(String sectionId, boolean px) {
		return sectionDimension(sectionId, "marginRight", px);
	}

	public static int getGbsettingsSectionsMarginBottom(String sectionId, boolean px) {
		return sectionDimension(sectionId, "marginBottom", px);
	}

	/** "left", "right" or "center". */
	public static String getGbsettingsSectionDetailSubtitlefontAlign(String sectionId) {
		return sectionString(sectionId, "detailSubtitlefontAlign", "left");
	}

	/** Whether the section's videos play in ExoPlayer (not to be had here: the video view plays them). */
	public static boolean getGbsettingsSectionsEnableexoplayervideo(String sectionId) {
		return sectionBoolean(sectionId, "enableexoplayervideo", false);
	}

	/** Whether Dailymotion videos open in the app's browser rather than in the Dailymotion player. */
	public static boolean getGbsettingsOpendailymotionplayerexternal() {
		return getBoolean(gbsettings(), "opendailymotionplayerexternal", false);
	}

	private static int sectionDimension(String sectionId, String key, boolean px) {
		int dp = sectionInt(sectionId, key, 0);
		return px ? com.obvizo.v2.core.common.utils.ui.UiUtils.convertDpToPixel(dp) : dp;
	}

	// -- event detail

	public static GBSettingsFont getGbsettingsSectionDetailDatefont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "detailDatefont"));
	}

	/** The look of the event page's buy button (the "Detai" of the name is the callers'). */
	public static GBSettingsButton getGbsettingsSectionDetailBuybutton(String sectionId) {
		return new GBSettingsButton(getSectionNode(sectionId, "detaiBuybutton"));
	}

	/** The look of the event page's action buttons (website, phone, route, mail). */
	public static GBSettingsButton getGbsettingsSectionDetailActionbutton(String sectionId) {
		return new GBSettingsButton(getSectionNode(sectionId, "detailActionbutton"));
	}

	/** The buy button's label. */
	public static String getGbsettingsSectionsInfosticketing(String sectionId) {
		return sectionString(sectionId, "infosticketing", "Buy a ticket");
	}

	/** The route button's label. */
	public static String getGbsettingsSectionsInfostrip(String sectionId) {
		return sectionString(sectionId, "infostrip", "Route");
	}

	public static String getGbsettingsSectionsSendMail(String sectionId) {
		return sectionString(sectionId, "sendMail", "Send a mail");
	}

	public static String getGbsettingsSectionDetailBrowsewebsite(String sectionId) {
		return sectionString(sectionId, "detailBrowsewebsite", "Website");
	}

	public static boolean getGbsettingsSectionDetailSeeRouteButtonDisabled(String sectionId) {
		return sectionBoolean(sectionId, "detailSeeRouteButtonDisabled", false);
	}

	/** Whether the cover of an event page has no gradient under its texts. */
	public static boolean getGbsettingsSectionDetailHidegradient(String sectionId) {
		return sectionBoolean(sectionId, "detailHidegradient", false);
	}

	/** The background of the restricted message over a premium page. */
	public static int getGbsettingsRestrictedContentObstrusiveBackgroundColor() {
		return getColor(gbsettings(), "restrictedContentObstrusiveBackgroundColor", 0xFFFFFFFF);
	}

	// -- events list

	/** The app-wide gutter (dp), as a field for callers that read it as a property. */
	public static final int gbsettingsGutter = getGbsettingsGutter();

	public static SettingsConstants.BulletDisplayType getGbsettingsSectionsBulletDisplay(String sectionId) {
		return sectionEnum(sectionId, "bulletDisplay", SettingsConstants.BulletDisplayType.class, SettingsConstants.BulletDisplayType.DATE);
	}

	public static boolean getGbsettingsSectionsBuyButtonEnabled(String sectionId) {
		return sectionBoolean(sectionId, "buyButtonEnabled", false);
	}

	public static GBSettingsButton getGbsettingsSectionsBuyButton(String sectionId) {
		return new GBSettingsButton(getSectionNode(sectionId, "buyButton"));
	}

	/** The background of a cell's date (0: none). */
	public static int getGbsettingsSectionsDatebackgroundcolor(String sectionId) {
		return sectionColor(sectionId, "datebackgroundcolor", 0);
	}

	public static int getGbsettingsSectionsDateColor(String sectionId) {
		return sectionColor(sectionId, "dateColor", 0xFF212121);
	}

	public static GBSettingsFont getGbsettingsSectionsDatebulletMainfont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "datebulletMainfont"));
	}

	public static GBSettingsFont getGbsettingsSectionsDatebulletSecondaryFont(String sectionId) {
		return new GBSettingsFont(getSectionNode(sectionId, "datebulletSecondaryFont"));
	}

	public static int getGbsettingsSectionsDatebulletIconcolor(String sectionId) {
		return sectionColor(sectionId, "datebulletIconcolor", 0xFF212121);
	}

	public static GBSettingsShape getGbsettingsSectionsDatebulletShape(String sectionId) {
		JsonNode shape = getSectionNode(sectionId, "datebulletShape");
		return new GBSettingsShape(shape.isMissingNode() ? null : shape, GBUIShape.ShapeType.ROUNDED);
	}

	public static int getGbsettingsSectionsDatebulletBackgroundColor(String sectionId) {
		return sectionColor(sectionId, "datebulletBackgroundColor", 0xFFFFFFFF);
	}

	public static GBSettingsGradient getGbsettingsSectionsDatebulletBackgroundColorgradient(String sectionId) {
		return new GBSettingsGradient(getSectionNode(sectionId, "datebulletBackgroundColorgradient"));
	}

	/** Whether the section's list has a map (a floating button over the list opens it). */
	public static boolean getGbsettingsSectionsMapenabled(String sectionId, boolean defaultValue) {
		return sectionBoolean(sectionId, "mapenabled", defaultValue);
	}

	// -- sound and live

	public static boolean getGbsettingsSectionDetailCoverRadius(String sectionId) {
		return sectionBoolean(sectionId, "detailCoverRadius", false);
	}

	public static boolean getGbsettingsSectionDetailCoverbordersenabled(String sectionId) {
		return sectionBoolean(sectionId, "detailCoverbordersenabled", false);
	}

	public static int getGbsettingsSectionDetailPlayertintcolor(String sectionId) {
		return sectionColor(sectionId, "detailPlayertintcolor", android.graphics.Color.DKGRAY);
	}

	public static boolean getGbsettingsSectionsDetailShowInfo(String sectionId) {
		return sectionBoolean(sectionId, "detailShowInfo", false);
	}

	public static String getGbsettingsSectionsDetailInfosbottomTemplate(String sectionId, String defaultTemplate) {
		return sectionString(sectionId, "detailInfosbottomTemplate", defaultTemplate);
	}

	public static int getGbsettingsSectionDetailEqualizerColor(String sectionId) {
		return sectionColor(sectionId, "detailEqualizerColor", android.graphics.Color.DKGRAY);
	}

	public static float getGbsettingsSectionDetailEqualizerOpacity(String sectionId) {
		JsonNode value = getSectionNode(sectionId, "detailEqualizerOpacity");
		return value.isNumber() ? value.floatValue() : 1f;
	}

	public static boolean getGbsettingsSectionDetailEqualizerEnabled(String sectionId) {
		return sectionBoolean(sectionId, "detailEqualizerEnabled", false);
	}

	public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
		return sectionBoolean(sectionId, "disablenotificationplayer", false);
	}

	public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
		return sectionBoolean(sectionId, "livenobufferwhenstopped", false);
	}

	// -- live-stream metadata

	public static String getGbsettingsMusicsearchurl(String defaultValue) {
		return getString(gbsettings(), "musicsearchurl", defaultValue);
	}

	public static String getGbsettingsSectionsMetadatacovermedia(String sectionId) {
		return sectionString(sectionId, "metadatacovermedia", "");
	}
}
