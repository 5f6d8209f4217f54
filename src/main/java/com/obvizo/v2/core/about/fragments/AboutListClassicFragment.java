/*
 * Shows one section's article inside a web view, built from per-section settings. onCreate reads
 * the layout settings and builds the whole HTML page once with formatHtml, which fills
 * placeholders in a raw template. It also gives the GalleryPicture JavaScript interface a map of
 * the article's photos. onCreateView configures the web view and the background and corner views,
 * and onViewStateRestored loads the stored page through loadWV. The client installed in onStart
 * sends one fadeIn call per article image the first time the page finishes, and imageRetrieved
 * sends the same call for single images that arrive later.
 */
package com.obvizo.v2.core.about.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBItemPhoto;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Displays the about section content in a web view
 *
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("rawtypes")
public class AboutListClassicFragment extends SimpleNavbarFragment implements ObservableWebView.OnScrollChangedCallback, IDataManager.ImageListener {

    /**
     * Layout that onCreateView inflates into the content view of the navbar fragment.
     */
    static final int ID = R.layout.about_list_classic_fragment;
    private final static String TAG = AboutListClassicFragment.class.getSimpleName();

    private ObservableScrollView mScrollView;
    private PluginWebView mWebView;
    private String htmlContent;
    private GBBackgroundViewV2 mBackgroundView;
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    private GBSettingsBackground mBackground;
    private GBSettingsShape mShape;
    private ContentCornerBackgroundView mContentCornerBackgroundView;
    /**
     * The paddings keep their default of 16 and become px values for the template's padding
     * placeholders in formatHtml.
     */
    private int mPaddingLeft = 16;
    private int mPaddingRight = 16;
    private int mPaddingTop = 16;
    private int mPaddingBottom = 16;
    /**
     * The margins are overwritten in onCreate from section settings. They drive the background
     * view padding, its shape info flags and the scroll threshold in onScroll.
     */
    private int mMarginLeft = 0;
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;

    private boolean mIsRtl = false;

    /**
     * Passed as the third argument of every fadeIn call.
     */
    private static int FADE_IN_TIME = 100;

    private float screenDensity;

    /**
     * Reset in onStart and set after the first batch of fadeIn calls, so images are requested once
     * per start even when onPageFinished fires several times.
     */
    private boolean imagesRequested;
    /**
     * Posts the one-second delayed reruns of iframe handling.
     */
    private Handler mHandler = new Handler();


    /**
     * The section id goes into the fragment's bundle through createBundle with a second argument
     * of -1.
     */
    public static AboutListClassicFragment newInstance(String sectionId) {
        AboutListClassicFragment fragment = new AboutListClassicFragment();
        fragment.createBundle(sectionId, -1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before formatHtml runs, because the title, subtitle and body alignment and
        // the dir attribute all depend on it.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        screenDensity = getResources().getDisplayMetrics().density;
        // Only a density of 0 is replaced by 1. For example, 0.75 and 1.5 stay as they are.
        screenDensity = (screenDensity == 0) ? 1 : screenDensity;

        // Read before formatHtml, which uses mShape for the image shape CSS. onCreateView uses
        // both values again.
        mShape = Settings.getGbsettingsSectionsShape(mSectionId);
        mBackground = Settings.getGbsettingsSectionsBackground(mSectionId);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        //Content
        htmlContent = formatHtml();
        GBLog.bigString(TAG, new StringBuilder(htmlContent));
        int imageCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
        // The map is keyed by image id and keeps the settings order. A repeated id replaces the
        // earlier entry's value, and an image count of 0 leaves the map empty.
        LinkedHashMap<String, GBPhotoGalleryContent> photos = new LinkedHashMap<>();
        if (imageCount != 0) {
            for (int i = 0; i < imageCount; ++i) {
                photos.put(Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i),
                        new GBPhotoGalleryContent(Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i),
                                Settings.getGbsettingsSectionsArticleLargeImageUrl(mSectionId, i)));
            }
        }
        // The interface receives the photo map, this fragment as its image listener
        // (imageRetrieved) and the section's click-disabled flag.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), photos, this,
                Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    /**
     * Creates the view to display
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // The fragment layout is attached to getContentView, which sits inside the view returned
        // by super, so the lookups on v below find its children.
        v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(ID, getContentView(), true);

        //find the views
        mScrollView = v.findViewById(R.id.about_scroll_view);

        mWebView = v.findViewById(R.id.article_webview);

        mBackgroundView = v.findViewById(R.id.about_background_view);

        // Put some settings on it
        mWebView.getSettings().setJavaScriptEnabled(true); // activating js
        mWebView.getSettings().setDomStorageEnabled(true); // activating local storage
        mWebView.getSettings().setAllowFileAccess(true); // allowing file access
        // Setting the interface to make fade in images
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");

        // These names, and GalleryPicture above, must match the list returned by
        // getJavascriptInterfaceNames in onStart.
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
        // Anchor jumps scroll the outer scroll view to the reported y position, not the web view
        // itself.
        mWebView.addJavascriptInterface(new AnchorsJavascriptInterface(i -> mScrollView.smoothScrollTo(0, i)),
                "AnchorsInterface"); // activating anchors

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.setBackgroundColor(0x01000000);
        // In an https page, http images and media still load, but http scripts and frames do not.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Gives the plugin web view access to all methods for this section, with -1 as its second
        // setting.
        PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1, params));

        // Query parameters from a link passed in the activity intent are forwarded to the page
        // only when the extra exists and its parameter list is not empty.
        if (getActivity().getIntent().getExtras() != null) {
            GBLinkScheme link = (GBLinkScheme) getActivity().getIntent().getExtras().get("EXTRA_LINK_SCHEME");
            if (link != null && !link.getqFullparams().isEmpty()) {
                mWebView.setPageParams(link.getqFullparams());
            }
        }

        // The navbar height is added to the top margin so the card starts below the navbar. For
        // example, a top margin of 10 with a 56 px navbar gives 66.
        mBackgroundView.setPadding(mMarginLeft, mMarginTop + mNavbar.getCurrentNavbarHeightValue(), mMarginRight, mMarginBottom);
        mBackgroundView.setShouldSoftClipOnChild(true);
        mBackgroundView.setShouldDrawOnChild(true);
        mBackgroundView.setSettingsShape(mShape);
        mBackgroundView.setSettingsShadow(Settings.getGbsettingsSectionsShadowWithFallback(mSectionId), mShape);

        mBackgroundView.setSettingsBackground(mBackground);

        GBSettingsBorder border = Settings.getGbsettingsSectionsBorder(mSectionId);
        mBackgroundView.setBorderColor(border.getColor());
        // The border size from settings is in dp and is converted to pixels here.
        mBackgroundView.setBorderSize(UiUtils.convertDpToPixel(border.getSize()));

        // The last two flags are true when either horizontal margin is set. For example, left 0
        // and right 8 gives true, and both 0 gives false.
        mBackgroundView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true,
                true,
                mMarginLeft > 0 || mMarginRight > 0,
                mMarginLeft > 0 || mMarginRight > 0));

        // Scroll events from the outer scroll view reach onScroll below.
        mScrollView.addOnScrollChangedCallback(this);
        // With clipping off, content can draw into the bottom padding that onScreenStateChanged
        // sets.
        mScrollView.setClipToPadding(false);

        mContentCornerBackgroundView = v.findViewById(R.id.content_corner_view);
        // The corner view is set up only for a non-sharp shape with a non-transparent colour at an
        // opacity of exactly 1. An opacity of 0.9, for example, skips it.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1) {
            mContentCornerBackgroundView.initUI(mSectionId, mMarginLeft, mMarginRight);
            // With an opaque navbar, the corner view follows the navbar height. It shows at once
            // only when there is no top margin; otherwise onScroll shows it once the scroll passes
            // the margin.
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mNavbar.getNavbarHeightLiveData().observe(getViewLifecycleOwner(), navbarHeight -> mContentCornerBackgroundView.setY(navbarHeight));
                if (mMarginTop == 0) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }
        }

        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsTextselectionenabled(mSectionId));

        return v;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // Only the bottom padding changes with the insets. The left, top and right paddings keep
        // their current values.
        int bottomPadding = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, true, false, true);
        mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), bottomPadding);
    }

    /**
     * Sets up the web view client and the navbar scroll behaviour
     */
    @Override
    public void onStart() {
        // Lets the first page finish after each start send the image requests again.
        imagesRequested = false;
        // A new client is installed on every start, replacing the previous one.
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
                        "GalleryPicture",
                        "VideoHTML5",
                        "AnchorsInterface"
                };
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The photo list is rebuilt from settings on every call, in settings order.
                int imageCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);

                ArrayList<GBItemPhoto> photos = new ArrayList<>(imageCount);
                for (int i = 0; i < imageCount; ++i) {
                    photos.add(
                            new GBItemPhoto(
                                    Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i),
                                    Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i),
                                    Settings.getGbsettingsSectionsArticleLargeImageUrl(mSectionId, i)));
                }
                // Iframes and anchors are processed on every page finish, not only the first one.
                Utils.handleDetailIframes(mWebView, mSectionId);
                mWebView.handleAnchors();
                // onPageFinished may be called several times: request the images only once
                if (!imagesRequested) {
                    for (GBItemPhoto photo : photos) {
                        if (mWebView != null) {
                            String fadeInJavascript = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);",
                                    photo.getId(),
                                    "file://" + DataManager.instance().getItemsAbsoluteUrl(photo.getUrl()),
                                    FADE_IN_TIME,
                                    -1,
                                    Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);

                            GBLog.d(TAG, "Load image in Webview : " + fadeInJavascript);
                            mWebView.loadUrl(fadeInJavascript);
                        }
                    }

                    // Runs iframe handling again one second after the images are requested.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.handleDetailIframes(mWebView, mSectionId);
                        }
                    }, 1000);

                    imagesRequested = true;
                }

                // The plugin web view is told the page finished before the base client handles it.
                mWebView.onPageFinish();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a null or empty URL stops the web view from loading it.
                if (url == null || url.isEmpty()) {
                    return true;
                } else {
                    GBLog.d(TAG, "override url: " + url);
                    try {
                        // Links are tried in order: internal app links, then YouTube, then Vimeo,
                        // and finally the plugin web view's own handling. Any exception is logged,
                        // and the URL is consumed by returning true.
                        if (GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId)))
                            return true;

                        String youtubeID = Utils.getYoutubeIdFromUrl(url);
                        String vimeoID = Utils.getVimeoParams(url);

                        if (youtubeID != null) {
                            GBLinksManager.openYoutubePlayer(AboutListClassicFragment.this.requireActivity(), youtubeID, url);
                            return true;
                        } else if (vimeoID != null) {
                            GBLinksManager.openVimeoPlayer(AboutListClassicFragment.this.requireActivity(), vimeoID, url);
                            return true;
                        } else {
                            return mWebView.interpretUrl(url);
                        }

                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                        return true;
                    }
                }
            }
        });

        // Ties the navbar animation to the outer scroll view, rebuilt on every start with the
        // template's threshold.
        new NavbarScrollHelper.Builder(mNavbar)
                .setScrollView(mScrollView)
                .setAnimThreshold(getTemplateNavbarAnimationThreshold())
                .build();

        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused after the fragment, and on resume its video state is reset as
        // well.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        Utils.resetWebViewVideosState(mWebView);
    }

    /**
     * Loads the page built in onCreate. The base URL from settings is used unless it is invalid or
     * only a slash after trimming (for example " / "), in which case the app base URL is used.
     */
    private void loadWV(int scrollY) {
        GBLog.d(TAG, "htmlContent = " + htmlContent);
        String base = Settings.getGbsettingsWebviewbaseurl();
        base = (Utils.isStringValid(base) && !base.trim().contentEquals("/"))
                ? base
                : GBLinksManager.getAppBaseURL();
        // Relative links and resources in the page resolve against the chosen base. No history URL
        // is given.
        mWebView.loadDataWithBaseURL(base, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Builds the page by wrapping the article in markup and replacing placeholders in the raw
     * about_html template. Plain String.replace changes every occurrence, so custom CSS is
     * inserted before each closing style tag, and the shape CSS added at the end follows every
     * closing style tag present by then.
     */
    private String formatHtml() {
        String articleTitle = Settings.getGbsettingsSectionsArticleTitle(mSectionId);
        String content = Settings.getGbsettingsSectionsArticleContent(mSectionId);
        content = Utils.formatNewLinesInContent(content);
        // A valid title becomes an h1 followed by a line break, ahead of the content div.
        if (Utils.isStringValid(articleTitle)) {
            content = "<h1>" + articleTitle + "</h1><br />"
                    +
                    "<div class=\"content\">" + content + "</div>";
        } else {
            content = "<div class=\"content\">" + content + "</div>";
        }

        // Matches only lowercase img tags followed by a space and adds the size attributes to each
        // one.
        content = content.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        content = Utils.encapsulateIframes(content);
        content = Utils.handleYoutubeIframe(content, mSectionId);

        String html = DataManager.instance().getStringFromResources(R.raw.about_html);

        String customCss = Settings.getGbsettingsSectionsCustomcss(mSectionId);
        if (customCss != null) {
            customCss = "</style><style type=\"text/css\">" + customCss + "</style>";
            html = html.replace("</style>", customCss);
        }

        html = html.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        // Pattern.quote is needed because brackets are regex syntax. Unquoted, [PADDINGLEFT] would
        // match any single one of those letters.
        html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        // TITLE FONT
        GBSettingsFont titlefont = Settings.getGbsettingsSectionsTitlefont(mSectionId);
        String titleStyle = Utils.fontCss(titlefont, getTitleAlignment());
        String titleFontIf = Utils.fontFaceCss(titlefont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(titlefont.getUrlFont()));

        // SUBTITLE FONT
        GBSettingsFont subtitlefont = Settings.getGbsettingsSectionsSubtitlefont(mSectionId);
        // In RTL the subtitle is forced right. Otherwise it uses the raw title alignment setting,
        // not the flipped value from getTitleAlignment.
        String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionsTitlealign(mSectionId);
        String subtitleStyle = Utils.fontCss(subtitlefont, subtitleAlign);
        String subtitleFontIf = Utils.fontFaceCss(subtitlefont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(subtitlefont.getUrlFont()));

        // CONTENT FONT
        GBSettingsFont textfont = Settings.getGbsettingsSectionsTextfont(mSectionId);
        String contentAlign = mIsRtl ? "right" : "left";
        String bodyStyle = Utils.fontCss(textfont, contentAlign);
        String contentFontIf = Utils.fontFaceCss(textfont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(textfont.getUrlFont()));

        // HTML Output
        html = html.replace("[FONT-FACE]", String.format("%s%s%s%s", titleFontIf, "\n", subtitleFontIf, "\n" + contentFontIf + "\n"));

        html = html.replaceAll(Pattern.quote("[TITLEFONT]"), titleStyle);
        html = html.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleStyle);
        html = html.replaceAll(Pattern.quote("[TEXTFONT]"), bodyStyle);
        html = html.replaceAll(Pattern.quote("[FONTSIZE]"), textfont.getSize() + "px");

        // A link colour of 0 counts as unset.
        int linkColor = Settings.getGbsettingsSectionsLinkcolor(mSectionId);
        // Fall back to the subtitle color when no link color is set
        if (linkColor == 0) linkColor = subtitlefont.getColor();
        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        html = html.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(Settings.getGbsettingsSectionsSeparatorcolor(mSectionId)));
        html = html.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId)));

        // When global margins are disabled the placeholder is emptied; otherwise it becomes 0
        // !important.
        if (Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId))
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "");
        else
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");

        //Replace blockquote css
        String blockQuote = mIsRtl ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat();
        html = html.replace("[BLOCKQUOTE]", blockQuote);

        // The dir attribute is added only if the template contains exactly this body and main div
        // sequence, newline included.
        if (mIsRtl)
            html = html.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");

        // The article is inserted after the style placeholders are filled, so those replacements
        // never touch article text. The later steps work on the whole page.
        html = html.replace("[CONTENT]", content);
        html = Utils.replaceHtml5VideosScript(mSectionId, html);

        // Collect the article images
        int imageCount = Settings.getGbsettingsSectionsArticleImagesCount(mSectionId);
        ArrayList<GBItemPhoto> photos = new ArrayList<>(imageCount);
        for (int i = 0; i < imageCount; ++i) {
            photos.add(
                    new GBItemPhoto(
                            Settings.getGbsettingsSectionsArticleImagesId(mSectionId, i),
                            Settings.getGbsettingsSectionsArticleImagesImageurl(mSectionId, i),
                            Settings.getGbsettingsSectionsArticleLargeImageUrl(mSectionId, i)));
        }

        // Remove the article image urls from the html
        for (GBItemPhoto photo: photos) {
            // Every literal occurrence of each image URL is removed from the page. The page gets
            // local image paths through the fadeIn calls instead.
            if (Utils.isStringValid(photo.getUrl())) html = html.replaceAll(Pattern.quote(photo.getUrl()), "");
        }

        // The shape CSS for the article images is appended before each closing style tag.
        html = html.replaceAll("</style>", Utils.generateDetailImagesShapeCss(photos, mShape) + "\n </style>");

        return html;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Loads the page each time the view state is restored, which happens after the view is
        // recreated.
        loadWV(mNavbar.getCurrentNavbarHeightValue() + mMarginTop);
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * @return The title alignment for the current section
     */
    private String getTitleAlignment() {
        // Center is returned unchanged. In RTL, right becomes left and any other value (for
        // example left) becomes right. In LTR the setting is returned as is.
        String titleDefaultAlign = Settings.getGbsettingsSectionsTitlealign(mSectionId);
        if (!titleDefaultAlign.equals("center")) {
            if (mIsRtl) {
                return titleDefaultAlign.equals("right") ? "left" : "right";
            } else {
                return titleDefaultAlign;
            }
        } else {
            return titleDefaultAlign;
        }
    }

    @Override
    public void onScroll(int l, int t) {
        // For example, a top margin of 20 with a transparent 56 px navbar gives a limit of 76: t
        // 80 shows the corner background and t 70 hides it. With an opaque navbar the limit is
        // just the margin.
        int limit = mMarginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? mNavbar.getCurrentNavbarHeightValue() : 0);
        if (t >= limit)
            mContentCornerBackgroundView.displayBackground();
        else
            mContentCornerBackgroundView.hideBackground();
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Returns the web view's own scroll offset, not the outer scroll view's.
     */
    public int getScrollY() {
        return mWebView.getScrollY();
    }

    @Override
    public void imageRetrieved(String photoID, String photoUri) {
        GBLog.i(TAG, "Image retrieved " + photoUri);

        if (mWebView != null) {
            String fadeInJavascript = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);",
                    photoID, "file://" + photoUri, FADE_IN_TIME, -1, Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId)? 1: 0);
            GBLog.d(TAG, "Load image in Webview : " + fadeInJavascript);
            mWebView.loadUrl(fadeInJavascript);
        }

        // The delayed iframe pass is scheduled even when the web view is null.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mWebView, mSectionId);
            }
        }, 1000);
    }
}
