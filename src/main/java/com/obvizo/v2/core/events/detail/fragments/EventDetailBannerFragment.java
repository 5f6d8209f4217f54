/*
 * Shows one event's detail page inside a scroll view: a header image that shrinks and hides as the
 * user scrolls, title, address and date rows, action buttons, an optional map and a web view that
 * renders the event's HTML description. onCreate reads the event from the details cache using the
 * fragment arguments, builds the HTML from a raw template and picks the header image. onCreateView
 * then wires the views, loads the HTML, and registers observers on the activity-scoped
 * DetailsViewModel and on the insets manager. Description photos are blanked while the HTML is
 * built, requested once the page finishes loading, and injected back through imageRetrieved. Each
 * scroll step in onScroll resizes the header, moves the corner view, reports an offset to the
 * hosting detail activity and pushes the scroll state to the view model.
 */
package com.obvizo.v2.core.events.detail.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.bookmarks.activities.BookmarkDetailActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils;
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBIcon;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBEvent;
import com.obvizo.v2.core.data.models.content.GBItemPhoto;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShadow;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.events.detail.activities.EventDetailActivity;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView;
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView;
import com.obvizo.v2.core.searchv4.activities.SearchDetailActivity;
import com.obvizo.v2.data.Settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the image listener for the photo downloads started in onPageFinished, and as the scroll
 * callback that onCreateView registers on the scroll view.
 */
public class EventDetailBannerFragment extends Fragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    final static String TAG = EventDetailBannerFragment.class.getSimpleName();

    static final int ID = R.layout.event_detail_banner_fragment;

    private String mSectionId;

    private String mEventId;

    private GBEvent mEvent;

    private boolean mIsRtl = false;

    private String mHtmlContent;

    /**
     * Set by getFirstImageAndReplaceInHTML during onCreate, either from the event's first photo or
     * from the first img tag in the HTML. Stays null when neither exists.
     */
    private String mHeaderImageUrl = null;

    /**
     * Header image id used as the gallery key. Falls back to "gbbanner" when the header comes from
     * an img tag without an id.
     */
    private String mHeaderImageId = null;

    private PluginWebView mWebView;

    /**
     * Limits photo requests in onPageFinished to one batch. onStop clears it, so the next page
     * load after the fragment comes back requests the photos again.
     */
    private boolean imagesRequested;

    private DetailsViewModel mViewModel;

    private ObservableScrollView scrollView;

    /**
     * Full header height in pixels, set in onCreate to a third less than the screen width. The
     * header shrinks from this value while scrolling.
     */
    private float imageContainerInitialHeight = 1;

    /**
     * Clamped in onCreate so that a density whose integer part is 0, such as 0.75, becomes 1.
     */
    private float screenDensity;

    /**
     * Cleared in onCreateView when there is no usable header URL. Selects the margin, scroll and
     * drag rules used for pages with and without a header.
     */
    private boolean hasHeaderImage = true;

    private ImageView imageHeader;

    private GBBackgroundViewV2 mContentBackgroundView;

    /**
     * Stays null until the first layout change after the page finishes. That first change creates
     * it, and later layout changes take the other branch of the listener.
     */
    private Observer<Integer> mPageIndexObserver = null;

    /**
     * Stays 0 unless onCreate finds a non-sharp shape with an opaque, non-transparent background.
     * A value of 0 also keeps the corner view uninitialised.
     */
    private int cornerViewHeight = 0;

    private GBSettingsShape mShape;
    private GBSettingsBackground mBackground;
    private GBSettingsBorder mBorder;
    private GBSettingsShadow mShadow;

    private PremiumStickerView mPremiumStickerView;
    private boolean mHasAdView;

    private int navbarHeight;

    /**
     * Bound to the looper of the thread that constructs the fragment. Used only for the delayed
     * iframe pass in imageRetrieved.
     */
    private final Handler mHandler = new Handler();

    private ContentCornerBackgroundView mContentCornerBackgroundView;

    // Opens the gallery from the webview images and from the header image
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    /**
     * When newInstance builds the fragment, the arguments are attached only after this constructor
     * returns, so onCreate repeats the recovery once they are set.
     */
    public EventDetailBannerFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Only the event id goes into the bundle. The event itself is read again from DataManager's
     * details cache, so it must be cached when onCreate runs. event_index is later compared with
     * the view model's selected index to tell whether this page is the visible one.
     */
    public static EventDetailBannerFragment newInstance(String sectionId, GBEvent event, boolean hasAdView, int index) {
        EventDetailBannerFragment fragment = new EventDetailBannerFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("hasAdView", hasAdView);
        bundle.putString("section_id", sectionId);
        bundle.putString("event_id", event.getId());
        bundle.putInt("event_index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mHasAdView = bundle.getBoolean("hasAdView", false);
            mSectionId = bundle.getString("section_id");
            mEventId = bundle.getString("event_id");
            // Yields null when the id is not in the details cache. onCreate tolerates that, but
            // onCreateView uses mEvent without a check.
            mEvent = (GBEvent) DataManager.instance().getItemFromCacheForDetails(mEventId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recoverBundle(getArguments());

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);

        // get resource DPI
        screenDensity = getResources().getDisplayMetrics().density;
        // Example: a density of 0.75 casts to 0, so 1 is used instead. A density of 2.625 is kept
        // as it is.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;
        // Example: a 1080 px wide screen gives 1080 / 1.5 = 720 px of header height.
        imageContainerInitialHeight = (float) (UiUtils.getScreenWidth(getContext()) / 1.5);

        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);
        mBorder = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mShadow = Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId);


        // The rounded corner strip only makes sense over an opaque, coloured content background. A
        // transparent or partly opaque background leaves cornerViewHeight at 0.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1) {
            cornerViewHeight = getResources().getDimensionPixelSize(R.dimen.article_detail_content_corner_height);
        }

        // Converts plain newlines to HTML line breaks so the web view keeps them. A missing event
        // leaves an empty body.
        String eventContent = mEvent != null ? mEvent.getContent().replace("\n", "<br />") : "";
        // Order matters: the template is filled first, then the event body is inserted, iframes
        // are wrapped and YouTube iframes adapted, and only then is the header image picked from
        // the finished HTML.
        mHtmlContent = formatHtml();
        mHtmlContent = mHtmlContent.replace("[CONTENT]", eventContent);
        mHtmlContent = Utils.encapsulateIframes(mHtmlContent);
        mHtmlContent = Utils.handleYoutubeIframe(mHtmlContent, mSectionId);
        // Must run before the gallery map is built, because the fallback branch below reads the
        // mHeaderImageId and mHeaderImageUrl that this call sets.
        mHtmlContent = getFirstImageAndReplaceInHTML(mHtmlContent);

        GBLog.bigString(TAG, new StringBuilder(mHtmlContent));


        // Keyed by image id, in event order, so the gallery shows photos in the same sequence as
        // the event. A duplicate id keeps only the last photo under that key.
        LinkedHashMap<String, GBPhotoGalleryContent> galleryItems = new LinkedHashMap<String, GBPhotoGalleryContent>();
        if (mEvent != null && mEvent.getImages() != null && mEvent.getImages().size() != 0) {
            for (int i = 0, len = mEvent.getImages().size(); i < len; i++) {
                if (mEvent.getImages().get(i) != null)
                    galleryItems.put(mEvent.getImages().get(i).getId(), new GBPhotoGalleryContent(mEvent.getImages().get(i).getUrl(), mEvent.getImages().get(i).getLargeUrl()));
            }
        } else if (Utils.areStringValid(mHeaderImageId, mHeaderImageUrl)) {
            galleryItems.put(mHeaderImageId, new GBPhotoGalleryContent(mHeaderImageUrl, ""));
        }

        if (mEvent != null) {
            List<GBItemPhoto> images = mEvent.getImages();
            if (images != null) {
                for (GBItemPhoto photo : images) {

                    if (!Utils.isStringValid(photo.getUrl()))
                        continue;

                    // Empties each photo's src so the web view does not fetch it itself.
                    // DataManager downloads the photo in onPageFinished, and imageRetrieved
                    // injects the local file. Pattern.quote keeps characters such as '?' or '.' in
                    // the URL literal.
                    mHtmlContent = mHtmlContent.replaceAll(Pattern.quote("src=\"" + photo.getUrl() + "\""), "src=\"\"");
                }
            }
            // Adds the per-photo shape CSS before every closing style tag. This runs even when
            // images is null and leaves that case to the CSS helper.
            mHtmlContent = mHtmlContent.replaceAll("</style>", Utils.generateDetailImagesShapeCss(images, mShape) + "\n </style>");
        }

        // Built after galleryItems is complete. Shared by the header click listener and the
        // "GalleryPicture" JavaScript bridge, so both open the same gallery.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), galleryItems, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(ID, container, false);

        scrollView = rootView.findViewById(R.id.event_scrollview);
        RelativeLayout rootLayout = rootView.findViewById(R.id.event_detail_root);
        imageHeader = rootView.findViewById(R.id.event_detail_banner_image_header);
        mContentBackgroundView = rootView.findViewById(R.id.event_content_background);

        scrollView.setDisallowChildFocus();

        scrollView.addOnScrollChangedCallback(this);

        // This resource for layout
        Resources res = getResources();

        scrollView.setClipToPadding(false);

        LinearLayout contentLayout = rootView.findViewById(R.id.event_detail_content);

        mContentBackgroundView.setShouldSoftClipOnChild(true);
        mContentBackgroundView.setShouldDrawOnChild(true);
        mContentBackgroundView.setSettingsShape(mShape);
        mContentBackgroundView.setSettingsShadow(mShadow, mShape);
        mContentBackgroundView.setSettingsBackground(mBackground);
        mContentBackgroundView.setBorderColor(mBorder.getColor());
        mContentBackgroundView.setBorderSize(UiUtils.convertDpToPixel(mBorder.getSize()));
        mContentBackgroundView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, false, false));

        if (mHeaderImageUrl != null && !mHeaderImageUrl.isEmpty()) {
            // Loads the header bitmap directly into the ImageView. The HTML copy of this image was
            // removed or hidden by getFirstImageAndReplaceInHTML.
            DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader, null);
        }

        // Key used to look up the bottom inset for detail screens of this section in
        // InsetsManager.
        final String insetsId = mSectionId + "details";

        // Besides a valid string, this also rejects the literal text "null", which hides the
        // header and switches the page to its no-header layout.
        if (Utils.isStringValid(mHeaderImageUrl) && !mHeaderImageUrl.equals("null")) {


            ViewGroup.LayoutParams params = imageHeader.getLayoutParams();
            params.height = (int) imageContainerInitialHeight;
            imageHeader.setLayoutParams(params);
            // Places the header below an opaque navbar, or at the very top when the navbar is
            // transparent or hides itself. scrollY is 0 here, and onScroll later keeps the same
            // formula.
            imageHeader.setY((NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight) + scrollView.getScrollY());

            imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) && !Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId)) {
                        // The header counts as image 0 of the gallery. Nothing opens when the
                        // slideshow or photo clicks are disabled for the section.
                        mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true,  0, imageHeader.getHeight(), 0, 0);
                    }
                }
            });
        } else {
            imageHeader.setVisibility(View.GONE);
            hasHeaderImage = false;
        }

        // Pushes the content below the header. Example with a 720 px header, 40 px corner and 168
        // px navbar: 680 with a transparent navbar and 848 with an opaque one. Without a header
        // the content starts just under the navbar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        if (hasHeaderImage) {
            if (NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId)) {
                params.topMargin = (int) imageContainerInitialHeight - cornerViewHeight;
            } else {
                params.topMargin = (int) imageContainerInitialHeight - cornerViewHeight + navbarHeight;
            }
        } else {
            params.topMargin = navbarHeight;
        }

        contentLayout.setLayoutParams(params);


        GBTextView title = rootView.findViewById(R.id.event_title);
        // From here on mEvent is used without a null check, so this method relies on the event
        // having been found in the cache in onCreate.
        title.setText(mEvent.getTitle());
        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(mSectionId));

        GBSettingsFont infoFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        GBSettingsFont dateFont = Settings.getGbsettingsSectionDetailDatefont(mSectionId);

        GBTextView address = rootView.findViewById(R.id.event_address);
        ImageView addressIcon = rootView.findViewById(R.id.event_address_icon);

        GBLinearLayout addressLayout = rootView.findViewById(R.id.event_detail_classic_fragment_address_container);
        addressLayout.setIsRtl(mIsRtl);

        // The row becomes visible only for a valid address. The text is set either way, which is
        // harmless while the row stays hidden.
        if (Utils.isStringValid(mEvent.getAddress())) {
            addressLayout.setVisibility(View.VISIBLE);
        }

        // Address
        address.setText(mEvent.getAddress());
        address.setGBSettingsFont(infoFont);

        GBIcon pinicon = new GBIcon();
        pinicon.setIconKey("location");
        // The location pin takes the subtitle font colour so it matches the address text.
        pinicon.setColor(infoFont.getColor());

        addressIcon.setImageBitmap(DataManager.instance().getSettingsIcon(pinicon));

        GBTextView date = rootView.findViewById(R.id.event_subtitle);
        ImageView dateIcon = rootView.findViewById(R.id.event_subtitle_icon);

        GBLinearLayout dateLayout = rootView.findViewById(R.id.event_detail_classic_fragment_subtitle_container);
        dateLayout.setIsRtl(mIsRtl);

        if (Utils.isStringValid(mEvent.getDates())) {
            dateLayout.setVisibility(View.VISIBLE);
        }

        date.setText(mEvent.getDates());
        date.setGBSettingsFont(infoFont);
        // Text uses the subtitle font but the date font's colour, and the clock icon below follows
        // the same colour.
        date.setTextColor(dateFont.getColor());

        GBIcon clockicon = new GBIcon();
        clockicon.setIconKey("clock");
        clockicon.setColor(dateFont.getColor());

        dateIcon.setImageBitmap(DataManager.instance().getSettingsIcon(clockicon));

        // The ticket button is styled, labelled and given a click handler only when the event has
        // a shop URL.
        if (Utils.isStringValid(mEvent.getShopUrl())) {
            GBButtonIcon buyButton = rootView.findViewById(R.id.event_buybutton);
            GBButtonGlobalStyleHelper.startHelperButton(buyButton).styleButtonWithLevelAndIcon(1, Settings.getGbsettingsSectionDetailBuybutton(mSectionId), "ticket", res.getDimensionPixelSize(R.dimen.event_detail_button_icon_h));
            buyButton.setText(Settings.getGbsettingsSectionsInfosticketing(mSectionId));
            buyButton.setOnClickListener(ticketOnClickListener);
        }

        mWebView = rootView.findViewById(R.id.event_description_text);

        PluginParams pluginParams = new PluginParams();
        // Lets page scripts in the description reach every plugin method exposed by PluginWebView.
        pluginParams.setAllMethodsAccess(true);
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1, pluginParams));

        if (mEvent != null)
            mWebView.setGbHref(mEvent.getUrl());

        // Get the anchor if there is on
        if (getActivity().getIntent().getExtras() != null) {
            // A link scheme passed by the opening activity carries parameters, such as an anchor,
            // that the page uses after loading.
            GBLinkScheme linkScheme = (GBLinkScheme) getActivity().getIntent().getExtras().get("EXTRA_LINK_SCHEME");
            if (linkScheme != null && !linkScheme.getqFullparams().isEmpty()) {
                mWebView.setPageParams(linkScheme.getqFullparams());
            }
        }

        scrollView.setOverScrollMode(ObservableScrollView.OVER_SCROLL_NEVER);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // The web view is set up and loaded only for events with a valid content string. Otherwise
        // it keeps its layout visibility and gets no HTML.
        if (Utils.isStringValid(mEvent.getContent())) {
            // Make WebView transparent
            mWebView.setBackgroundColor(Color.parseColor("#01FFFFFF"));

            mWebView.setVisibility(View.VISIBLE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
            // Lets anchor links in the page scroll the outer scroll view, which is what actually
            // scrolls, to the given y.
            mWebView.addJavascriptInterface(new AnchorsJavascriptInterface(y -> scrollView.smoothScrollTo(0, y)), "AnchorsInterface");

            // Screen width, passed as the target width for every photo download.
            final int contentWidth = UiUtils.getScreenWidth(GBApplication.getAppContext());

            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            mWebView.setWebViewClient(new CustomWebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    // Read on each page finish. onCreate blanked these photos' src attributes, so
                    // they appear only after download.
                    final List<GBItemPhoto> images = mEvent.getImages();

                    Utils.handleDetailIframes(mWebView, mSectionId);

                    // Handle anchors (in case of custom links)
                    mWebView.handleAnchors();

                    // Requests each photo that has both a URL and an id, once per batch. Results
                    // arrive in imageRetrieved.
                    if (images != null && !imagesRequested) {
                        for (GBItemPhoto photo : images) {

                            if (!Utils.areStringValid(photo.getUrl(), photo.getId()))
                                continue;

                            // Changes only the stored HTML string, not the page already loaded in
                            // the web view.
                            mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(photo.getUrl()), "");

                            DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), EventDetailBannerFragment.this, contentWidth, Process.THREAD_PRIORITY_BACKGROUND);
                        }

                        imagesRequested = true;
                    }

                    mWebView.onPageFinish(EventDetailBannerFragment.this);


                    // Reports scroll state only while this page is the one selected in the shared
                    // view model, because several event pages can share one activity-scoped view
                    // model.
                    scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            /**The layout listener will call this method after every update of layout,
                             * so we need to check we if it's the first call, to set the value in viewmodel or not **/
                            if (mPageIndexObserver == null) {
                                mPageIndexObserver = new Observer<Integer>() {
                                    @Override
                                    public void onChanged(Integer selectedItemIndex) {
                                        // event_index is the Integer put by newInstance.
                                        // Objects.equals also handles a null selected index
                                        // without throwing.
                                        if (Objects.equals(selectedItemIndex, getArguments().get("event_index"))) {
                                            mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));
                                        }
                                    }
                                };

                                mViewModel.getSelectedItemIndex().
                                        observe(getViewLifecycleOwner(), mPageIndexObserver);
                            } else {
                                if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("event_index"))) {
                                    mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));
                                }
                            }
                        }
                    });


                    // The base class handling runs last, after the anchors, photo requests and
                    // listeners above are set.
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        String url) {

                    // A null or empty URL is consumed, so nothing navigates.
                    if (url == null || url.length() <= 0)
                        return true;

                    GBLog.d(TAG, "override url: " + url);

                    try {
                        // Order of handling: in-app links first, then YouTube, then Vimeo, and
                        // only then the web view's own interpretUrl.
                        if (GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId)))
                            return true;

                        String youtubeId = Utils.getYoutubeIdFromUrl(url);
                        String vimeoId = Utils.getVimeoParams(url);

                        if (youtubeId != null) {
                            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeId, url);
                            return true;
                        } else if (vimeoId != null) {
                            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoId, url);
                            return true;
                        } else {
                            return mWebView.interpretUrl(url);
                        }
                    } catch (Exception e) {
                        // Any failure is logged and the navigation is consumed, so the page never
                        // follows a link that failed to process.
                        GBLog.w(TAG, e.getMessage());
                        return true;
                    }
                }

                @Override
                protected String[] getJavascriptInterfaceNames() {
                    // Lists every bridge name this fragment registers, plus the plugin post
                    // bridge, for the custom client to use.
                    return new String[] { PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "GalleryPicture", "VideoHTML5", "AnchorsInterface" };
                }
            });

            String baseUrl = GBLinksManager.getAppBaseURL();

            String webViewBaseUrl = Settings.getGbsettingsWebviewbaseurl();
            // A configured base URL replaces the app default unless it is only "/" once trimmed.
            if (Utils.isStringValid(webViewBaseUrl) && !webViewBaseUrl.trim().contentEquals("/")) {
                baseUrl = webViewBaseUrl;
            }

            mWebView.loadDataWithBaseURL(baseUrl, mHtmlContent, "text/html", "utf-8", null);

            // Enable javascript
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);


            // Added after loadDataWithBaseURL. The photo bridge is the same object the header
            // click listener uses.
            mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        }


        LinearLayout buttonsContainer = rootView.findViewById(R.id.maps_buttons_container);
        addButtons(buttonsContainer);

        // create map fragment
        String latitude = mEvent.getLatitude();
        String longitude = mEvent.getLongitude();

        // Requires both coordinates to be non-null and not exactly "0". A value such as "0.0"
        // still passes.
        if (Utils.isStringNonNull(mEvent.getLatitude()) && Utils.isStringNonNull(mEvent.getLongitude()) && !latitude.equals("0") && !longitude.equals("0")) {
            RelativeLayout mapLayout = rootView.findViewById(R.id.map_container);
            mapLayout.setVisibility(View.VISIBLE);

            int width = res.getDisplayMetrics().widthPixels;

            // Makes the map square at full screen width, for example 1080 × 1080 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);

            mapLayout.setLayoutParams(layoutParams);

            addMap(mapLayout);
        }

        if (mIsRtl) {
            // RTL sections right-align the root, title, address and date. Left alignment is left
            // to the layout.
            rootLayout.setGravity(Gravity.RIGHT);
            title.setGravity(Gravity.RIGHT);
            address.setGravity(Gravity.RIGHT);
            date.setGravity(Gravity.RIGHT);
        }

        if (mEvent != null && mEvent.isAvailableForSubscription()) {


            mPremiumStickerView = rootView.findViewById(R.id.event_premium_sticker);
            configurePremiumSticker();


            // Restricted events show the obstructive view over the content. Its background is
            // forced fully opaque, and its top padding grows by the collapsed navbar height so its
            // content starts below the navbar.
            if (!mEvent.isFullVersion()) {
                RestrictedObstrusiveView obstrusiveView = rootView.findViewById(R.id.event_obstrusive_view);


                obstrusiveView.initUI(mSectionId);
                obstrusiveView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsRestrictedContentObstrusiveBackgroundColor(), 1.0f));

                obstrusiveView.setPadding(obstrusiveView.getPaddingLeft(), obstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), obstrusiveView.getPaddingRight(), obstrusiveView.getPaddingBottom());

                obstrusiveView.setVisibility(View.VISIBLE);
            }

        }

        mContentCornerBackgroundView = rootView.findViewById(R.id.content_corner_view);

        // The corner view is set up only when onCreate found the shape and background conditions
        // that give a non-zero cornerViewHeight.
        if (cornerViewHeight > 0) {
            initCornerView();
        }

        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int bottomInset = InsetsManager.INSTANCE.getInsetValue(insetsId);
                // Applies the inset as bottom padding each time the screen state changes. The
                // other paddings keep their values.
                rootLayout.setPadding(rootLayout.getPaddingLeft(), rootLayout.getPaddingTop(), rootLayout.getPaddingRight(), bottomInset);
            }
        });

        // Activity-scoped, so every detail page hosted by the activity shares it. onScroll and the
        // layout listener use it, so it must be assigned before any scroll callback can run.
        mViewModel = ViewModelProviders.of(requireActivity()).get(DetailsViewModel.class);

        mViewModel.getDragType().observe(getViewLifecycleOwner(), new Observer<VerticalDragLayout.DragType>() {
            @Override
            public void onChanged(VerticalDragLayout.DragType dragType) {

                // A non-zero translation means the page is being dragged. The corner background is
                // hidden over a header and shown without one.
                if (dragType.getTranslationY() != 0f) {
                    if (hasHeaderImage) {
                        mContentCornerBackgroundView.hideBackground();
                    } else {
                        mContentCornerBackgroundView.displayBackground();
                    }
                } else {
                    if (hasHeaderImage) {
                        // Example with a 720 px header, 40 px corner and 168 px opaque navbar:
                        // while scrollY is under 512 the header stays visible and the corner
                        // background hidden.
                        if (scrollView.getScrollY() < (imageContainerInitialHeight - cornerViewHeight - (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0))) {
                            imageHeader.setVisibility(View.VISIBLE);
                            mContentCornerBackgroundView.hideBackground();
                        } else {
                            mContentCornerBackgroundView.displayBackground();
                        }
                    } else {
                        if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                            // An opaque navbar without a header leaves the background as
                            // configureCornerView set it.
                            return;
                        }
                        if (scrollView.getScrollY() < navbarHeight) {
                            mContentCornerBackgroundView.hideBackground();
                        } else {
                            mContentCornerBackgroundView.displayBackground();
                        }
                    }
                }
            }
        });

        //Text copy/paste
        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        return rootView;
    }

    /**
     * Must run after onCreateView has found mContentCornerBackgroundView. The view is initialised
     * before it is shown and positioned.
     */
    private void initCornerView() {
        mContentCornerBackgroundView.initUI(mSectionId);
        mContentCornerBackgroundView.setVisibility(View.VISIBLE);

        configureCornerView();
    }

    private void configureCornerView() {
        if (hasHeaderImage) {
            // With a header, the corner strip overlaps the header's bottom by its own height, for
            // example at 720 − 40 = 680.
            mContentCornerBackgroundView.setY(imageContainerInitialHeight - cornerViewHeight);
        } else {
            mContentCornerBackgroundView.setY(navbarHeight);
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.displayBackground();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Allows onPageFinished to request the photos again the next time the page loads.
        imagesRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the web view's scripts and media with the fragment. mWebView is always found in
        // onCreateView, so it is set by this point.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mWebView.onResume();

        // Videos in the page are reset each time the fragment resumes.
        Utils.resetWebViewVideosState(mWebView);

    }

    /**
     * Fills the placeholders of the raw event template with the section's viewport, margins,
     * fonts, colours and blockquote style. Uses mSectionId and mIsRtl, so it must run after both
     * are set in onCreate.
     */
    protected String formatHtml() {
        Resources rs = getResources();
        // The padding is converted to dp and later written into CSS as px. Web view CSS pixels are
        // density-independent, so this keeps the native padding size.
        int padding = (int) UiUtils.convertPixelsToDp(rs.getDimensionPixelSize(R.dimen.common_padding));

        // Example: 16 dp of padding plus a section margin of 4 gives "20px" for [MARGINBOTTOM].
        int marginBottom = padding + Settings.getGbsettingsSectionsMarginBottom(mSectionId, false) ;
        int marginLeft = padding + Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = padding + Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
        int marginTop = padding + Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

        String viewportAppend = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        String html = DataManager.instance().getStringFromResources(R.raw.event_description_html);
        html = html.replace("[VIEWPORT]", viewportAppend);

        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace affects every closing style tag, so custom CSS follows each style
            // block and overrides the earlier rules.
            html = html.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Pattern.quote makes the square brackets match literally instead of acting as a regex
        // character class.
        html = html.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        html = html.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        html = html.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
        html = html.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        // Set font description infos
        GBSettingsFont descFont = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        // RTL always forces right alignment, ignoring the section's alignment setting.
        String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        String font = Utils.fontCss(descFont, textAlign);
        String faceFont = Utils.fontFaceCss(descFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(descFont.getUrlFont()));

        html = html.replace("[FONT-FACE]", String.format("%s\n", faceFont));
        html = html.replaceAll( Pattern.quote("[TEXTFONT]"), font);
        html = html.replaceAll( Pattern.quote("[FONTSIZE]"), descFont.getSize() + "px");

        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);

        // A transparent link colour means none is set, so links take the subtitle font colour.
        if (linkColor == Color.TRANSPARENT) {
            GBSettingsFont infoFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
            linkColor = infoFont.getColor();
        }

        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        if (Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)) {
            // Global margins disabled leaves the CSS slot empty. Otherwise the slot becomes "0
            // !important".
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "");
        } else {
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");
        }

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        html = html.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        // Prepare the LTR/RTL blockquote format
        String blockquoteFormat;
        if (mIsRtl) {
            blockquoteFormat = Utils.getRTLBlockquoteFormat();
        } else {
            blockquoteFormat = Utils.getLTRBlockquoteFormat();
        }
        html = html.replace("[BLOCKQUOTE]", blockquoteFormat);

        // replace video script
        html = Utils.replaceHtml5VideosScript(mSectionId, html);

        return html;
    }


    /**
     * Picks the header image and removes or hides it in the HTML, so it does not appear both as
     * the header and inside the description.
     */
    private String getFirstImageAndReplaceInHTML(String html) {

        // The event's first photo wins when its URL is valid. Its img tag, matched by id, is
        // removed from the HTML.
        if (mEvent != null && mEvent.getImages().size() > 0 && Utils.isStringValid(mEvent.getImages().get(0).getUrl())) {
            mHeaderImageUrl = mEvent.getImages().get(0).getUrl();
            mHeaderImageId = mEvent.getImages().get(0).getId();
            html = removeImageInHTMLWithID(html, mEvent.getImages().get(0).getId());
        } else {
            if (html.contains("<img")) {
                // Otherwise the first img tag with a quoted src is used. Its URL is captured in
                // group 1.
                Pattern pattern = Pattern.compile("<img[^>]*src=['\"]([^'\"]+)['\"][^>]*>");
                Matcher matcher = pattern.matcher(html);

                if (matcher.find()) {
                    mHeaderImageUrl = matcher.group(1);
                    // Hides rather than removes the tag. Example: src="a.jpg" becomes src="a.jpg"
                    // style="display:none;", and every occurrence of that URL followed by a quote
                    // gets the same change.
                    html = html.replace(mHeaderImageUrl + "\"", mHeaderImageUrl + "\" " + "style=\"display:none;\"");
                    GBLog.d(TAG, "src found = " + matcher.group(1));

                    // get id
                    Pattern patternId = Pattern.compile("<img[^>]*id=['\"]([^'\"]+)['\"][^>]*>");
                    Matcher matcherId = patternId.matcher(html);

                    if (matcherId.find()) {
                        mHeaderImageId = matcherId.group(1);
                        GBLog.d(TAG, "id found = " + matcherId.group(1));
                    } else {
                        mHeaderImageId = "gbbanner";
                    }

                }
            }
        }
        return html;
    }

    public void configurePremiumSticker() {

        mPremiumStickerView.setVisibility(View.VISIBLE);
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);

        mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));
        mPremiumStickerView.setPadding(mPremiumStickerView.getPaddingLeft(), mPremiumStickerView.getPaddingTop(), mPremiumStickerView.getPaddingRight(), mPremiumStickerView.getPaddingBottom());
    }

    /**
     * Removes every img tag whose id equals idImage exactly. Pattern.quote keeps ids with regex
     * characters literal.
     */
    private String removeImageInHTMLWithID(String html, String idImage) {
        // get id
        Pattern patternId = Pattern.compile("<img[^>]*id=\"" + Pattern.quote(idImage) + "\"[^>]*>");
        Matcher matcherId = patternId.matcher(html);

        while (matcherId.find()) {
            html = html.replace(matcherId.group(), "");
            GBLog.d(TAG, "id found = " + idImage);
        }

        return html;
    }

    @Override
    public void imageRetrieved(String id, String path) {
        GBLog.i(TAG, "Image retrieved " + path);

        if (mWebView != null) {
            String script = String.format(Locale.US, "fadeIn('%s', '%s', %d, %d, %d);", escapeJsString(id), escapeJsString("file://" + path), 100, -1, (Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0));

            GBLog.d(TAG, "Load image in Webview : " + script);
            mWebView.evaluateJavascript(script, null);

        }

        // A second iframe pass runs 1000 ms later, whether or not the web view existed when the
        // image arrived.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mWebView, mSectionId);
            }
        }, 1000);

    }

    /**
     * Escapes a value for use inside a single- or double-quoted JavaScript literal. String.valueOf
     * turns null into "null". Example: it's becomes it\'s. Angle brackets become \x3C and \x3E so
     * "</script>" cannot close an enclosing script block, and U+2028 and U+2029 are escaped
     * because they end lines in JavaScript source.
     */
    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void addMap(RelativeLayout mapContainer) {
        // The map lives in a child fragment added to the square container. Its tag includes this
        // fragment's hash code, so several event pages can each hold one.
        EventDetailMapFragment mapfrag = EventDetailMapFragment.newInstance(mEvent);

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(mapContainer.getId(), mapfrag, "map" + hashCode());
        // Allowing state loss keeps the commit from throwing if the activity state was already
        // saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Each line holds up to two buttons. A weight sum of 2 with each button weighted 1 gives each
     * button half the width.
     */
    private LinearLayout createButtonLineContainer() {
        GBLinearLayout lineLayout = new GBLinearLayout(getActivity());
        lineLayout.setIsRtl(mIsRtl);
        lineLayout.setWeightSum(2);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return lineLayout;
    }

    /**
     * Once a line has two buttons, it is added to the container and a fresh empty line is
     * returned. Otherwise the same line comes back, so the next button fills its free half.
     */
    private LinearLayout checkAndManageFullLine(LinearLayout rootContainer, LinearLayout newLine) {
        if (newLine.getChildCount() > 1) {
            rootContainer.addView(newLine);
            newLine = createButtonLineContainer();
        }
        return newLine;
    }

    /**
     * Wraps a styled icon button in a FrameLayout that takes one weight unit of its line. Label,
     * icon and click handler depend on the type.
     */
    private View createButton(ButtonType type) {
        FrameLayout buttonContainer = new FrameLayout(getContext());
        Resources res = getResources();
        GBButtonIcon button = new GBButtonIcon(getActivity());
        button.setIsRtl(mIsRtl);
        button.getTextView().setMaxLines(1);
        button.getTextView().setEllipsize(TextUtils.TruncateAt.END);
        GBSettingsButton style = Settings.getGbsettingsSectionDetailActionbutton(mSectionId);

        resizeButton(button);

        int iconHeight = res.getDimensionPixelSize(R.dimen.gbbutton_small_icon_h);
        GBButtonGlobalStyleHelper buttonHelper = GBButtonGlobalStyleHelper.startHelperButton(button);

        View.OnClickListener onClickListener = null;

        switch (type) {
            case TRAVEL:
                buttonHelper.styleButtonWithLevelAndIcon(2, style, "map", iconHeight);
                button.setText(Settings.getGbsettingsSectionsInfostrip(mSectionId));
                onClickListener = travelOnClickListener;
                break;
            case MAIL:
                buttonHelper.styleButtonWithLevelAndIcon(2, style, "email", iconHeight);
                button.setText(Settings.getGbsettingsSectionsSendMail(mSectionId));
                onClickListener = mailOnClickListener;
                break;
            case TEL:
                buttonHelper.styleButtonWithLevelAndIcon(2, style, "phone", iconHeight);
                button.setText(mEvent.getPhoneNumber());
                onClickListener = telOnClickListener;
                break;
            case WEBSITE:
                buttonHelper.styleButtonWithLevelAndIcon(2, style, "web", iconHeight);
                button.setText(Settings.getGbsettingsSectionDetailBrowsewebsite(mSectionId));
                onClickListener = websiteOnClickListener;
                break;
        }

        buttonContainer.addView(button);

        // Zero width with weight 1 lets the line split its width by weight instead of by the
        // buttons' text width.
        LinearLayout.LayoutParams layoutParamsBtn = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsBtn.weight = 1F;
        buttonContainer.setLayoutParams(layoutParamsBtn);

        button.setOnClickListener(onClickListener);

        return buttonContainer;
    }

    /**
     * Adds 8 dp of margin on every side and a minimum height from resources, so all action buttons
     * share the same size.
     */
    private void resizeButton(GBButtonIcon button) {
        Resources res = GBApplication.getAppResources();

        FrameLayout.LayoutParams layoutParamsBtn = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = UiUtils.convertDpToPixel(8);
        layoutParamsBtn.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(layoutParamsBtn);

        button.setMinimumHeight(res.getDimensionPixelSize(R.dimen.map_detail_button_h));
    }

    /**
     * Adds buttons in the order website, phone, route, mail, two per line. Example with only phone
     * and mail: phone opens line one, the checks leave it with one child, mail fills it, and the
     * final check adds it.
     */
    private void addButtons(LinearLayout rootContainer) {
        // Objects.toString turns null coordinates into "", which the length checks below reject.
        String latitude = Objects.toString(mEvent.getLatitude(), "");
        String longitude = Objects.toString(mEvent.getLongitude(), "");


        LinearLayout newLine = createButtonLineContainer();
        // ADD website button
        if (Utils.isStringValid(mEvent.getEventUrl())) {
            View button = createButton(ButtonType.WEBSITE);
            newLine.addView(button);
        }

        LinearLayout interLine = checkAndManageFullLine(rootContainer, newLine);


        // ADD tel button
        if (Utils.isStringValid(mEvent.getPhoneNumber())) {
            View button = createButton(ButtonType.TEL);
            interLine.addView(button);
        }

        interLine = checkAndManageFullLine(rootContainer, interLine);

        // ADD map button
        if (!Settings.getGbsettingsSectionDetailSeeRouteButtonDisabled(mSectionId) && latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0") && !longitude.equals("0")) {
            View button = createButton(ButtonType.TRAVEL);
            interLine.addView(button);
        }

        interLine = checkAndManageFullLine(rootContainer, interLine);

        if (Utils.isStringValid(mEvent.getEmail())) {
            View button = createButton(ButtonType.MAIL);
            interLine.addView(button);
        }

        // Adds the last line only if it has at least one button, so a lone button ends up in a
        // half-filled line.
        if (interLine.getChildCount() > 0) {
            rootContainer.addView(interLine);
        }
    }

    private final View.OnClickListener telOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the dialer prefilled with the event's phone URI without placing a call. The
            // URI comes from getPhoneNumberUrl, not from the number shown on the button.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mEvent.getPhoneNumberUrl()));
            startActivity(intent);
        }
    };

    private final View.OnClickListener mailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IntentUtils.sendMail(getActivity(), "", "", mEvent.getEmail());
        }
    };

    private final View.OnClickListener ticketOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The shop URL goes through the app's link manager, so it can open in-app content or
            // an external page.
            GBLinksManager.instance().processLink(getActivity(), mEvent.getShopUrl(), mSectionId, false);
        }
    };

    private final View.OnClickListener travelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Builds a directions URL whose destination is the event's latitude and longitude,
            // handed to whichever app handles ACTION_VIEW.
            String url = "https://maps.google.com/maps?daddr=" + mEvent.getLatitude() + "," + mEvent.getLongitude();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    };

    private final View.OnClickListener websiteOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Checks the URL again at click time, although addButtons only creates this button for
            // a valid URL.
            if (Utils.isStringValid(mEvent.getEventUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getEventUrl()));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onScroll(int l, int t) {

        // Skips callbacks that arrive while the fragment is detached, since everything below needs
        // the activity.
        if (getActivity() == null) {
            return;
        }

        final int lScrollAdapted;
        final int tScrollAdapted;

        // Offsets are measured from the point where the header meets the navbar. Example with a
        // 720 px header and 168 px navbar: t = 600 gives 48 and is forwarded, while t = 500 gives
        // −52 and is reported as (0, 0).
        if (hasHeaderImage) {
            tScrollAdapted = (int) (t - imageContainerInitialHeight + navbarHeight);
        } else {
            tScrollAdapted = t;
        }
        if (hasHeaderImage) {
            lScrollAdapted = (int) (l - imageContainerInitialHeight + navbarHeight);
        }  else {
            lScrollAdapted = l;
        }

        // Only these three activity types receive the adjusted offset. Any other host gets
        // nothing.
        if (getActivity() instanceof EventDetailActivity) {
            if (tScrollAdapted > 0) {
                ((EventDetailActivity) getActivity()).onScroll(lScrollAdapted, tScrollAdapted);
            } else {
                ((EventDetailActivity) getActivity()).onScroll(0, 0);
            }
        } else if(getActivity() instanceof BookmarkDetailActivity) {
            if (tScrollAdapted > 0) {
                ((BookmarkDetailActivity) getActivity()).onScroll(lScrollAdapted, tScrollAdapted);
            } else {
                ((BookmarkDetailActivity) getActivity()).onScroll(0, 0);
            }
        } else if (getActivity() instanceof SearchDetailActivity) {
            if (tScrollAdapted > 0) {
                ((SearchDetailActivity) getActivity()).onScroll(lScrollAdapted, tScrollAdapted);
            } else {
                ((SearchDetailActivity) getActivity()).onScroll(0, 0);
            }
        }

        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));

        if (hasHeaderImage) {
            // Hide the header image once it is scrolled past, otherwise shrink it
            if (t >= (imageContainerInitialHeight - (NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : cornerViewHeight))) {
                imageHeader.setVisibility(View.INVISIBLE);
            } else {

                if (imageHeader.getVisibility() == View.INVISIBLE) {
                    imageHeader.setVisibility(View.VISIBLE);
                }

                ViewGroup.LayoutParams params = imageHeader.getLayoutParams();
                // Shrinks the header by the scroll distance. Example: t = 300 on a 720 px header
                // leaves 420 px.
                params.height = (int) (imageContainerInitialHeight - t);
                imageHeader.setLayoutParams(params);
            }

            // With an opaque navbar, the corner background appears once the content edge reaches
            // the navbar: t ≥ header − navbar − corner, for example 720 − 168 − 40 = 512.
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId) && t >= imageContainerInitialHeight - navbarHeight - cornerViewHeight) {
                mContentCornerBackgroundView.displayBackground();
            } else {
                mContentCornerBackgroundView.hideBackground();
            }

            // Offsetting by scrollY keeps the header fixed on screen while the content scrolls
            // over it. The corner view moves with t in the same way.
            imageHeader.setY((NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight) + scrollView.getScrollY());
            mContentCornerBackgroundView.setY(navbarHeight + t);

        } else {
            // Without a header, only a transparent navbar toggles the background, once t passes
            // the navbar height. An opaque navbar always shows it, and the strip stays fixed just
            // under the navbar.
            if (NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                if (t >= navbarHeight) {
                    mContentCornerBackgroundView.displayBackground();
                } else {
                    mContentCornerBackgroundView.hideBackground();
                }
            } else {
                mContentCornerBackgroundView.displayBackground();
            }
            mContentCornerBackgroundView.setY(navbarHeight);
        }
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getWebViewTop() {
        // Adds the top offsets of the web view, its parent and the scroll view, giving the web
        // view's top in the coordinates of the scroll view's parent.
        return mWebView.getTop() + ((ViewGroup) mWebView.getParent()).getTop() + scrollView.getTop();
    }

    public int getScrollViewScrollY() {
        return scrollView.getScrollY();
    }

    /**
     * Returns the web view's left layout margin, not its padding.
     */
    public int getPaddingLeftOfWebView() {
        return ((ViewGroup.MarginLayoutParams) mWebView.getLayoutParams()).leftMargin;
    }

    public int getPaddingRightOfWebView() {
        return ((ViewGroup.MarginLayoutParams) mWebView.getLayoutParams()).rightMargin;
    }

    /**
     * Selects the icon, label and click handler in createButton.
     */
    private enum ButtonType {
        TEL,
        MAIL,
        TRAVEL,
        TICKET,
        WEBSITE
    }
}
