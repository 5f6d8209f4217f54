/*
 * Shows one event's detail page inside a detail pager. onCreate resolves the event from the
 * DataManager cache by the id in the arguments, fills a raw HTML template from section settings,
 * and builds the photo gallery JavaScript bridge. onCreateView fills the title, address, date,
 * ticket button, action buttons, map and premium views, then loads the HTML into a plugin web
 * view. When the page finishes, event photos are requested one by one, and each arrives in
 * imageRetrieved, which injects it with a fadeIn script call. Scroll positions are forwarded to
 * the host activity and to a shared DetailsViewModel, which also decides when the corner
 * background view is shown.
 */
package com.obvizo.v2.core.events.detail.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.obvizo.v2.core.maps.detail.activities.MapsDetailActivity;
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView;
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView;
import com.obvizo.v2.core.searchv4.activities.SearchDetailActivity;
import com.obvizo.v2.data.Settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Fragment used in the event Details
 */
public class EventDetailClassicFragment extends Fragment implements ObservableWebView.OnScrollChangedCallback, IDataManager.ImageListener {

    /**
     * Log tag for every GBLog call in this fragment.
     */
    static final String TAG = "EventDetailClassicFragment";
    /**
     * Fade duration passed as the third argument of the page's fadeIn script in imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;
	private String mSectionId;
    private GBEvent mEvent;
    private String mEventId;
    private String htmlContent;
	/**
	 * Read from the arguments; here it is only logged in onCreateView.
	 */
	private boolean mHasAdView;
    /**
     * Set in onCreate from the section setting. It forces right gravity on the header texts, right
     * text alignment in the HTML, the RTL blockquote format and the RTL layout of button rows.
     */
    private boolean mIsRtl = false;
    /**
     * Created on the first layout change after the page finishes and then kept, so later layout
     * changes check the selected index directly instead of registering another observer.
     */
    private Observer<Integer> mPageIndexObserver = null;

    /**
     * Only the event id travels in the bundle. The GBEvent is looked up again in the DataManager
     * cache on every call, so mEvent reflects whatever the cache holds at that moment. A null
     * bundle leaves all fields unchanged.
     */
    protected void recoverBundle(Bundle bundle) {

        if(bundle != null) {
            mHasAdView = bundle.getBoolean("hasAdView", false);
            mSectionId = bundle.getString("section_id");
            mEventId = bundle.getString("event_id");
            mEvent = (GBEvent) DataManager.instance().getItemFromCacheForDetails(mEventId);
        }
    }

    /**
     * Default constructor of {@link EventDetailClassicFragment}
     */
    public EventDetailClassicFragment(){
        // A public no-argument constructor lets the framework recreate the fragment. The arguments
        // are read again in onCreate, where they are available.
        super();
        recoverBundle(getArguments());
    }

    /**
     * Creates a new instance of the fragment
     * @param sectionId id of the section linked to the item
     * @param event event to display in this fragment
     * @param hasAdView true if the view must display an ad
     * @param eventIndex index of the event in the detail pager
     * @return Instanciate the fragment passing some extra's parameters
     */
    public static EventDetailClassicFragment newInstance(final String sectionId, final GBEvent event,  final boolean hasAdView, final int eventIndex) {
        // Use this factory rather than the constructor so that the section id, event id, ad flag
        // and pager index are in the arguments before onCreate runs. The event_index stored here
        // is later compared with the view model's selected index. For example, a fragment built
        // with index 2 pushes its scroll state only while the pager reports 2 as selected.
        final EventDetailClassicFragment f = new EventDetailClassicFragment();

        Bundle args = new Bundle();
        args.putBoolean("hasAdView", hasAdView);
        args.putString("section_id", sectionId);
        args.putString("event_id", event.getId());
        args.putInt("event_index", eventIndex);
        f.setArguments(args);
        return f;
    }

    /**
     * Plugin web view that renders the description HTML and receives the fadeIn calls for each
     * photo.
     */
    private PluginWebView mDescriptionWebview;
    /**
     * Layout inflated in onCreateView.
     */
    static final int ID = R.layout.event_detail_classic_fragment;
	private ObservableScrollView scrollView;
    private ContentCornerBackgroundView mContentCornerBackgroundView;
    private PremiumStickerView mPremiumStickerView;
    /**
     * The four margins are pixel values read in onCreateView. They inset the content card, pad the
     * scroll view and set the scroll threshold at which the corner background appears.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    /**
     * Collapsed navbar height, read in onCreate. It is added to the top padding and, when the
     * navbar background is transparent, to the corner background threshold.
     */
    private int navbarHeight;
    private DetailsViewModel mViewModel;

    /**
     * The four look settings are read in onCreate. They style the content card and decide whether
     * the corner background view is used at all.
     */
    private GBSettingsShape mShape;
    private GBSettingsBackground mBackground;
    private GBSettingsBorder mBorder;
    private GBSettingsShadow mShadow;

    /**
     * Kinds of action buttons that createButton can build. Each type selects an icon key, a label
     * and a click listener.
     */
    private enum ButtonType {
        TEL,
        MAIL,
        TRAVEL,
        TICKET,
        WEBSITE
    }

    /**
     * Bound to the thread that constructs the fragment. imageRetrieved uses it to rerun iframe
     * handling one second after each image arrives.
     */
    private Handler mHandler = new Handler();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here because they are set by newInstance before the fragment is
        // attached.
        recoverBundle(getArguments());
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);
        mBorder = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mShadow = Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId);
        // The event text is inserted into HTML, where a raw newline does not break a line, so each
        // newline becomes a br tag. A missing event yields an empty body.
        final String eventContent = mEvent != null ? mEvent.getContent().replace("\n", "<br />") : "";
        // formatHtml returns the styled template with a [CONTENT] placeholder. The event body is
        // placed there, iframes are wrapped, and YouTube iframes are then adjusted using the
        // section settings.
        htmlContent = Utils.encapsulateIframes(formatHtml().replace("[CONTENT]", eventContent));
		htmlContent = Utils.handleYoutubeIframe(htmlContent, mSectionId);
		//collect the event images for the photo gallery
        final LinkedHashMap<String, GBPhotoGalleryContent> galleryItems = new LinkedHashMap<String, GBPhotoGalleryContent>();

        // The gallery is keyed by image id and keeps event order because it is a LinkedHashMap.
        // Null entries are skipped. A repeated id replaces the earlier URLs but keeps the first
        // position.
        if (mEvent != null && mEvent.getImages() != null
                && mEvent.getImages().size() != 0){
            for(int i = 0; i <  mEvent.getImages().size(); i++) {
                if(mEvent.getImages().get(i) != null){
                    galleryItems.put(mEvent.getImages().get(i).getId(), new GBPhotoGalleryContent(mEvent.getImages().get(i).getUrl(), mEvent.getImages().get(i).getLargeUrl()));
                }
            }
        }
        // Every src attribute that points at an event image URL is emptied so the web view does
        // not fetch those images itself. They are filled in later with local files through fadeIn.
        // Pattern.quote is needed because URLs contain regex characters, so a URL with a query
        // string such as a.jpg?w=1 still matches literally.
        if (mEvent != null) {
            final List<GBItemPhoto> images = mEvent.getImages();
            if (images != null) {
                for (final GBItemPhoto image : images) {
                    if (Utils.isStringValid(image.getUrl())) {
                        htmlContent = htmlContent.replaceAll(Pattern.quote("src=\"" + image.getUrl() + "\""), "src=\"\"");
                    }
                }
            }
            // The per-image shape CSS from the detail shape setting is inserted before every
            // closing style tag, because replaceAll rewrites each occurrence.
            htmlContent = htmlContent.replaceAll("</style>", Utils.generateDetailImagesShapeCss(images, mShape) + "\n </style>");
        }

        // The bridge receives the gallery map built above and the section's click-photo-disabled
        // flag. It is registered under the GalleryPicture name in onCreateView.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), galleryItems, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned root
        // itself.
        View rootView = inflater.inflate(ID, container, false);

        // The same margin settings are read with the flag set to true here and set to false in
        // formatHtml, where they feed the HTML's CSS.
        marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        mContentCornerBackgroundView = rootView.findViewById(R.id.content_corner_view);

        scrollView = rootView.findViewById(R.id.event_scrollview);
        // The scroll view reports its scroll changes to onScroll through this callback.
        scrollView.setDisallowChildFocus();
        scrollView.addOnScrollChangedCallback(EventDetailClassicFragment.this);
        scrollView.setClipToPadding(false);

        Resources resources = getResources();

        GBLog.d(TAG, "!!! onCreateView mHasAdView = " + mHasAdView);

        // The top padding clears the collapsed navbar plus the top margin. For example, a navbar
        // of 56 and a margin of 16 give 72 px. Because clipping to padding is off, content still
        // draws under that padding as it scrolls.
        scrollView.setPadding(0, (navbarHeight + (marginTop)), 0, marginBottom);
        scrollView.setClipToPadding(false);

        GBBackgroundViewV2 contentBackground = rootView.findViewById(R.id.event_content_background);
        // Shape, shadow, background and border all come from the section detail settings read in
        // onCreate. The border size is converted from dp to pixels.
        contentBackground.setShouldSoftClipOnChild(true);
        contentBackground.setShouldDrawOnChild(true);

        contentBackground.setSettingsShape(mShape);
        contentBackground.setSettingsShadow(mShadow,mShape);
        contentBackground.setSettingsBackground(mBackground);
        contentBackground.setBorderColor(mBorder.getColor());
        contentBackground.setBorderSize(UiUtils.convertDpToPixel(mBorder.getSize()));
        // The last two flags become true as soon as either side margin is positive. For example,
        // marginLeft 0 and marginRight 12 give true, true, true, true, while zero margins on both
        // sides give true, true, false, false.
        contentBackground.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, (marginLeft > 0 || marginRight > 0), (marginLeft > 0 || marginRight > 0)));

        // The side margins inset the card from the screen edges. Top and bottom spacing comes from
        // the scroll view padding instead.
        final ViewGroup.MarginLayoutParams backgroundLayoutParams = (ViewGroup.MarginLayoutParams)contentBackground.getLayoutParams();
        backgroundLayoutParams.setMargins(marginLeft, 0, marginRight, 0);
        contentBackground.setLayoutParams(backgroundLayoutParams);

        //Title
        final GBTextView title = rootView.findViewById(R.id.event_title);
        title.setText(mEvent.getTitle());
        title.setGBSettingsFont(Settings.getGbsettingsSectionDetailTitlefont(mSectionId));
        final GBSettingsFont helperSubtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        // The date is drawn with the subtitle font but in the date font's color, which is also
        // used to tint the clock icon.
        final int dateColor = Settings.getGbsettingsSectionDetailDatefont(mSectionId).getColor();

        //Address
        final GBLinearLayout addressLayout = rootView.findViewById(R.id.event_detail_classic_fragment_address_container);
        addressLayout.setIsRtl(mIsRtl);
        final GBTextView address = rootView.findViewById(R.id.event_address);
        final ImageView addressIcon = rootView.findViewById(R.id.event_address_icon);

        // The address row appears only when the event has a valid address. Otherwise it keeps the
        // visibility set in the layout.
        if(Utils.isStringValid(mEvent.getAddress())){
            addressLayout.setVisibility(View.VISIBLE);
        }

        address.setText(mEvent.getAddress());
        address.setGBSettingsFont(helperSubtitleFont);

        // The location icon is fetched as a bitmap from the settings icons and tinted with the
        // subtitle font color so it matches the address text.
        GBIcon gbIcon = new GBIcon();
        gbIcon.setIconKey("location");
        gbIcon.setColor(helperSubtitleFont.getColor());

        Bitmap iconBitmap = DataManager.instance().getSettingsIcon(gbIcon);
        addressIcon.setImageBitmap(iconBitmap);

        //Date
        final GBLinearLayout subtitleLayout = rootView.findViewById(R.id.event_detail_classic_fragment_subtitle_container);
        subtitleLayout.setIsRtl(mIsRtl);
        final GBTextView date = rootView.findViewById(R.id.event_subtitle);
        final ImageView dateIcon = rootView.findViewById(R.id.event_subtitle_icon);

        if(Utils.isStringValid(mEvent.getDates())){
            subtitleLayout.setVisibility(View.VISIBLE);
        }

        date.setGBSettingsFont(helperSubtitleFont);
        date.setTextColor(dateColor);
        date.setText(mEvent.getDates());

        gbIcon = new GBIcon();
        gbIcon.setIconKey("clock");
        gbIcon.setColor(dateColor);
        iconBitmap = DataManager.instance().getSettingsIcon(gbIcon);
        dateIcon.setImageBitmap(iconBitmap);

        // Buy Button
        if(Utils.isStringValid(mEvent.getShopUrl())){

            GBButtonIcon buyButton = rootView.findViewById(R.id.event_buybutton);
            buyButton.setIsRtl(mIsRtl);

            final int levelStyle =1;

            GBButtonGlobalStyleHelper.startHelperButton(buyButton)
                    .styleButtonWithLevelAndIcon(levelStyle, Settings.getGbsettingsSectionDetailBuybutton(mSectionId),
                            "ticket", resources.getDimensionPixelSize(R.dimen.event_detail_button_icon_h));

            buyButton.setText(Settings.getGbsettingsSectionsInfosticketing(mSectionId));
            buyButton.setOnClickListener(ticketOnClickListener);
        }

        //Description
        mDescriptionWebview = rootView.findViewById(R.id.event_description_text);
        final PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);

        // The plugin settings carry the section id and the params, which allow access to all
        // plugin methods.
        final PluginWebView.PluginSettings pluginSettings = new PluginWebView.PluginSettings(mSectionId,-1,params);
        mDescriptionWebview.init(pluginSettings);

        if(mEvent != null) {
            // The event URL is given to the plugin web view as its href.
            mDescriptionWebview.setGbHref(mEvent.getUrl());
        }

        //When coming from a deeplink the plugin needs to handle certain parameters (like plugin params and callback) to set up the initial
        //state of the webview. Only available on the description webview
        if (getActivity().getIntent().getExtras() != null) {
            // A link scheme passed in the activity intent's extras supplies full page parameters.
            // They are set before the HTML loads so the plugin can use them for its initial state.
            final  GBLinkScheme scheme = (GBLinkScheme) getActivity().getIntent().getExtras().get("EXTRA_LINK_SCHEME");

            if (scheme != null && !scheme.getqFullparams().isEmpty()) {
                mDescriptionWebview.setPageParams(scheme.getqFullparams());
            }
        }

        // All web view setup and the page load happen only when the event has content. Without
        // content, onPageFinished never runs, so photos are never requested and no page-index
        // observer is registered.
        if(Utils.isStringValid(mEvent.getContent())){
            mDescriptionWebview.setBackgroundColor( Color.parseColor("#01FFFFFF") );
            mDescriptionWebview.setVisibility(View.VISIBLE);
            mDescriptionWebview.getSettings().setJavaScriptEnabled(true);

            // Each interface registered here must also appear in getJavascriptInterfaceNames
            // below.
            mDescriptionWebview.addJavascriptInterface(new HTML5VideoInterface(this.getActivity(), mSectionId), "VideoHTML5");

            // The page reports a y offset for an anchor, and the outer scroll view, not the web
            // view, scrolls smoothly to it.
            mDescriptionWebview.addJavascriptInterface(new AnchorsJavascriptInterface(y -> scrollView.smoothScrollTo(0, y)), "AnchorsInterface");

            // The screen width is passed to getItemPhoto as the requested width for every photo.
            final int screenw = UiUtils.getScreenWidth(GBApplication.getAppContext()) ;

            // Compatibility mode lets some HTTP subresources load within the HTTPS-based page.
            mDescriptionWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            mDescriptionWebview.setWebViewClient(new CustomWebViewClient(){

                @Override
                public void onPageFinished(WebView view, String url){
                    final List<GBItemPhoto> images = mEvent.getImages();
                    Utils.handleDetailIframes(mDescriptionWebview,mSectionId);
                    mDescriptionWebview.handleAnchors();

                    // imagesRequested stops a second page-finished callback from requesting the
                    // same photos again.
                    if(images != null && !imagesRequested){

                        for(final GBItemPhoto photo : images){
                            final String imageUrl = photo.getUrl();
                            final String imageId = photo.getId();

                            // The id is required because it comes back in imageRetrieved and
                            // targets the element in fadeIn. The URL is required to download the
                            // photo.
                            if(!Utils.areStringValid(new String[]{imageUrl, imageId})){
                                continue;
                            }
                            //Remove the image url from html content
                            htmlContent = htmlContent.replaceAll(Pattern.quote(photo.getUrl()), "");
                            // This fragment is the listener, so each download ends in
                            // imageRetrieved with the photo id and a local path.
                            DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), EventDetailClassicFragment.this, screenw, Process.THREAD_PRIORITY_BACKGROUND);
                        }
                        imagesRequested = true;
                    }

                    // On each layout change of the scroll view, this fragment publishes its scroll
                    // state only if it is the selected pager page. The first change registers an
                    // observer that publishes on later selection changes. Later changes publish
                    // immediately if the current selected index equals event_index. For example,
                    // with index 3 selected, only the fragment whose event_index is 3 writes to
                    // the view model.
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
                            }else if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("event_index"))) {
                                mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));
                            }
                        }
                    });

                    // The fragment is passed to the plugin web view's page-finish hook.
                    mDescriptionWebview.onPageFinish(EventDetailClassicFragment.this);

                    super.onPageFinished(view, url);

                }

                @Override
                protected String[] getJavascriptInterfaceNames() {
                    return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "GalleryPicture", "VideoHTML5", "AnchorsInterface"};
                }

                // Links are tried in this order: internal app links through GBLinksManager, then
                // YouTube ids, then Vimeo ids, then the plugin web view's own interpretation.
                // Returning true keeps the web view from navigating by itself. An empty or null
                // URL also returns true, and any exception is logged and treated as handled.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    if (url != null && url.length() > 0) {


                        GBLog.d(TAG, "override url: " + url);

                        try {
                            boolean internalLink = GBLinksManager.instance().processInternalLink(
                                    url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId)
                            );

                            if (internalLink) {
                                return true;
                            }

                            String youtubeVideoId = Utils.getYoutubeIdFromUrl(url);
                            String vimeoId = Utils.getVimeoParams(url);

                            if (youtubeVideoId != null) {
                                GBLinksManager.openYoutubePlayer(requireActivity(), youtubeVideoId, url);

                                return true;
                            } else if (vimeoId != null) {
                                GBLinksManager.openVimeoPlayer(requireActivity(), vimeoId, url);

                                return true;
                            }

                            return mDescriptionWebview.interpretUrl(url);

                        } catch (Exception e) {
                            GBLog.w(TAG, e.getMessage());

                            return true;
                        }

                    }
                    return true;
                }
            });

            // A missing base URL setting, or one that is only a slash after trimming, falls back
            // to the app base URL. The base URL is what relative links and resources in the HTML
            // resolve against.
            String baseUrl = Settings.getGbsettingsWebviewbaseurl();

            if(!Utils.isStringValid(baseUrl) || baseUrl.trim().contentEquals("/")){
                baseUrl = GBLinksManager.getAppBaseURL();
            }

            mDescriptionWebview.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", null);


            // DOM storage and file access are turned on here. File URLs are the form in which
            // imageRetrieved passes downloaded photos to fadeIn.
            @SuppressLint("SetJavaScriptEnabled")
            WebSettings settings = mDescriptionWebview.getSettings();
            settings.setJavaScriptEnabled(true);

            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);

            // This exposes the gallery bridge built in onCreate to page scripts under the
            // GalleryPicture name.
            mDescriptionWebview.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");


        }

        // View Buttons
        final LinearLayout buttons_container = rootView.findViewById(R.id.maps_buttons_container);

        // Fills the container with rows of up to two action buttons, depending on which event
        // fields are present.
        addButtons(buttons_container);

        //Map
        final String latitude = mEvent.getLatitude();
        final String longitude = mEvent.getLongitude();

        if (latitude != null && longitude != null) {
            if (latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0") && !longitude.equals("0")) {
                final RelativeLayout mapContainer = rootView.findViewById(R.id.map_container);
                mapContainer.setVisibility(View.VISIBLE);

                final DisplayMetrics display = resources.getDisplayMetrics();
                // The map is a square as wide as the screen minus the side margins. For example,
                // 1080 − 32 − 32 gives 1016 px on each side.
                final int height = display.widthPixels - marginLeft - marginRight;

                final LinearLayout.LayoutParams square = new LinearLayout.LayoutParams(height, height);
                mapContainer.setLayoutParams(square);
                addMap(mapContainer);
            }
        }

        if(mIsRtl){
            title.setGravity(Gravity.RIGHT);
            address.setGravity(Gravity.RIGHT);
            date.setGravity(Gravity.RIGHT);
        }

        // Subscription content shows a premium sticker. If the event is not the full version, an
        // overlay is also shown, with extra top padding equal to the collapsed navbar height so
        // its content starts below the navbar.
        if(mEvent != null && mEvent.isAvailableForSubscription()) {
            mPremiumStickerView = rootView.findViewById(R.id.event_premium_sticker);
            configurePremiumSticker();

            if(!mEvent.isFullVersion()) {
                final RestrictedObstrusiveView obstrusiveView = rootView.findViewById(R.id.event_obstrusive_view);
                obstrusiveView.initUI(mSectionId);
                obstrusiveView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsRestrictedContentObstrusiveBackgroundColor(), 1));

                obstrusiveView.setPadding(obstrusiveView.getPaddingLeft(),
                        obstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                        obstrusiveView.getPaddingRight(),
                        obstrusiveView.getPaddingBottom()
                );

                obstrusiveView.setVisibility(View.VISIBLE);
            }
        }

        // The corner background is used only for non-sharp shapes whose background is a
        // non-transparent color at full opacity. With an opaque navbar it is placed right under
        // the navbar and shown at once when there is no top margin, because the card then touches
        // the navbar from the start.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1) {
            mContentCornerBackgroundView.initUI(mSectionId, marginLeft, marginRight, true);

            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.setY(navbarHeight);
                if (marginTop == 0) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }
        }

        // Screen insets are tracked under the section id plus "details". On every screen state
        // change, the bottom inset becomes the content card's bottom padding.
        final String insetsId = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                final int bottomInset = InsetsManager.INSTANCE.getInsetValue(insetsId, false, true, true, true);
                contentBackground.setPadding(contentBackground.getPaddingLeft(), contentBackground.getPaddingTop(), contentBackground.getPaddingRight(), bottomInset);
            }
        });

        // The view model is scoped to the activity, so every pager page and the host share it. It
        // must be assigned before the page-finished and scroll callbacks that read it.
        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);

        // While the drag layout is translated, the corner background is hidden. At rest it follows
        // the same threshold as onScroll. For example, a top margin of 16 and a transparent 56 px
        // navbar show it from scrollY 72.
        mViewModel.getDragType().observe(getViewLifecycleOwner(), new Observer<VerticalDragLayout.DragType>() {
            @Override
            public void onChanged(VerticalDragLayout.DragType dragType) {
                if(dragType.getTranslationY() != 0){
                    mContentCornerBackgroundView.hideBackground();
                }else if(scrollView.getScrollY() >= marginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
                    mContentCornerBackgroundView.displayBackground();
                }else{
                    mContentCornerBackgroundView.hideBackground();
                }
            }
        });

        // Text selection in the description follows the section setting.
        Utils.allowTextSelection(mDescriptionWebview,Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));
    

        return rootView;

    }


    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused with the fragment so page timers and media stop while it is
        // hidden.
        mDescriptionWebview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDescriptionWebview.onResume();
        // After resuming, the video state in the page is reset through Utils.
        Utils.resetWebViewVideosState(mDescriptionWebview);
    }

    /**
     * Builds the page from the raw template by replacing bracketed placeholders with section
     * settings. Each CSS margin is the common padding converted to dp plus the section margin read
     * with the false flag, written in px. For example, a 16 px padding at density 2 gives 8, and 8
     * plus a margin of 10 gives 18px. getResources requires the fragment to be attached, which
     * holds in onCreate.
     */
    private String formatHtml() {

        final int globalMarginBottom = (int) UiUtils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.common_padding)) + Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        final int globalMarginLeft = (int) UiUtils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.common_padding)) + Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        final int globalMarginRight = (int) UiUtils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.common_padding)) + Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
        final int globalMarginTop = (int) UiUtils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.common_padding)) + Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

        final String screenWidth = "device-width";
        // The viewport is fixed to the device width, with zoom locked at scale 1.
        final String constrainedWidth = "user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1";
        final String viewport = String.format("width=%s ", screenWidth) + constrainedWidth;

        String html = DataManager.instance()
                .getStringFromResources(R.raw.event_description_html).replace("[VIEWPORT]", viewport);

        final String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        // The custom CSS goes in its own style block right after every closing style tag, so its
        // rules come after the template's and win ties.
        if (customCss != null) {
            html = html.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        html = html.replaceAll(Pattern.quote("[MARGINLEFT]"), globalMarginLeft + "px");
        html = html.replaceAll(Pattern.quote("[MARGINRIGHT]"), globalMarginRight + "px");
        html = html.replaceAll(Pattern.quote("[MARGINTOP]"), globalMarginTop + "px");
        html = html.replaceAll(Pattern.quote("[MARGINBOTTOM]"), globalMarginBottom + "px");

        final GBSettingsFont helperTextFont = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        final String textAlign = Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // In RTL sections the text is right-aligned whatever the configured alignment.
        final String textFont = Utils.fontCss(helperTextFont, mIsRtl ? "right" : textAlign);
        html = html.replace("[FONT-FACE]", String.format("%s\n", Utils.fontFaceCss(helperTextFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(helperTextFont.getUrlFont()))));
        html = html.replaceAll(Pattern.quote("[TEXTFONT]"), textFont);
        html = html.replaceAll(Pattern.quote("[FONTSIZE]"), helperTextFont.getSize() + "px");

        final int detailLinkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A transparent link color means "not set", so links fall back to the subtitle font color.
        int linkColor = detailLinkColor != Color.TRANSPARENT ? detailLinkColor : Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId).getColor();

        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        // When global margins are disabled the placeholder becomes empty. Otherwise it becomes 0
        // !important.
        if(Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)){
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "");
        }else {
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");
        }

        final String blockquoteFormat = mIsRtl ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat();
        html = html.replace("[BLOCKQUOTE]", blockquoteFormat);

        final int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        html = html.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
        // Finally, the HTML5 video script placeholder is handled by Utils for this section.
        html = Utils.replaceHtml5VideosScript(mSectionId, html);

        return html;
    }

    /**
     * Expects mPremiumStickerView to be set already; onCreateView finds it just before calling
     * this. The sticker is aligned right in RTL, otherwise by the title-and-infos alignment
     * setting.
     */
    public void configurePremiumSticker() {
        mPremiumStickerView.setVisibility(View.VISIBLE);
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);
        mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));
    }

    /**
     * The map is a child fragment, so it follows this fragment's lifecycle. Its tag includes the
     * hash code to stay distinct per instance. Committing with state loss allowed avoids an
     * exception if the state is already saved.
     */
    private void addMap(final RelativeLayout mapContainer) {
        final EventDetailMapFragment map = EventDetailMapFragment.newInstance(mEvent);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(mapContainer.getId(), map, "map" + hashCode());
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * Each row has a weight sum of 2. createButton gives every button a weight of 1 and zero
     * width, so two buttons split the row evenly and a lone button takes half.
     */
    private LinearLayout createButtonLineContainer() {
        LinearLayout lineContainer;

        lineContainer = new GBLinearLayout(getActivity());
        ((GBLinearLayout) lineContainer).setIsRtl(mIsRtl);
        lineContainer.setWeightSum(2);
        lineContainer.setOrientation(LinearLayout.HORIZONTAL);

        lineContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return lineContainer;
    }

    /**
     * Once a row holds two buttons, it is attached to the container and a fresh row is returned.
     * Otherwise the same row is returned, so it keeps filling.
     */
    private LinearLayout checkAndManageFullLine(final LinearLayout container, LinearLayout line) {
        if(line.getChildCount() > 1) {
            container.addView(line);
            line = createButtonLineContainer();
        }
        return line;
    }

    /**
     * Every button is wrapped in a FrameLayout that carries the row weight, while the button
     * inside gets 8 dp margins from resizeButton. Labels are limited to one line and ellipsized at
     * the end.
     */
    private View createButton(final ButtonType type){

        final FrameLayout buttonContainer = new FrameLayout(getContext());
        View.OnClickListener onClick = null;

        Resources resources = this.getResources();


        final GBButtonIcon genericButton = new GBButtonIcon(getActivity());
        genericButton.setIsRtl(mIsRtl);
        genericButton.getTextView().setMaxLines(1);
        genericButton.getTextView().setEllipsize(TextUtils.TruncateAt.END);

        final GBSettingsButton style = Settings.getGbsettingsSectionDetailActionbutton(mSectionId);
        resizeButton(genericButton);
        final int iconSize = resources.getDimensionPixelSize(R.dimen.gbbutton_small_icon_h);



        GBButtonGlobalStyleHelper gbButtonStyleHelper = GBButtonGlobalStyleHelper.startHelperButton(genericButton);
        switch (type) {

            case TEL:
                gbButtonStyleHelper.styleButtonWithLevelAndIcon(2, style, "phone", iconSize);
                genericButton.setText(mEvent.getPhoneNumber());
                onClick =  telOnClickListener;
                break;
            case MAIL:
                gbButtonStyleHelper.styleButtonWithLevelAndIcon(2, style, "email", iconSize);
                genericButton.setText(Settings.getGbsettingsSectionsSendMail(mSectionId));
                onClick = mailOnClickListener;
                break;
            case TRAVEL:
                gbButtonStyleHelper.styleButtonWithLevelAndIcon(2, style, "map", iconSize);
                genericButton.setText(Settings.getGbsettingsSectionsInfostrip(mSectionId));
                onClick = travelOnClickListener;
                break;
            case TICKET:
                break;
            case WEBSITE:
                gbButtonStyleHelper.styleButtonWithLevelAndIcon(2, style, "web", iconSize);
                genericButton.setText(Settings.getGbsettingsSectionDetailBrowsewebsite(mSectionId));
                onClick = websiteOnClickListener;
                break;
        }

        buttonContainer.addView(genericButton);

        buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        genericButton.setOnClickListener(onClick);

        return buttonContainer;
    }

    /**
     * The button fills its wrapper's width, with 8 dp on every side and the map detail button
     * height as its minimum height.
     */
    private void resizeButton(final GBButtonIcon genericButton) {
        Resources res = GBApplication.getAppResources();
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        final int margin = UiUtils.convertDpToPixel(8);
        buttonLp.setMargins(margin, margin, margin, margin);
        genericButton.setLayoutParams(buttonLp);
        genericButton.setMinimumHeight(res.getDimensionPixelSize(R.dimen.map_detail_button_h));
    }

    /**
     * Buttons are added in this order: website, phone, route, mail. A row is flushed after each of
     * the first three, and the last row is added only if it has any button. For example, with all
     * four present, website and phone form row one, and route and mail form row two. With only
     * phone and mail, both share a single row.
     */
    private void addButtons(final LinearLayout container) {
        // Null coordinates become empty strings so the route check treats them as absent.
        final String latitude = Objects.toString(mEvent.getLatitude(), "");
        final String longitude = Objects.toString(mEvent.getLongitude(), "");

        LinearLayout lineContainer = createButtonLineContainer();

        if (Utils.isStringValid(mEvent.getEventUrl())) {
            lineContainer.addView(createButton(ButtonType.WEBSITE));
        }

        lineContainer = checkAndManageFullLine(container, lineContainer);

        if (Utils.isStringValid(mEvent.getPhoneNumber())) {
            lineContainer.addView(createButton(ButtonType.TEL));
        }

        lineContainer = checkAndManageFullLine(container, lineContainer);

        // The route button needs the section not to disable it, plus the same coordinate test used
        // for the map.
        if (!Settings.getGbsettingsSectionDetailSeeRouteButtonDisabled(mSectionId)){
            if (latitude.length() > 0 && longitude.length() > 0 && !latitude.equals("0") && !longitude.equals("0")) {
                lineContainer.addView(createButton(ButtonType.TRAVEL));
            }
        }

        lineContainer = checkAndManageFullLine(container, lineContainer);

        if (Utils.isStringValid(mEvent.getEmail())) {
            lineContainer.addView(createButton(ButtonType.MAIL));
        }

        if (lineContainer.getChildCount() > 0) {
            container.addView(lineContainer);
        }
    }

    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    /**
     * Forwards the scroll to the host activity if it is one of the four detail activity types. It
     * then publishes the scroll state and shows the corner background once t reaches the top
     * margin, plus the navbar height when the navbar background is transparent. For example, a top
     * margin of 16 with an opaque navbar shows it from t 16.
     */
    @Override
    public void onScroll(int l, int t) {
        if (getActivity() instanceof MapsDetailActivity) {
            ((MapsDetailActivity) getActivity()).onScroll(l, t);
        }

        if (getActivity() instanceof BookmarkDetailActivity) {
            ((BookmarkDetailActivity) getActivity()).onScroll(l, t);
        }

        if (getActivity() instanceof EventDetailActivity) {
            ((EventDetailActivity) getActivity()).onScroll(l, t);
        }

        if (getActivity() instanceof SearchDetailActivity) {
            ((SearchDetailActivity) getActivity()).onScroll(l, t);
        }

        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(scrollView));

        if(t >= marginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
            mContentCornerBackgroundView.displayBackground();
        }else{
            mContentCornerBackgroundView.hideBackground();
        }
    }

    private boolean imagesRequested;

    /**
     * Turns the downloaded photo's local path into a file URL and calls the page's fadeIn with the
     * photo id, that URL, the fade time, a fixed −1, and 1 or 0 depending on whether the slideshow
     * is disabled. Locale.US keeps the numbers formatted with ASCII digits. Iframe handling runs
     * again one second later.
     */
    @Override
    public void imageRetrieved(String id, String path) {
        GBLog.i(TAG, "Image retrieved " + path);
        if (mDescriptionWebview != null) {
            //Add file:// prefix to the local image path
            path = "file://" + path;
            String javascript = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);", id, path, FADE_IN_TIME, -1, Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);
            GBLog.d(TAG, "Load image in Webview : " + javascript);
            mDescriptionWebview.loadUrl(javascript);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mDescriptionWebview,mSectionId);
            }
        },1000);

    }

    public String getSectionId(){
        return this.mSectionId;
    }

    /**
     * Adds the tops of the web view, its direct parent and the scroll view. It does not subtract
     * the scroll offset, which callers get from getScrollViewScrollY.
     */
    public int getWebViewTop() {
        return this.mDescriptionWebview.getTop() + ((ViewGroup) mDescriptionWebview.getParent()).getTop() + scrollView.getTop();
    }

    public int getScrollViewScrollY(){
        return scrollView.getScrollY();
    }

    /**
     * Returns the web view's left layout margin.
     */
    public int getPaddingLeftOfWebView() {
        return ((ViewGroup.MarginLayoutParams) mDescriptionWebview.getLayoutParams()).leftMargin;
    }

    /**
     * Returns the web view's right layout margin.
     */
    public int getPaddingRightOfWebView() {
        return ((ViewGroup.MarginLayoutParams) mDescriptionWebview.getLayoutParams()).rightMargin;
    }

    public void onAdNotRetrieved() {

    }

    public void onAdRetrieved() {
    }

    /**
     * ACTION_DIAL opens the dialer with the event's phone URL filled in, without placing the call.
     */
    private View.OnClickListener telOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(mEvent.getPhoneNumberUrl()));
            startActivity(intent);
        }
    };

    /**
     * Hands the event email to IntentUtils.sendMail, with empty strings for the two preceding
     * arguments.
     */
    private View.OnClickListener mailOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IntentUtils.sendMail(getActivity(),"", "", mEvent.getEmail());
        }
    };

    /**
     * The shop URL goes through GBLinksManager with this section id, not through a plain view
     * intent as in the website button.
     */
    private View.OnClickListener ticketOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GBLinksManager.instance().processLink(getActivity(), mEvent.getShopUrl(), mSectionId, false);
        }
    };

    /**
     * The raw latitude and longitude strings are joined with a comma into a directions query. For
     * example, 48.85 and 2.35 become daddr=48.85,2.35.
     */
    private View.OnClickListener travelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final String destination = "https://maps.google.com/maps?daddr=" + mEvent.getLatitude() + "," + mEvent.getLongitude();
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destination));
            startActivity(intent);
        }
    };

    /**
     * The event URL is checked again at click time before a view intent is started.
     */
    private View.OnClickListener websiteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(Utils.isStringValid(mEvent.getEventUrl())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mEvent.getEventUrl()));
                startActivity(intent);
            }
        }
    };

}
