/*
 * Shows one event as a scrollable detail page: a header cover image (or a compact title block when
 * there is none), title, address and date rows, the HTML description in a plugin web view, action
 * buttons and an optional map. onCreate builds the HTML from a raw template, section settings and
 * the event content, and picks the header image out of it. onCreateView wires the views, loads
 * that HTML and lays out the header and the rounded content corner. Event photos are blanked in
 * the HTML, requested once the page finishes loading, and faded in through JavaScript as each one
 * arrives in imageRetrieved. onScroll shrinks and pins the header, toggles the content corner,
 * reports offsets to the host activity and pushes scroll state into a ViewModel shared across the
 * activity.
 */
package com.obvizo.v2.core.events.detail.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.view.ViewGroup.MarginLayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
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
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.data.Settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the image callback for photo downloads started in onPageFinished, and as the scroll
 * callback of the observable scroll view registered in onCreateView.
 */
public class EventDetailCoverFragment extends Fragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    static final String TAG = "EventDetailCoverFragment";
    /**
     * Layout inflated in onCreateView; every view lookup in this class expects its ids.
     */
    static final int ID = R.layout.event_detail_cover_fragment;
    /**
     * Passed as the third argument of the page's fadeIn call built in imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;
    private DetailsViewModel mViewModel;
    private String mEventId;

    /**
     * Kinds of action button. addButtons only shows TICKET as the cover button and only shows
     * WEBSITE in the button rows; the other three take whichever slot is free.
     */
    private enum ButtonType {
        TEL, MAIL, TRAVEL, TICKET, WEBSITE
    }

    /**
     * Collapsed navbar height for the section, used as the vertical offset for the header, the
     * content corner and the scroll thresholds.
     */
    private int navbarHeight;
    private int screenWidth;
    private float screenDensity;

    private GBEvent mEvent;
    private PremiumStickerView mPremiumStickerView;
    /**
     * Set in onCreateView when no usable header image URL was found; it selects the no-cover view
     * set and changes the later layout, scroll and corner rules.
     */
    private boolean noCover = false;
    private boolean mIsRtl = false;
    private String mSectionId;
    /**
     * Final HTML for the web view, built in onCreate; onPageFinished later strips photo URLs from
     * this string.
     */
    private String mHtmlContent;

    /**
     * Built in onCreate from the gallery map and shared by the header click listener and the web
     * view's GalleryPicture bridge.
     */
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    private GBSettingsShape mShape;
    private GBSettingsShadow mShadow;
    private GBSettingsBackground mBackground;
    private GBSettingsBorder mBorder;

    private ContentCornerBackgroundView mContentCornerBackgroundView;

    private ImageView imageHeader;
    /**
     * Keeps onPageFinished from requesting photos more than once; onStop resets it so a later page
     * load requests them again.
     */
    private boolean imagesRequested;
    /**
     * Filled by getFirstImageAndReplaceInHTML; stays null when neither the event's first image nor
     * an img tag in the HTML supplies one.
     */
    private String mHeaderImageUrl = null;
    private String mHeaderImageId = null;
    private RelativeLayout mImageHeaderContainer;
    private RelativeLayout mScrollViewContent;

    /**
     * Starts at 1 and is replaced in onCreate; onCreateView adds cornerViewHeight to it when the
     * content corner is drawn under a cover.
     */
    private float imageContainerInitialHeight = 1f;

    private GBButtonIcon coverButton;
    /**
     * Zero unless the content corner is drawn; otherwise the corner dimension, which the title
     * margin, the header height and the scroll thresholds add or subtract.
     */
    private int cornerViewHeight = 0;

    private PluginWebView mWebView;
    private ObservableScrollView scrollView;

    /**
     * Created lazily on the first layout change after the page finishes, so only one observer is
     * ever attached to the selected page index.
     */
    private Observer<Integer> mPageIndexObserver = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; used to delay the iframe
     * pass in imageRetrieved.
     */
    private Handler mHandler = new Handler();

    public EventDetailCoverFragment() {
        // recoverBundle accepts a null bundle, so this does nothing while no arguments are
        // attached; onCreate calls it again once they are.
        recoverBundle(getArguments());
    }

    /**
     * Only the event id goes into the arguments, not the event itself. recoverBundle later looks
     * the event up in the DataManager details cache by that id, so the event must be cached there
     * for the page to have content. The position is stored as event_index and compared with the
     * ViewModel's selected page index.
     */
    public static EventDetailCoverFragment newInstance(String sectionId, GBEvent event, boolean hasAd, int position) {

        EventDetailCoverFragment fragment = new EventDetailCoverFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasAdView", hasAd);
        args.putString("section_id", sectionId);
        args.putString("event_id", event.getId());
        args.putInt("event_index", position);
        fragment.setArguments(args);

        return fragment;
    }

    protected void recoverBundle(Bundle bundle) {
        // Restores the ad flag and the section and event ids, then resolves the event from the
        // details cache; mEvent stays null when the cache has no entry.
        if (bundle != null) {
            mHasAdView = bundle.getBoolean("hasAdView", false);
            mSectionId = bundle.getString("section_id");
            mEventId = bundle.getString("event_id");
            mEvent = (GBEvent) DataManager.instance().getItemFromCacheForDetails(mEventId);
        }
    }

    private int adviewHeight;
    private boolean  mHasAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields must be restored first, because every settings lookup below is keyed by
        // mSectionId.
        recoverBundle(getArguments());
        int margin;

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        Resources resources = getResources();
        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenDensity = getResources().getDisplayMetrics().density;
        // Density is truncated only for this check: 0.75 truncates to 0 and is replaced by 1,
        // while 1.5 is kept as 1.5.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;
        // These styles are read once and reused by the background view and the content corner in
        // onCreateView. Shape and background also set cornerViewHeight below: it gets the corner
        // dimension only for a non-sharp shape whose background color is not transparent and whose
        // opacity is exactly 1.
        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);
        mBorder = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mShadow = Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId);

        // transparent fill color or background opacity not 100% => no content corner
        cornerViewHeight = ((mShape.getType() != GBUIShape.ShapeType.SHARP) && (mBackground.getColor() != Color.TRANSPARENT) && (mBackground.getOpacity() == 1.0f)) ?
                getResources().getDimensionPixelSize(R.dimen.article_detail_content_corner_height) : 0;

        // Classic V3 adds 40 dp to the header height. Example: a 600 px header dimension on a 2000
        // px tall screen gives max(600, 1000) = 1000, plus the margin when there is one.
        margin = GBApiUserHelper.INSTANCE.isClassicV3() ? UiUtils.convertDpToPixel(40) : 0;
        imageContainerInitialHeight = margin + Math.max(getResources().getDimension(R.dimen.event_detail_banner_image_header_height), UiUtils.getScreenHeight(getContext()) * 0.5f);


        // The order matters. The template is filled first, then the event text is inserted and
        // iframes are rewritten. Only then is the header image extracted, because that step sets
        // mHeaderImageUrl and mHeaderImageId, which the gallery fallback below and onCreateView
        // both read.
        String htmlToLoad = formatHtml();
        String eventText = mEvent != null ? mEvent.getContent() : "";
        // Plain newlines become <br /> so line breaks show in HTML; a null event contributes an
        // empty string.
        eventText = eventText.replace("\n", "<br />");
        // Load HTML into String
        htmlToLoad = htmlToLoad.replace("[CONTENT]", eventText);
        htmlToLoad = Utils.encapsulateIframes(htmlToLoad);
        htmlToLoad = Utils.handleYoutubeIframe(htmlToLoad, mSectionId);
        htmlToLoad = getFirstImageAndReplaceInHTML(htmlToLoad);

        mHtmlContent = htmlToLoad;
        StringBuilder logHtmlToLoad = new StringBuilder(htmlToLoad);
        GBLog.bigString(TAG, logHtmlToLoad);

        // Entries are keyed by image id in insertion order. A repeated id overwrites the earlier
        // URLs but keeps its first position.
        LinkedHashMap<String, GBPhotoGalleryContent> galleryItems = new LinkedHashMap<String, GBPhotoGalleryContent>();

        if(mEvent != null && mEvent.getImages() != null && !mEvent.getImages().isEmpty()){
            for (int i = 0; i < mEvent.getImages().size(); i++) {
                // Null photos are skipped; each entry pairs the normal URL with the large URL.
                if (mEvent.getImages().get(i) != null)
                    galleryItems.put(mEvent.getImages().get(i).getId(), new GBPhotoGalleryContent(mEvent.getImages().get(i).getUrl(), mEvent.getImages().get(i).getLargeUrl()));
            }

        }else if (Utils.areStringValid(mHeaderImageId, mHeaderImageUrl)){
            // When the event has no images, the header taken from the HTML becomes the single
            // gallery entry, but only if both its id and its URL are valid.
            galleryItems.put(mHeaderImageId, new GBPhotoGalleryContent(mHeaderImageUrl, ""));
        }

        if (mEvent != null) {
            List<GBItemPhoto> photos = mEvent.getImages();

            if (photos != null) {
                // Every photo's src attribute is emptied, for example src="a.jpg" becomes src="",
                // so the page shows no image until imageRetrieved supplies the local file.
                // Pattern.quote makes dots and other URL characters match literally.
                for (GBItemPhoto photo : photos) {
                    if (!Utils.isStringValid(photo.getUrl())) continue;
                    mHtmlContent = mHtmlContent.replaceAll(Pattern.quote("src=\"" + photo.getUrl() + "\""), "src=\"\"");
                }
            }

            // Shape CSS for the detail images is inserted before every closing style tag, so it
            // follows the styles already in each block.
            String cssToInject = Utils.generateDetailImagesShapeCss(photos, mShape);
            mHtmlContent = mHtmlContent.replaceAll("</style>", cssToInject + "\n </style>");
        }

        // The last argument passes the section's click-photo-disabled setting to the bridge.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), galleryItems, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(ID, container, false);

        mScrollViewContent = v.findViewById(R.id.event_scrollview_content);
        mImageHeaderContainer = v.findViewById(R.id.event_detail_banner_image_cover_container);
        scrollView = v.findViewById(R.id.event_scrollview);
        scrollView.setDisallowChildFocus();
        LinearLayout layout = v.findViewById(R.id.event_detail_root);

        GBBackgroundViewV2 bgView = v.findViewById(R.id.event_detail_background);
        // Applies the section's shape, shadow, background and border, read in onCreate, to the
        // detail background view.
        bgView.setShouldSoftClipOnChild(true);
        bgView.setShouldDrawOnChild(true);
        bgView.setSettingsShape(mShape);
        bgView.setSettingsShadow(mShadow, mShape);
        bgView.setSettingsBackground(mBackground);
        bgView.setBorderColor(mBorder.getColor());
        bgView.setBorderSize(UiUtils.convertDpToPixel(mBorder.getSize()));
        bgView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, false, false));

        scrollView.addOnScrollChangedCallback(this);
        Resources resources = getResources();
        int adViewHeight = 0;
        GBLog.d(TAG, "!!! onCreateView mHasAdView = " + mHasAdView);
        // The ad height becomes top padding of the header container only when the arguments say an
        // ad view is present.
        if (mHasAdView) {
            adViewHeight = adviewHeight;
        }

        mImageHeaderContainer.setPadding(0, adViewHeight, 0, 0);
        scrollView.setClipToPadding(false);

        // The header starts at the height computed in onCreate. It sits below the navbar, or at
        // the top when the navbar is transparent or hides itself.
        ViewGroup.LayoutParams imageParams = mImageHeaderContainer.getLayoutParams();
        imageParams.height = (int) imageContainerInitialHeight;
        mImageHeaderContainer.setLayoutParams(imageParams);
        mImageHeaderContainer.setY(NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight);

        View root = v.findViewById(R.id.event_rl_parent);
        root.setPadding(0, 0, 0, 0);

        this.imageHeader = v.findViewById(R.id.event_detail_banner_image_header);
        // With a header URL the image is loaded into the header view; otherwise the header
        // container is hidden.
        if (mHeaderImageUrl != null && !mHeaderImageUrl.isEmpty()) {
            DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader, null);
        } else {
            mImageHeaderContainer.setVisibility(View.GONE);
        }

        // A literal "null" string counts as no cover, just like an invalid URL. The flag must be
        // settled here, before the view set is chosen below.
        if (!Utils.isStringValid(mHeaderImageUrl) || mHeaderImageUrl.equals("null")) {
            noCover = true;
            mImageHeaderContainer.setVisibility(View.GONE);
            layout.setPadding(0, 0, 0, 0);
        }

        if (!noCover) {
            // A tap opens the gallery on the header image unless the section disables the
            // slideshow or photo clicks; the image's current height is passed to the bridge.
            imageHeader.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) && !Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId)) {
                        mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true, 0, imageHeader.getHeight(), 0, 0);
                    }
                }
            });
        }

        // The title block sits below the collapsed navbar and keeps room at its bottom for the
        // content corner, which is 0 when no corner is drawn.
        ViewGroup texts = v.findViewById(R.id.event_title_container);
        MarginLayoutParams params = (MarginLayoutParams) texts.getLayoutParams();
        params.topMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        params.bottomMargin = cornerViewHeight;
        texts.setLayoutParams(params);

        GBTextView title;
        GBTextView address;
        ImageView addressIcon;
        GBTextView subtitle;
        ImageView subtitleIcon;

        // The layout holds two copies of the title, address, date and button views, one for the
        // no-cover layout and one for the cover layout; only the chosen copy is made visible and
        // set up.
        View background = v.findViewById(R.id.event_detail_cover_image_gradient);
        GBLinearLayout addressContainer = v.findViewById(R.id.event_detail_no_cover_fragment_address_container);
        addressContainer.setIsRtl(mIsRtl);
        GBLinearLayout tempAddressContainer = v.findViewById(R.id.event_detail_classic_fragment_address_container);
        tempAddressContainer.setIsRtl(mIsRtl);

        GBLinearLayout dateContainer = v.findViewById(R.id.event_detail_no_cover_fragment_subtitle_container);
        dateContainer.setIsRtl(mIsRtl);
        GBLinearLayout tempDateContainer = v.findViewById(R.id.event_detail_classic_fragment_subtitle_container);
        tempDateContainer.setIsRtl(mIsRtl);

        if (noCover) {
            mImageHeaderContainer.setVisibility(View.GONE);

            title = v.findViewById(R.id.event_detail_no_cover_event_title);
            title.setTextAlignment((mIsRtl ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_TEXT_START));
            title.setVisibility(View.VISIBLE);

            address = v.findViewById(R.id.event_detail_no_cover_event_address);
            address.setVisibility(View.VISIBLE);
            addressIcon = v.findViewById(R.id.event_detail_no_cover_event_address_icon);
            addressIcon.setVisibility(View.VISIBLE);

            subtitle = v.findViewById(R.id.event_detail_no_cover_event_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            subtitleIcon = v.findViewById(R.id.event_detail_no_cover_event_subtitle_icon);
            subtitleIcon.setVisibility(View.VISIBLE);

            coverButton = v.findViewById(R.id.event_detail_no_cover_event_button);
            coverButton.setIsRtl(mIsRtl);
            mPremiumStickerView = v.findViewById(R.id.event_no_cover_premium_sticker);
        } else {
            // Title
            title = v.findViewById(R.id.event_detail_cover_event_title);
            title.setVisibility(View.VISIBLE);

            //Address
            address = v.findViewById(R.id.event_detail_cover_event_address);
            address.setVisibility(View.VISIBLE);
            addressIcon = v.findViewById(R.id.event_detail_cover_event_address_icon);
            addressIcon.setVisibility(View.VISIBLE);

            //Subtitle
            subtitle = v.findViewById(R.id.event_detail_cover_event_subtitle);
            subtitle.setVisibility(View.VISIBLE);
            subtitleIcon = v.findViewById(R.id.event_detail_cover_event_subtitle_icon);
            subtitleIcon.setVisibility(View.VISIBLE);

            coverButton = v.findViewById(R.id.event_detail_cover_event_button);
            coverButton.setIsRtl(mIsRtl);

            mPremiumStickerView = v.findViewById(R.id.event_cover_premium_sticker);

            // In cover mode the classic address and date containers replace the no-cover ones
            // picked above, so the visibility changes below apply to the copy that is shown.
            addressContainer = tempAddressContainer;
            dateContainer = tempDateContainer;
        }

        if (Settings.getGbsettingsSectionDetailHidegradient(mSectionId)) {
            background.setVisibility(View.GONE);
        }

        title.setText(mEvent.getTitle());

        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(mSectionId));

        // The date row takes its type from the subtitle font but its text color and clock icon
        // color from the date font. The address row uses the subtitle font and color throughout.
        GBSettingsFont detaildate = Settings.getGbsettingsSectionDetailDatefont(mSectionId);
        GBSettingsFont detailsubtitle = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);

        // Each container is made visible only for a non-empty value; its text is set either way.
        if (Utils.isStringValid(mEvent.getAddress())) {
            addressContainer.setVisibility(View.VISIBLE);
        }

        address.setText(mEvent.getAddress());
        address.setGBSettingsFont(detailsubtitle);

        // Icons are fetched from settings by key and tinted with the row's text color.
        GBIcon addressIconModel = new GBIcon();
        addressIconModel.setIconKey("location");
        addressIconModel.setColor(detailsubtitle.getColor());
        Bitmap bitmap = DataManager.instance().getSettingsIcon(addressIconModel);

        addressIcon.setImageBitmap(bitmap);

        if (Utils.isStringValid(mEvent.getDates())) {
            dateContainer.setVisibility(View.VISIBLE);
        }

        subtitle.setGBSettingsFont(detailsubtitle);
        subtitle.setText(mEvent.getDates());
        subtitle.setTextColor(detaildate.getColor());

        GBIcon dateIconModel = new GBIcon();
        dateIconModel.setIconKey("clock");
        dateIconModel.setColor(detaildate.getColor());
        Bitmap dateBitmap = DataManager.instance().getSettingsIcon(dateIconModel);

        subtitleIcon.setImageBitmap(dateBitmap);

        // Init content
        mWebView = v.findViewById(R.id.event_description_text);
        // The plugin web view is set up for this section with full method access.
        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1, pluginParams));

        if (mEvent != null) {
            // The event URL is given to the web view as its href.
            mWebView.setGbHref(mEvent.getUrl());
        }

        // When the activity was opened from a link scheme that carries full query parameters,
        // those parameters are passed on to the page.
        if (getActivity().getIntent().getExtras() != null) {
            GBLinkScheme gbLinkScheme = (GBLinkScheme) getActivity().getIntent().getExtras().get("EXTRA_LINK_SCHEME");

            if (gbLinkScheme != null && !gbLinkScheme.getqFullparams().isEmpty()) {
                mWebView.setPageParams(gbLinkScheme.getqFullparams());
            }
        }


        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The web view is set up and loaded only when the event has content; otherwise nothing is
        // loaded into it.
        if (Utils.isStringValid(mEvent.getContent())) {
            mWebView.setBackgroundColor(0x01FFFFFF);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            // Three bridges are exposed: video handling, the photo gallery and anchor scrolling.
            // Their names must match those returned by getJavascriptInterfaceNames below.
            mWebView.addJavascriptInterface(new HTML5VideoInterface(this.getActivity(), mSectionId), "VideoHTML5");
            mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
            // Anchor jumps come back as a Y position and smoothly scroll the outer scroll view to
            // it.
            mWebView.addJavascriptInterface(new AnchorsJavascriptInterface((anchorYPosition) -> {
                scrollView.smoothScrollTo(0, anchorYPosition);
            }), "AnchorsInterface");
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Screen width is read once and passed to each photo request as the target width.
            final int screenWidthPixels = UiUtils.getScreenWidth(GBApplication.getAppContext());
            mWebView.setWebViewClient(new CustomWebViewClient() {

                @Override
                protected String[] getJavascriptInterfaceNames() {
                    // Lists the four bridge names used by this web view, including the plugin's
                    // post interface.
                    return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "GalleryPicture", "VideoHTML5", "AnchorsInterface"};
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Iframes and anchors are handled on every page load; photos are requested
                    // only on the first load after creation or after onStop.
                    List<GBItemPhoto> photos = mEvent.getImages();
                    Utils.handleDetailIframes(mWebView, mSectionId);
                    mWebView.handleAnchors();

                    if (photos != null && !imagesRequested) {
                        for (GBItemPhoto photo : photos) {
                            // Photos missing a URL or an id are skipped. Removing the URL changes
                            // only the stored mHtmlContent, not the page that is already loaded.
                            if (!Utils.areStringValid(photo.getUrl(), photo.getId())) {
                                continue;
                            }

                            mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(photo.getUrl()), "");
                            // Each download reports back to imageRetrieved on this fragment and
                            // runs at background thread priority.
                            DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), EventDetailCoverFragment.this, screenWidthPixels, Process.THREAD_PRIORITY_BACKGROUND);
                        }

                        imagesRequested = true;
                    }

                    // On each layout change of the scroll view, the scroll state is published to
                    // the shared ViewModel, but only while this page's event_index equals the
                    // selected index. The first change instead installs an observer that publishes
                    // whenever the selection switches to this page.
                    scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (mPageIndexObserver == null) {
                                mPageIndexObserver = new Observer<Integer>() {
                                    @Override
                                    public void onChanged(Integer selectedItemIndex) {
                                        if (Objects.equals(selectedItemIndex, getArguments().get("event_index"))) {
                                            mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));

                                        }
                                    }
                                };
                                mViewModel.getSelectedItemIndex().observe(getViewLifecycleOwner(), mPageIndexObserver);
                            } else if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("event_index"))) {
                                mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));
                            }
                        }
                    });

                    // The plugin web view is told the page has finished before the base client
                    // runs its own handling.
                    mWebView.onPageFinish(EventDetailCoverFragment.this);
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Null or empty URLs are swallowed. Internal links handled by the links
                    // manager stop here. YouTube and Vimeo links open their players and return
                    // true. Anything else goes to interpretUrl, and any exception also returns
                    // true, so the web view does not navigate.
                    if (url == null || url.isEmpty()) {
                        return true;
                    }
                    GBLog.d(TAG, "override url: " + url);
                    boolean override = true;

                    try {
                        boolean processed = GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId));
                        if (processed)
                            return processed;

                        // Youtube Video
                        String youtubeId = Utils.getYoutubeIdFromUrl(url);

                        // Vimeo
                        String vimeoId = Utils.getVimeoParams(url);

                        // Launch Youtube App
                        if (youtubeId != null) {
                            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeId, url);
                        } else if (vimeoId != null) {
                            // Launch Vimeo App
                            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoId, url);
                        } else {
                            override = mWebView.interpretUrl(url);
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                        override = true;
                    }
                    return override;
                }
            });

            // A missing base URL, or one that is only "/", falls back to the app base URL. The
            // HTML is loaded as UTF-8 text with that base.
            String baseUrl = Settings.getGbsettingsWebviewbaseurl();
            if (!Utils.isStringValid(baseUrl) || baseUrl.trim().contentEquals("/")) {
                baseUrl = GBLinksManager.getAppBaseURL();
            }
            mWebView.loadDataWithBaseURL(baseUrl, mHtmlContent, "text/html", "utf-8", null);
        }

        LinearLayout buttonsLayout = v.findViewById(R.id.event_detail_cover_maps_buttons_container);
        // Must run after coverButton is chosen above, because addButtons may style and show it.
        addButtons(buttonsLayout);

        String latitude = mEvent.getLatitude();
        String longitude = mEvent.getLongitude();

        // The map shows only when both coordinates are non-empty and neither is exactly the text
        // "0", so "0.0" still passes. It is square and as wide as the screen, for example 1080 ×
        // 1080 on a 1080 px wide display.
        if (latitude == null || longitude == null || latitude.length() <= 0
                || longitude.length() <= 0 || latitude.equals("0") || longitude.equals("0")) {
        } else {
            RelativeLayout mapContainer = v.findViewById(R.id.event_detail_cover_map_container);
            mapContainer.setVisibility(View.VISIBLE);
            int mapSize = resources.getDisplayMetrics().widthPixels;
            mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mapSize, mapSize));
            addMap(mapContainer);
        }

        if (mIsRtl) {
            // In RTL a no-cover title is right-aligned; the root layout is right-aligned in both
            // modes.
            if (noCover)
                title.setGravity(Gravity.RIGHT);
            layout.setGravity(Gravity.RIGHT);
        }

        // Subscription events show the premium sticker. Without the full version, an opaque
        // restricted overlay covers the page, padded down by the collapsed navbar height. Events
        // not behind a subscription get 32 dp of top padding on the title instead.
        if (mEvent != null && mEvent.isAvailableForSubscription()) {
            configurePremiumSticker();

            if (!mEvent.isFullVersion()) {
                // OBTRUSIVE VIEW
                RestrictedObstrusiveView obstrusiveView = v.findViewById(R.id.event_obstrusive_view);
                obstrusiveView.initUI(mSectionId);
                obstrusiveView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsRestrictedContentObstrusiveBackgroundColor(), 1.0f));
                obstrusiveView.setPadding(obstrusiveView.getPaddingLeft(), obstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), obstrusiveView.getPaddingRight(), obstrusiveView.getPaddingBottom());
                obstrusiveView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEvent != null && mEvent.isAvailableForSubscription() == false) {
                title.setPadding(title.getPaddingLeft(), UiUtils.convertDpToPixel(32.0f), title.getPaddingRight(), title.getPaddingBottom());
            }
        }

        //CONTENT CORNER
        mContentCornerBackgroundView = v.findViewById(R.id.content_corner_view);

        // transparent fill color or background opacity not 100% => no content corner
        if ((mShape.getType() != GBUIShape.ShapeType.SHARP) && (mBackground.getColor() != Color.TRANSPARENT) && (mBackground.getOpacity() == 1.0f)) {
            // Uses the same condition as cornerViewHeight in onCreate, so the corner view is shown
            // exactly when cornerViewHeight is not zero.
            mContentCornerBackgroundView.initUI(mSectionId);
            mContentCornerBackgroundView.setVisibility(View.VISIBLE);

            MarginLayoutParams paramsScroll = (MarginLayoutParams) layout.getLayoutParams();

            if (!noCover) {
                // With a cover, the header grows by the corner height so the corner overlaps its
                // bottom. Example: header 1000, corner 40, opaque navbar 150, no ad: the header
                // becomes 1040, the corner Y is 1000 and the content top margin is 150 + 1040 − 40
                // = 1150.
                imageContainerInitialHeight = imageContainerInitialHeight + cornerViewHeight;

                imageParams = mImageHeaderContainer.getLayoutParams();
                imageParams.height = (int) imageContainerInitialHeight;
                mImageHeaderContainer.setLayoutParams(imageParams);

                mContentCornerBackgroundView.setY(imageContainerInitialHeight - cornerViewHeight);
                paramsScroll.topMargin = (int) (
                        (NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight)
                                + imageContainerInitialHeight + (mHasAdView ? adviewHeight : 0) - cornerViewHeight);
            } else {
                // NO COVER
                paramsScroll.topMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId)  + (mHasAdView ? adviewHeight : 0);
                // when navbar is transparent, content corner must be displayed when reaching
                // the bottom of the navbar
                mContentCornerBackgroundView.setY(navbarHeight);
                // Without a cover the corner sits at navbar height. Its background is shown at
                // once unless the navbar background is transparent, in which case onScroll shows
                // it once scrolling reaches the navbar height.
                if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }

            layout.setLayoutParams(paramsScroll);

        } else {
            // With no corner, the background view is simply placed below the header container.
            RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
            backgroundParams.addRule(RelativeLayout.BELOW, mImageHeaderContainer.getId());
            bgView.setLayoutParams(backgroundParams);
        }
        // The bottom padding of the scroll content follows this section's details inset value each
        // time its screen state changes.
        final String insetsId = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int bottomPadding = InsetsManager.INSTANCE.getInsetValue(insetsId, false, true, true, true);
                mScrollViewContent.setPadding(mScrollViewContent.getPaddingLeft(), mScrollViewContent.getPaddingTop(), mScrollViewContent.getPaddingRight(), bottomPadding);
            }
        });

        // The ViewModel is scoped to the activity, so every event page in it shares the selected
        // index, the scroll state and the drag type.
        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);
        mViewModel.getDragType().observe(getViewLifecycleOwner(), new Observer<VerticalDragLayout.DragType>() {
            @Override
            public void onChanged(VerticalDragLayout.DragType dragType) {
                // While the page is dragged (translation not zero), a cover page hides the corner
                // and a no-cover page shows it. At rest, a cover page shows it once scrollY
                // reaches header height minus corner minus navbar, with the navbar counted only
                // when its background is not transparent; for example 1040 − 40 − 150 = 850. A
                // no-cover page with a transparent navbar shows it from navbar height; otherwise
                // it is left unchanged.
                if (dragType.getTranslationY() != 0) {
                    if (!noCover) {
                        mContentCornerBackgroundView.hideBackground();
                    } else {
                        mContentCornerBackgroundView.displayBackground();
                    }
                } else {
                    if (!noCover) {
                        if(scrollView.getScrollY() >= imageContainerInitialHeight - cornerViewHeight - (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)){
                            mContentCornerBackgroundView.displayBackground();
                        } else {
                            mContentCornerBackgroundView.hideBackground();
                        }
                    } else {
                        if (NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                            if(scrollView.getScrollY() >= navbarHeight){
                                mContentCornerBackgroundView.displayBackground();
                            } else {
                                mContentCornerBackgroundView.hideBackground();
                            }
                        }
                    }
                }
            }
        });
        // Text selection in the web view follows the section setting.
        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the next onPageFinished request the photos again.
        imagesRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed together with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mWebView.onResume();

        // On resume, video state inside the page is reset through Utils.
        Utils.resetWebViewVideosState(mWebView);
    }

    /**
     * Fills the placeholders of the raw HTML template with section settings and returns the
     * result; [CONTENT] is left for onCreate to fill. Each margin is the section setting plus the
     * common padding converted to dp, written with a px suffix: a 16 dp padding and a left setting
     * of 10 give "26px".
     */
    protected String formatHtml() {
        int baseMargin = (int) UiUtils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.common_padding));
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false) + baseMargin;
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false) + baseMargin;
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false) + baseMargin;
        int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false) + baseMargin;

        // The viewport placeholder gets a fixed device-width, non-scalable viewport.
        String initFormatHtml = DataManager.instance().getStringFromResources(R.raw.event_description_html).replace("[VIEWPORT]",
                String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);

        // When set, the custom CSS goes into its own style block right after each closing style
        // tag of the template, so it comes after the template's rules.
        if (customCss != null) {
            initFormatHtml = initFormatHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        initFormatHtml = initFormatHtml.replaceAll(
                Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        initFormatHtml = initFormatHtml.replaceAll(
                Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        initFormatHtml = initFormatHtml.replaceAll(
                Pattern.quote("[MARGINTOP]"), marginTop + "px");
        initFormatHtml = initFormatHtml.replaceAll(
                Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        GBSettingsFont detailTextfont = Settings.getGbsettingsSectionDetailTextfont(mSectionId);

        String defaultAlignRTL = "right";
        String textAlign;
        String textFont;

        // RTL always right-aligns the text; otherwise the section's alignment setting is used.
        if (mIsRtl) {
            textFont = Utils.fontCss(detailTextfont, defaultAlignRTL);
        } else {
            textAlign = Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
            textFont = Utils.fontCss(detailTextfont, textAlign);
        }

        // The font-face rule points at the absolute URL of the section's text font.
        String urlString = String.format("%s\n", Utils.fontFaceCss(detailTextfont.getFontType(), DataManager.instance().getItemsAbsoluteUrl
                (detailTextfont.getUrlFont())));
        initFormatHtml = initFormatHtml.replace("[FONT-FACE]", urlString);
        initFormatHtml = initFormatHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textFont);
        initFormatHtml = initFormatHtml.replaceAll(Pattern.quote("[FONTSIZE]"), detailTextfont.getSize() + "px");

        // A transparent link color setting falls back to the subtitle font color.
        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // v6 fallback
        if (linkColor == Color.TRANSPARENT) {
            linkColor = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId).getColor();
        }

        initFormatHtml = initFormatHtml.replaceAll(
                Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        Boolean disableGlobalMarginsWithCssVariable = Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId);

        // Disabled global margins leave [GLOBAL_MARGIN] empty; otherwise it becomes "0
        // !important".
        if (disableGlobalMarginsWithCssVariable == true) {
            initFormatHtml = initFormatHtml.replaceAll(
                    Pattern.quote("[GLOBAL_MARGIN]"), "");
        } else {
            initFormatHtml = initFormatHtml.replaceAll(
                    Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");
        }

        String formatBlockquote;
        // The blockquote style follows the text direction.
        if (mIsRtl) {
            formatBlockquote = Utils.getRTLBlockquoteFormat();
        } else {
            formatBlockquote = Utils.getLTRBlockquoteFormat();
        }

        initFormatHtml = initFormatHtml.replace("[BLOCKQUOTE]", formatBlockquote);

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        initFormatHtml = initFormatHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        // The HTML5 video script placeholders are filled last, from the section settings.
        initFormatHtml = Utils.replaceHtml5VideosScript(mSectionId, initFormatHtml);

        return initFormatHtml;
    }

    /**
     * Picks the header image and removes or hides it in the HTML so it does not show twice. If the
     * event's first image has a valid URL, its URL and id are used and every img tag with that id
     * is removed. Otherwise the first img tag with a src becomes the header, and its id is taken
     * from the first img tag that has one, or "gbbanner" if none does.
     */
    private String getFirstImageAndReplaceInHTML(String html) {
        if (mEvent != null && !mEvent.getImages().isEmpty() && Utils.isStringValid(mEvent.getImages().get(0).getUrl())) {
            mHeaderImageUrl = mEvent.getImages().get(0).getUrl();
            mHeaderImageId = mEvent.getImages().get(0).getId();
            html = removeImageInHTMLWithID(html, mEvent.getImages().get(0).getId());
        } else {
            if (html.contains("<img")) {
                //src
                String pattern = "<img[^>]*src=['\"]([^'\"]+)['\"][^>]*>";
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(html);

                if (m.find()) {
                    mHeaderImageUrl = m.group(1);
                    // Every occurrence of the URL followed by a double quote gets display:none
                    // placed right after it, which hides the tag in the page.
                    html = html.replace(mHeaderImageUrl + "\"", mHeaderImageUrl + "\" style=\"display:none;\"");
                    GBLog.d(TAG, "src found = " + m.group(1));

                    // id
                    pattern = "<img[^>]*id=['\"]([^'\"]+)['\"][^>]*>";
                    r = Pattern.compile(pattern);
                    m = r.matcher(html);

                    if (m.find()) {
                        mHeaderImageId = m.group(1);
                        GBLog.d(TAG, "id found = " + m.group(1));
                    } else {
                        mHeaderImageId = "gbbanner";
                    }
                }
            }
        }
        return html;
    }

    private String removeImageInHTMLWithID(String html, String idImage) {
        // The id goes into the regex as it is and must sit in double quotes. Each match is removed
        // with a literal replace, which drops all identical tags at once.
        String pattern = "<img[^>]*id=\"" + idImage + "\"[^>]*>";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(html);

        while (m.find()) {
            html = html.replace(m.group(), "");
            GBLog.d(TAG, "id found = " + idImage);
        }

        return html;
    }

    @Override
    public void imageRetrieved(String id, String localPath) {
        GBLog.i(TAG, "Image retrieved " + localPath);

        if (mWebView != null) {
            String toload = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);",
                    id, "file://" + localPath, FADE_IN_TIME, -1, Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);
            GBLog.d(TAG, "Load image in Webview : " + toload);
            mWebView.loadUrl(toload);
        }

        // One second later the iframes are processed again.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mWebView, mSectionId);
            }
        }, 1000);
    }

    public void configurePremiumSticker() {
        // Centered under a cover; without a cover it uses right in RTL, or the section's
        // title-and-info alignment otherwise.
        mPremiumStickerView.setVisibility(View.VISIBLE);

        if (noCover) {
            mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));
        } else {
            mPremiumStickerView.setAlignment("center");
        }
    }

    private void addMap(RelativeLayout mapContainer) {
        // The map is a child fragment tagged with this instance's hash code, so each page's map
        // gets a different tag.
        EventDetailMapFragment mapFragment = EventDetailMapFragment.newInstance(mEvent);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(mapContainer.getId(), mapFragment, "map" + this.hashCode());
        fragmentTransaction.commit();
    }

    private LinearLayout createButtonLineContainer() {
        // Builds one row of action buttons: horizontal, weight sum 2, full width, with a 7 dp top
        // margin.
        GBLinearLayout buttonsLayout = new GBLinearLayout(getActivity());
        buttonsLayout.setIsRtl(mIsRtl);
        buttonsLayout.setWeightSum(2);
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = UiUtils.convertDpToPixel(7, getActivity());
        buttonsLayout.setLayoutParams(params);
        return buttonsLayout;
    }

    private LinearLayout checkAndManageFullLine(LinearLayout parentlayout, LinearLayout buttonsLayout) {
        // Once a row holds two or more buttons, it is attached to the parent and a fresh row is
        // returned; otherwise the same row is returned for more buttons. Example: a row with one
        // website button is kept, and with website and phone it is attached.
        if (buttonsLayout.getChildCount() > 1) {
            parentlayout.addView(buttonsLayout);
            buttonsLayout = createButtonLineContainer();
        }
        return buttonsLayout;
    }

    private View createButton(ButtonType buttonType) {
        // Builds one row button: level-2 action style, the icon and label for its type, and the
        // matching click listener, wrapped in a FrameLayout. TICKET falls to the default branch
        // and gets no style, text or listener.
        FrameLayout buttonContainer = new FrameLayout(getContext());

        Resources r = getResources();

        GBButtonIcon button = new GBButtonIcon(getActivity());
        button.setIsRtl(mIsRtl);
        button.getTextView().setMaxLines(1);
        button.getTextView().setEllipsize(TextUtils.TruncateAt.END);

        GBSettingsButton style = Settings.getGbsettingsSectionDetailActionbutton(mSectionId);
        String icon;
        View.OnClickListener onClickListener = null;

        resizeButton(button);

        GBButtonGlobalStyleHelper styleHelper;
        styleHelper = GBButtonGlobalStyleHelper.startHelperButton(button);
        int iconSize = r.getDimensionPixelSize(R.dimen.gbbutton_small_icon_h);

        switch (buttonType) {
            case WEBSITE:
                icon = "web";
                styleHelper.styleButtonWithLevelAndIcon(2, style, icon, iconSize);
                button.setText(Settings.getGbsettingsSectionDetailBrowsewebsite(mSectionId));
                onClickListener = websiteOnClickListener;
                break;
            case TEL:
                icon = "phone";
                styleHelper.styleButtonWithLevelAndIcon(2, style, icon, iconSize);
                button.setText(mEvent.getPhoneNumber());
                onClickListener = telOnClickListener;
                break;
            case TRAVEL:
                icon = "map";
                styleHelper.styleButtonWithLevelAndIcon(2, style, icon, iconSize);
                button.setText(Settings.getGbsettingsSectionsInfostrip(mSectionId));
                onClickListener = travelOnClickListener;
                break;
            case MAIL:
                icon = "email";
                styleHelper.styleButtonWithLevelAndIcon(2, style, icon, iconSize);
                button.setText(Settings.getGbsettingsSectionsSendMail(mSectionId));
                onClickListener = mailOnClickListener;
                break;
            default:
                break;
        }

        buttonContainer.addView(button);
        // Width 0 with weight 1 in a row of weight sum 2 gives each button half of the row.
        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        button.setOnClickListener(onClickListener);

        return buttonContainer;
    }

    private void resizeButton(GBButtonIcon button) {
        // Gives the button equal margins on all sides and a minimum height taken from the map
        // detail button dimension.
        Resources r = GBApplication.getAppResources();
        MarginLayoutParams marginParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = r.getDimensionPixelOffset(R.dimen.common_padding_details);
        marginParams.setMargins(margin, margin, margin, margin);

        button.setLayoutParams(marginParams);
        button.setMinimumHeight(r.getDimensionPixelSize(R.dimen.map_detail_button_h));
    }

    /**
     * The shop URL always claims the cover button as TICKET. Phone, route and mail then take the
     * cover slot in that order if it is still free, and otherwise go into the rows; the website
     * always goes into a row. Example: shop URL, event URL, phone and email with no coordinates
     * give the ticket cover, then a row with website and phone, then a row with mail.
     */
    private void addButtons(LinearLayout parentlayout) {
        LinearLayout buttonsLayout = createButtonLineContainer();

        String latitude = mEvent.getLatitude();
        String longitude = mEvent.getLongitude();

        //check other button in coverbutton
        boolean hasCoverButton = false;

        if (Utils.isStringValid(mEvent.getShopUrl())) {
            hasCoverButton = true;
            addCoverButton(ButtonType.TICKET);
        }

        if (Utils.isStringValid(mEvent.getEventUrl())) {
            View button = createButton(ButtonType.WEBSITE);
            buttonsLayout.addView(button);
        }

        buttonsLayout = checkAndManageFullLine(parentlayout, buttonsLayout);

        if (Utils.isStringValid(mEvent.getPhoneNumber())) {
            if (!hasCoverButton) {
                addCoverButton(ButtonType.TEL);
                hasCoverButton = true;
            } else {
                View button = createButton(ButtonType.TEL);
                buttonsLayout.addView(button);
            }
        }

        buttonsLayout = checkAndManageFullLine(parentlayout, buttonsLayout);

        // The route button is skipped when the section disables it, and also when the coordinates
        // fail the same non-empty, not-"0" check used for the map.
        if (Settings.getGbsettingsSectionDetailSeeRouteButtonDisabled(mSectionId)) {
        } else {
            if (latitude == null || longitude == null || latitude.length() <= 0
                    || longitude.length() <= 0 || latitude.equals("0") || longitude.equals("0")) {
            } else {
                if (!hasCoverButton) {
                    addCoverButton(ButtonType.TRAVEL);
                    hasCoverButton = true;
                } else {
                    View button = createButton(ButtonType.TRAVEL);
                    buttonsLayout.addView(button);
                }
            }
        }

        buttonsLayout = checkAndManageFullLine(parentlayout, buttonsLayout);

        if (Utils.isStringValid(mEvent.getEmail())) {
            View buttonMail = createButton(ButtonType.MAIL);


            if (!hasCoverButton) {
                addCoverButton(ButtonType.MAIL);
                hasCoverButton = true;
            } else {
                buttonsLayout.addView(buttonMail);
            }
        }

        // A partly filled last row is attached as well; an empty one is dropped.
        if (buttonsLayout.getChildCount() > 0) {
            parentlayout.addView(buttonsLayout);
        }
    }

    /**
     * Styles, labels and shows the cover button for one type. TICKET uses level 1 and the
     * buy-button style; phone, route and mail use level 2 and the action style. WEBSITE leaves the
     * cover button untouched.
     */
    private void addCoverButton(ButtonType buttonType) {
        GBButtonGlobalStyleHelper styleHelper;
        styleHelper = GBButtonGlobalStyleHelper.startHelperButton(coverButton);

        int iconSize = getResources().getDimensionPixelSize(R.dimen.event_detail_button_icon_h);
        String icon;

        switch (buttonType) {
            case WEBSITE:
                break;
            case TEL:
                icon = "phone";
                styleHelper.styleButtonWithLevelAndIcon(2,
                        Settings.getGbsettingsSectionDetailActionbutton(mSectionId), icon, iconSize);
                coverButton.setText(mEvent.getPhoneNumber());
                coverButton.setOnClickListener(telOnClickListener);
                coverButton.setVisibility(View.VISIBLE);
                break;
            case TRAVEL:
                icon = "map";
                styleHelper.styleButtonWithLevelAndIcon(2,
                        Settings.getGbsettingsSectionDetailActionbutton(mSectionId), icon, iconSize);
                coverButton.setText(Settings.getGbsettingsSectionsInfostrip(mSectionId));
                coverButton.setOnClickListener(travelOnClickListener);
                coverButton.setVisibility(View.VISIBLE);
                break;
            case TICKET:
                icon = "ticket";
                styleHelper.styleButtonWithLevelAndIcon(1,
                        Settings.getGbsettingsSectionDetailBuybutton(mSectionId), icon, iconSize);
                coverButton.setText(Settings.getGbsettingsSectionsInfosticketing(mSectionId));
                coverButton.setOnClickListener(ticketOnClickListener);
                coverButton.setVisibility(View.VISIBLE);
                break;
            case MAIL:
                icon = "email";
                styleHelper.styleButtonWithLevelAndIcon(2,
                        Settings.getGbsettingsSectionDetailActionbutton(mSectionId), icon, iconSize);
                coverButton.setText(Settings.getGbsettingsSectionsSendMail(mSectionId));
                coverButton.setOnClickListener(mailOnClickListener);
                coverButton.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    private View.OnClickListener telOnClickListener = new View.OnClickListener() {
        public void onClick(View arg) {
            // Opens the dialer with the event's phone number URL, without placing the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(mEvent.getPhoneNumberUrl()));
            startActivity(callIntent);
        }
    };

    private View.OnClickListener mailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a mail composer addressed to the event email, with an empty subject and body.
            IntentUtils.sendMail(getActivity(), "", "", mEvent.getEmail());
        }
    };

    private View.OnClickListener ticketOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The shop URL goes through the links manager, so internal links are handled in the
            // app.
            GBLinksManager.instance().processLink(getActivity(), mEvent.getShopUrl(), mSectionId, false);
        }
    };

    private View.OnClickListener travelOnClickListener = new View.OnClickListener() {
        public void onClick(View arg) {
            // Builds a maps directions URL with the destination set to "latitude,longitude", for
            // example 1.5,2.5, and opens it with ACTION_VIEW.
            String mapURL = "https://maps.google.com/maps?daddr=" + mEvent.getLatitude()
                    + "," + mEvent.getLongitude();

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapURL));
            startActivity(intent);
        }
    };

    private View.OnClickListener websiteOnClickListener = new View.OnClickListener() {
        public void onClick(View arg) {
            // The URL is checked again at click time; when it is invalid, nothing happens.
            if (Utils.isStringValid(mEvent.getEventUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getEventUrl()));
                startActivity(intent);
            }
        }
    };

    @Override
    public void onScroll(int l, int t) {
        // Scroll events can still arrive after the fragment is detached, and every step below
        // needs the activity.
        if (getActivity() == null) {
            return;
        }

        int toolbarYOffset;
        int toolbarScroll = l;

        // With a cover, both offsets are measured from the point where the header's bottom meets
        // the navbar. Example: header 1000, navbar 150, t = 900 gives 50, which is passed on; t =
        // 800 gives −50, so the activity receives 0, 0.
        if (!noCover) {
            toolbarYOffset = (int) (t - imageContainerInitialHeight + navbarHeight);
            toolbarScroll = (int) (l - imageContainerInitialHeight + navbarHeight);
        } else {
            toolbarYOffset = t;
        }

        // Only these three host activities receive the toolbar offsets; any other host gets no
        // call.
        if (getActivity() instanceof EventDetailActivity) {
            if (toolbarYOffset > 0.0f) {
                ((EventDetailActivity) getActivity()).onScroll(toolbarScroll, toolbarYOffset);
            } else {
                ((EventDetailActivity) getActivity()).onScroll(0.0f, 0.0f);
            }
        } else if (getActivity() instanceof BookmarkDetailActivity) {
            if (toolbarYOffset > 0.0f) {
                ((BookmarkDetailActivity) getActivity()).onScroll(toolbarScroll, toolbarYOffset);
            } else {
                ((BookmarkDetailActivity) getActivity()).onScroll(0.0f, 0.0f);
            }
        } else if (getActivity() instanceof SearchDetailActivity) {
            if (toolbarYOffset > 0.0f) {
                ((SearchDetailActivity) getActivity()).onScroll(toolbarScroll, toolbarYOffset);
            } else {
                ((SearchDetailActivity) getActivity()).onScroll(0.0f, 0.0f);
            }
        }

        // The scroll state is published to the shared ViewModel on every scroll.
        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));
        if (!noCover) {
            // Once t reaches header height minus corner height, minus the navbar height when the
            // navbar is opaque and hides, the header is hidden and the corner background is shown.
            // Below that the header shrinks by t, for example 1040 − 300 = 740.
            if (t >= imageContainerInitialHeight - cornerViewHeight - (NavbarUtils.isNavbarNotTransparentAndHasHideEffect(mSectionId) ? navbarHeight : 0)) {
                mImageHeaderContainer.setVisibility(View.INVISIBLE);
                mContentCornerBackgroundView.displayBackground();
            } else {
                mImageHeaderContainer.setVisibility(View.VISIBLE);
                mContentCornerBackgroundView.hideBackground();

                ViewGroup.LayoutParams imageParams = mImageHeaderContainer.getLayoutParams();
                imageParams.height = (int) (imageContainerInitialHeight - t);
                mImageHeaderContainer.setLayoutParams(imageParams);
            }

            // Both Y values include getScrollY(), which keeps the header fixed on screen while the
            // content scrolls; the corner is also shifted by the difference between getScrollY()
            // and t.
            mContentCornerBackgroundView.setY((NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight)
                    + imageContainerInitialHeight - cornerViewHeight - t + scrollView.getScrollY());

            mImageHeaderContainer.setY((NavbarUtils.isNavbarTransparentOrHasHideEffect(mSectionId) ? 0 : navbarHeight) + scrollView.getScrollY());
        } else {
            // With a transparent navbar, the corner appears only once t reaches the navbar height;
            // otherwise its visibility is left as set in onCreateView.
            if (NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                // when navbar is transparent, content corner must be displayed when reaching
                // the bottom of the navbar
                if(t >= navbarHeight){
                    mContentCornerBackgroundView.displayBackground();
                } else {
                    mContentCornerBackgroundView.hideBackground();
                }
            }
            mContentCornerBackgroundView.setY(navbarHeight - t + scrollView.getScrollY());
        }
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getWebViewTop() {
        // Adds the top of the web view, of its direct parent and of the scroll view; the scroll
        // offset is not included and is available from getScrollViewScrollY.
        return mWebView.getTop() + ((ViewGroup) mWebView.getParent()).getTop() + scrollView.getTop();
    }

    public int getScrollViewScrollY() {
        return scrollView.getScrollY();
    }

    public int getPaddingLeftOfWebView() {
        // Returns the web view's left layout margin, not its padding.
        return ((MarginLayoutParams) mWebView.getLayoutParams()).leftMargin;
    }

    public int getPaddingRightOfWebView() {
        // Returns the web view's right layout margin, not its padding.
        return ((MarginLayoutParams) mWebView.getLayoutParams()).rightMargin;
    }

}
