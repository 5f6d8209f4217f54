/*
 * Shows one video's detail as a locally built HTML page in a WebView inside a scroll view, framed
 * by a styled background card, with an optional premium sticker and paywall overlay. onCreate
 * reads the video from the data cache and the section settings, and formatHtml fills an HTML
 * template with fonts, colors, padding and the video content; loadWV then loads that string. After
 * the page finishes loading, images are fetched through DataManager and pushed into the page one
 * at a time by imageRetrieved's JavaScript fadeIn call, and font size and sticker height are
 * pushed in the same way. Page JavaScript calls back through named interfaces, notably openVideo,
 * which picks a player or browser. Scroll events go to the host activity and a shared
 * DetailsViewModel, and show or hide the corner background view.
 */
package com.obvizo.v2.core.videos.detail.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.bookmarks.activities.BookmarkDetailActivity;
import com.obvizo.v2.core.common.activities.DailymotionVideoPlayerActivity;
import com.obvizo.v2.core.common.activities.VideoPlayerActivity;
import com.obvizo.v2.core.common.fragments.ContentWebViewBaseFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.OpenPhotoJavascriptInterface;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewmodels.DetailsViewModel;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.background.GBBackgroundViewV2;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.common.views.dragview.DragLayoutUtils;
import com.obvizo.v2.core.common.views.dragview.VerticalDragLayout;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBItem;
import com.obvizo.v2.core.data.models.content.GBItemPhoto;
import com.obvizo.v2.core.data.models.content.GBVideo;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView;
import com.obvizo.v2.core.restricted.views.RestrictedObstrusiveView;
import com.obvizo.v2.core.searchv4.activities.SearchDetailActivity;
import com.obvizo.v2.core.videos.detail.activities.VideoDetailActivity;
import com.obvizo.v2.data.Settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Fragment that renders one video's detail page; it receives image paths from DataManager through
 * imageRetrieved and scroll offsets from the scroll view through onScroll.
 */
public class VideoDetailClassicFragment extends ContentWebViewBaseFragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
    static final String TAG = "VideoDetailClassicFragment";
    /**
     * Layout inflated in onCreateView; it must contain the WebView, scroll view, background,
     * corner view, premium sticker and paywall overlay ids looked up there.
     */
    static final int ID = R.layout.video_detail_classic_fragment;

    // image loading
    private static int FADE_IN_TIME = 100;
    /**
     * Guards against requesting the images again on every onPageFinished; onStart resets it, so a
     * page finished after a new onStart requests them once more.
     */
    private boolean imagesRequested;

    //Parameters
    private String mSectionId, mVideoId, mVideoSubType;

    //Display
    private PluginWebView mWebView;
    private GBBackgroundViewV2 mBackgroundView;
    private ObservableScrollView mScrollView;

    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    private ContentCornerBackgroundView mContentCornerBackgroundView;

    //Display article
    private String htmlContent;
    /**
     * Page padding in CSS pixels for the [PADDING*] placeholders, e.g. 16 becomes "16px";
     * configurePremiumSticker reuses the left and right values as dp.
     */
    private int mPaddingLeft = 16;
    private int mPaddingRight = 16;
    private int mPaddingTop = 16;
    private int mPaddingBottom = 16;
    /**
     * Pixels per dp, read in onCreate and forced to 1 when reported as 0 so the division in
     * updatePremiumStickerHeight cannot divide by zero.
     */
    private float screenDensity;
    private int mTextFontSize;

    /**
     * Section margins around the content card, read from settings in onCreate; they pad the
     * background view and set the scroll threshold for the corner background.
     */
    private int mMarginTop = 0;
    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;

    private GBSettingsShape mShape;
    private GBSettingsBackground mBackground;

    private boolean mIsRtl = false;
    /**
     * Height of the collapsed navbar, added to the top padding so the card starts below the
     * navbar.
     */
    private int navbarHeight;

    /**
     * Created lazily on the first layout change after a page load, so the selected-index LiveData
     * is observed only once per fragment.
     */
    private Observer<Integer> mPageIndexObserver = null;
    private DetailsViewModel mViewModel;

    // Premium sticker view
    private PremiumStickerView mPremiumStickerView;

    private GBVideo mVideo;

    /**
     * Held only on this instance and not in the arguments bundle, so a fragment rebuilt from its
     * arguments alone has it null.
     */
    public RelativeLayout mCustomViewContainer; //Can be used from outside

    /**
     * Builds the fragment with section id, video id, subtype, text size and page index in its
     * arguments; the video itself is not stored, only its id, and is fetched from the DataManager
     * cache by id in recoverBundle.
     */
    public static VideoDetailClassicFragment newInstance(String sectionId, GBVideo video, int textFontSize, RelativeLayout customViewContainer, int videoIndex) {

        VideoDetailClassicFragment fragment = new VideoDetailClassicFragment();

        Bundle args = new Bundle();
        args.putString("section_id", sectionId);
        args.putString("video_id", video.getId());
        args.putString("subtype", video.getSubtype());

        args.putInt("text_size", textFontSize);
        // The page index is later compared with the view model's selected index so only the
        // visible page publishes its scroll state.
        args.putInt("video_index", videoIndex);

        fragment.setArguments(args);
        fragment.mCustomViewContainer = customViewContainer;

        return fragment;
    }

    public VideoDetailClassicFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Restores ids and subtype from the arguments, then chooses the text size: a stored preference
     * wins, and when it is missing (-1) the size comes from whichever of the three detail
     * activities hosts the fragment; any other host leaves it at -1.
     */
    private void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mSectionId = bundle.getString("section_id");
            mVideoId = bundle.getString("video_id");
            //in case of wmaker videos
            mVideoSubType = bundle.getString("subtype");

            SharedPreferences pref = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
            mTextFontSize = pref.getInt("textSize", -1);
            if (mTextFontSize == -1) {
                if (getActivity() instanceof VideoDetailActivity) {
                    mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
                } else if (getActivity() instanceof BookmarkDetailActivity) {
                    mTextFontSize = ((BookmarkDetailActivity) getActivity()).getmArticleTextSize();
                } else if (getActivity() instanceof SearchDetailActivity) {
                    mTextFontSize = ((SearchDetailActivity) getActivity()).getmArticleTextSize();
                }
            }

            // The video object is looked up in the details cache by id; if it is missing, mVideo
            // stays null and onCreate builds an empty HTML string.
            mVideo = (GBVideo) DataManager.instance().getItemFromCacheForDetails(mVideoId);
        }
    }

    /**
     * Stores the size and also calls the page's setFontSize function, so the page must already be
     * loaded for the call to take effect; onPageFinished reapplies the stored size for that
     * reason.
     */
    public void updateFontSize(int textFontSize) {
        mTextFontSize = textFontSize;

        //Updating Webview not only css
        if (mWebView != null) {
            mWebView.loadUrl("javascript:setFontSize(" + textFontSize + ");");
        }
    }

    /**
     * Sends the sticker height to the page in CSS pixels by dividing the view's pixel height by
     * density, e.g. 72 px at density 3 gives 24.0, so the page can reserve that space in its
     * premium sticker wrapper.
     */
    public void updatePremiumStickerHeight() {
        if (mWebView != null) {
            mWebView.loadUrl("javascript:updatePremiumStickerHeight(" + mPremiumStickerView.getHeight() / screenDensity + ");");
        }
    }

    /**
     * Reads all section settings and builds htmlContent before any view exists, so formatHtml can
     * rely on the margins, RTL flag, shape and text size already set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recoverBundle(getArguments());

        // RTL flag drives text alignment ("right"), blockquote style and the dir attribute in
        // formatHtml, and sticker alignment.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);

        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        // Density must be read before onCreateView, since updatePremiumStickerHeight divides by
        // it.
        screenDensity = getResources().getDisplayMetrics().density;
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);

        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);

        // formatHtml dereferences mVideo throughout, so it is only called when a video was found.
        htmlContent = mVideo != null ? formatHtml() : "";
        GBLog.bigString(TAG, new StringBuilder(htmlContent));

        // Maps each non-null image id to its small and large URLs, keeping list order, so the
        // GalleryPicture interface can open a photo tapped in the page by its id.
        LinkedHashMap<String,GBPhotoGalleryContent> photoGalleryMap = new LinkedHashMap<>();

        if (mVideo != null && mVideo.getImages() != null && mVideo.getImages().size() != 0)
        {
            final int size = mVideo.getImages().size();
            for(int idx = 0; idx < size; idx++)
            {
                if (mVideo.getImages().get(idx) != null)
                    photoGalleryMap.put(mVideo.getImages().get(idx).getId(), new GBPhotoGalleryContent(mVideo.getImages().get(idx).getUrl(), mVideo.getImages().get(idx).getLargeUrl()));
            }
        }
        // Built here rather than in onCreateView because it only needs the video data; click
        // handling is turned off by the section setting passed last.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), photoGalleryMap, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    /**
     * Wires the WebView: JavaScript and DOM storage on, four named bridges registered, plugin init
     * with the page params, then styles the background card and adds the premium sticker, paywall
     * overlay and corner view when they apply.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(ID, container, false);
        mWebView = view.findViewById(R.id.article_webview);
        mScrollView = view.findViewById(R.id.video_scrollView);
        mContentCornerBackgroundView = view.findViewById(R.id.content_corner_view);

        mBackgroundView = view.findViewById(R.id.video_content_background);

        // This fragment receives the scroll view's offsets in onScroll.
        mScrollView.addOnScrollChangedCallback(this);

        // Let the scrollable content draw into the scroll view padding
        mScrollView.setClipToPadding(false);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // These interface names must match the list returned by getJavascriptInterfaceNames in the
        // client set in onStart.
        mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "VideoInterface");
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        // Page anchor clicks report a vertical offset, and the outer scroll view, not the WebView,
        // scrolls smoothly to it, because the scroll view holds the page.
        AnchorsJavascriptInterface anchorInterface = new AnchorsJavascriptInterface(top -> mScrollView.smoothScrollTo(0, top));
        mWebView.addJavascriptInterface(anchorInterface, "AnchorsInterface");
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);
        // The plugin WebView is given the section id and access to all plugin methods; the href
        // lets the page know the video's public URL.
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1, pluginParams));
        if (mVideo != null) {
            mWebView.setGbHref(mVideo.getUrl());
        }
        mWebView.setPageParams(getPageParams());

        // The navbar height is added to the top padding so the card starts below the collapsed
        // navbar; the insets observer below recomputes the same padding with the bottom inset.
        mBackgroundView.setPadding(mMarginLeft, mMarginTop + navbarHeight, mMarginRight, mMarginBottom);
        mBackgroundView.setShouldSoftClipOnChild(true);
        mBackgroundView.setShouldDrawOnChild(true);
        mBackgroundView.setSettingsShape(mShape);
        mBackgroundView.setSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId), mShape);
        mBackgroundView.setSettingsBackground(mBackground);
        GBSettingsBorder border = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mBackgroundView.setBorderColor(border.getColor());
        mBackgroundView.setBorderSize(UiUtils.convertDpToPixel(border.getSize()));
        // Corners are drawn apart only when there is a side margin, e.g. a left margin of 8 sets
        // both separation flags, while 0 on both sides keeps them false.
        boolean shouldCornersBeSeparated = mMarginLeft > 0 || mMarginRight > 0;
        mBackgroundView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, shouldCornersBeSeparated, shouldCornersBeSeparated));

        // Premium content gets the sticker; content that is also not the full version additionally
        // gets the paywall overlay, shifted down by the navbar height.
        if (mVideo != null && mVideo.isAvailableForSubscription()) {
            mPremiumStickerView = view.findViewById(R.id.video_premium_sticker);
            mPremiumStickerView.setVisibility(View.VISIBLE);
            configurePremiumSticker();

            if (!mVideo.isFullVersion()) {
                RestrictedObstrusiveView obstrusiveView = view.findViewById(R.id.video_obstrusive_view);
                obstrusiveView.initUI(mSectionId);
                obstrusiveView.setPadding(
                        obstrusiveView.getPaddingLeft(),
                        obstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                        obstrusiveView.getPaddingRight(),
                        obstrusiveView.getPaddingBottom()
                );
                obstrusiveView.setVisibility(View.VISIBLE);
            }
        }

        // We initialize the view and put it to the correct y in the case where there is no top margin
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1.0f) {
            mContentCornerBackgroundView.initUI(mSectionId, mMarginLeft, mMarginRight);
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.setY(navbarHeight);
                if (mMarginTop == 0) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }
        }

        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);
        // During a vertical drag (non-zero translation) the corner background is hidden; otherwise
        // it follows the same scroll threshold as onScroll, e.g. margin top 10 plus a transparent
        // navbar of 56 gives 66.
        mViewModel.getDragType().observe(getViewLifecycleOwner(), new Observer<VerticalDragLayout.DragType>() {
            @Override
            public void onChanged(VerticalDragLayout.DragType dragType) {
                if (dragType.getTranslationY() != 0) {
                    mContentCornerBackgroundView.hideBackground();
                    return;
                }
                if (mScrollView.getScrollY() >= mMarginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
                    mContentCornerBackgroundView.displayBackground();
                } else {
                    mContentCornerBackgroundView.hideBackground();
                }
            }
        });

        // Insets are keyed by section id plus "details"; each screen-state change adds the current
        // inset value to the bottom padding only.
        String insetsId = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int insetValue = InsetsManager.INSTANCE.getInsetValue(insetsId);
                mBackgroundView.setPadding(mMarginLeft,
                        mMarginTop + navbarHeight,
                        mMarginRight,
                        mMarginBottom + insetValue);
            }
        });

        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        return view;
    }

    /**
     * A new client is set on each start, and the image flag reset, before super.onStart, so a load
     * triggered afterwards finds the client in place.
     */
    @Override
    public void onStart() {
        imagesRequested = false;
        mWebView.setWebViewClient(new CustomWebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs after each page load: requests the large thumbnail and every image with a
                // valid URL and id once, then applies font size, sticker height, iframe and anchor
                // handling, and hooks scroll-state publishing to layout changes.
                List<GBItemPhoto> images = mVideo.getImages();

                //Load images into WebView
                if (!imagesRequested) {

                    final GBItem contentItem = mVideo;
                    // Images are requested at most as wide as the screen and on a
                    // background-priority thread; results arrive in imageRetrieved.
                    int maxWidth = UiUtils.getScreenWidth(GBApplication.getAppContext());
                    DataManager.instance().getItemPhoto(contentItem.getId(), contentItem.getLargeThumbnail(), VideoDetailClassicFragment.this, maxWidth, Process.THREAD_PRIORITY_BACKGROUND);

                    if(images != null) {
                        for (GBItemPhoto img : images) {
                            if (!Utils.areStringValid(new String[]{img.getUrl(), img.getId()})) {
                                continue;
                            }

                            // remove the img url from the html
                            htmlContent = htmlContent.replaceAll(Pattern.quote(img.getUrl()), "");
                            DataManager.instance().getItemPhoto(img.getId(), img.getUrl(), VideoDetailClassicFragment.this, maxWidth, Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }

                    imagesRequested = true;
                }

                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }

                if (mVideo != null && mVideo.isAvailableForSubscription()) {
                    updatePremiumStickerHeight();
                }

                Utils.handleDetailIframes(mWebView, mSectionId);
                //handle anchors clicks
                mWebView.handleAnchors();

                // Each layout change of the scroll view may change the content height, so the
                // scroll state is re-published for the page whose index is currently selected.
                mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                               int oldBottom) {
                        if (mPageIndexObserver == null) {
                            mPageIndexObserver = new Observer<Integer>() {
                                @Override
                                public void onChanged(Integer integer) {
                                    // Compared with Objects.equals because the argument is boxed
                                    // and may be null.
                                    if (Objects.equals(integer, getArguments().get("video_index"))) {
                                        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                                    }
                                }
                            };
                            mViewModel.getSelectedItemIndex().observe(getViewLifecycleOwner(), mPageIndexObserver);
                        } else {
                            if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("video_index"))) {
                                mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                            }
                        }
                    }
                });
                // Lets the plugin WebView run its own page-finished steps with this fragment.
                mWebView.onPageFinish(VideoDetailClassicFragment.this);

                super.onPageFinished(view, url);
            }

            // Returning true keeps the WebView from loading the URL itself: internal app links
            // open native screens, other URLs are given to interpretUrl, and empty URLs or errors
            // are swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Try to load the URL into the app (if it's a URL of our website for example)
                if (url != null && url.length() > 0)
                {
                    try {
                        //Open native screen
                        if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId)))
                            return mWebView.interpretUrl(url);
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                return true;
            }

            // The names of the bridges registered on this WebView, including the plugin's post
            // interface.
            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{
                        PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
                        "GalleryPicture",
                        "VideoInterface",
                        "AnchorsInterface",
                        "VideoHTML5"
                };
            }
        });
        super.onStart();
    }

    /**
     * Pausing the WebView stops its media and timers while the fragment is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Video element state in the page is reset after resuming the WebView.
        Utils.resetWebViewVideosState(mWebView);
    }

    /**
     * Loads htmlContent with the configured base URL so relative links resolve; a missing setting
     * or a bare "/" falls back to the app base URL.
     */
    private void loadWV(int count) {
        if (htmlContent != null) {
            String baseurl = Settings.getGbsettingsWebviewbaseurl();
            if (!Utils.isStringValid(baseurl) || baseurl.trim().contentEquals("/")) {
                baseurl = GBLinksManager.getAppBaseURL();
            }

            mWebView.loadDataWithBaseURL(baseurl, htmlContent, "text/html", "UTF-8", null);
        }
    }

    /**
     * Chooses how to play a URL: page calls for non-"wmaker" videos open the in-app player for a
     * result; otherwise the video subtype picks the YouTube, Vimeo or Dailymotion path, then IDs
     * parsed from the URL, then a browser for valid URLs or a generic view intent.
     */
    private void openVideo(String uri, boolean fromWebview) {
        // Pause music from the GB app
        Utils.stopMusicService();

        // Extracting YouTube id and Vimeo params
        String youtubeId = Utils.getYoutubeIdFromUrl(uri);
        String vimeoParams = Utils.getVimeoParams(uri);
        boolean isWmakerVideo = mVideoSubType != null && mVideoSubType.equals("wmaker");

        // The in-app player is started with request code 1, which onActivityResult matches to
        // reopen the returned URL with fromWebview false.
        if (fromWebview && !isWmakerVideo) {
            Intent goToVideoPlayer = new Intent(getActivity(), VideoPlayerActivity.class);
            goToVideoPlayer.putExtra("player_url", uri);
            goToVideoPlayer.putExtra("exoplayer_enabled", Settings.getGbsettingsSectionsEnableexoplayervideo(mSectionId));
            getActivity().startActivityForResult(goToVideoPlayer, 1);
        } else if(mVideo.getSubtype().contentEquals("Youtube")) {
            GBLinksManager.openYoutubePlayer(requireActivity(), mVideo.getUnformattedId(), uri);
        } else if(mVideo.getSubtype().contentEquals("vimeo")) {
            GBLinksManager.openVimeoPlayer(requireActivity(), mVideo.getUnformattedId(), uri);
        } else if(mVideo.getSubtype().contentEquals("dailymotion")) {
            // The dailymotion setting picks the internal browser over the Dailymotion player
            // activity.
            if (Settings.getGbsettingsOpendailymotionplayerexternal()) {
                IntentUtils.startInternalBrowser(requireActivity(), uri, mSectionId);
            } else {
                DailymotionVideoPlayerActivity.startActivity(getActivity(), uri);
            }
        } else if(youtubeId!=null && youtubeId.length() != 0) {
            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeId, uri);
        } else if(vimeoParams!=null && vimeoParams.length() != 0) {
            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoParams, uri);
        } else {
            if (URLUtil.isValidUrl(uri)) {
                // Opening webpage with browser
                IntentUtils.startDefaultBrowser(getActivity(), uri, mSectionId);
            } else {
                IntentUtils.doActionView(getActivity(), uri);
            }
        }
    }

    /**
     * A player that finishes OK hands back a URL, which goes through openVideo again without the
     * webview branch so the subtype and URL rules pick the player.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String playerUrl = data.getStringExtra("player_url");
            openVideo(playerUrl, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the full page: the section template, prefixed with a sticker wrapper for premium
     * videos, is filled from the video, then placed into the raw video_html page after its style
     * placeholders are substituted.
     */
    private String formatHtml() {
        String htmlTemplate = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);

        // If this video is subscribed, add the premium sticker view at the beginning of the template
        if (mVideo != null && mVideo.isAvailableForSubscription()) {
            htmlTemplate = "<div id=\"premiumStickerWrapper\"></div>" + htmlTemplate;
        }

        // Video tags in the template are replaced first, then every img and iframe tag gets
        // max-width and auto height attributes.
        String content = mVideo.replaceTagsInString(htmlTemplate).replaceAll("<img ", "<img max-width=\"100%\" height=auto ").replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
        String result = DataManager.instance().getStringFromResources(R.raw.video_html);

        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            String addCss = "<style type=\"text/css\">" + customCss + "</style>"; //$NON-NLS-1$
            // replace acts on every closing style tag, so the custom CSS is appended after each
            // one.
            result = result.replace("</style>", "</style>" + addCss); //$NON-NLS-1$ //$NON-NLS-2$
        }

        boolean hideImg = Settings.getGbsettingsSectionDetailHidephotos(mSectionId);
        if (hideImg) {
            String addCss = "img {\ndisplay:none\n}\n";
            addCss = "\n" + addCss + "</style>"; //$NON-NLS-1$
            // Runs after the custom CSS step, so the hide rule is also added before the closing
            // tag of the custom style block.
            result = result.replace("</style>", addCss); //$NON-NLS-1$
        }

        // Yields "width=device-width user-scalable=no, initial-scale=1, maximum-scale=1,
        // minimum-scale=1", fixing the zoom.
        String viewPortContent = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        result = result.replace("[VIEWPORT]", viewPortContent);

        //Margins Padding
        result = result.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        result = result.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        result = result.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        result = result.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        //Fonts
        //Title
        GBSettingsFont titleFont = Settings.getGbsettingsSectionDetailTitlefont(mSectionId);
        // RTL forces "right"; otherwise the setting is used, and a "center" title setting also
        // forces "center" for title and subtitle.
        String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId);
        String titleFontCss = Utils.fontCss(titleFont, Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ? "center" : textAlign);

        String titleFontFaceCss = Utils.fontFaceCss(titleFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(titleFont.getUrlFont()));

        //Subtitle
        GBSettingsFont subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleFontCss = Utils.fontCss(subtitleFont, Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ? "center" : textAlign);

        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(subtitleFont.getUrlFont()));

        //Text
        GBSettingsFont textFont = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // Only the body text uses the stored text size; title and subtitle use their own font
        // settings.
        String textFontCss = Utils.fontCss(textFont, mTextFontSize, textAlign);

        String textFontFaceCss = Utils.fontFaceCss(textFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(textFont.getUrlFont()));

        //Font faces
        result = result.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n",titleFontFaceCss,subtitleFontFaceCss,textFontFaceCss));

        result = result.replaceAll(Pattern.quote("[TITLEFONT]"), titleFontCss);
        result = result.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleFontCss);
        result = result.replaceAll(Pattern.quote("[TEXTFONT]"), textFontCss);
        result = result.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        //Links color
        int linksColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A transparent link color means unset, so links take the subtitle font color.
        linksColor = linksColor == Color.TRANSPARENT? subtitleFont.getColor(): linksColor;
        result = result.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linksColor));

        //Separator default color
        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        result = result.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        //Separator default size and border-style
        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        result = result.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        //Separator line Centered (only with alignment centered)
        result = Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ? result.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "auto") : result.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "0");

        //blockquoteStyle
        if (mIsRtl) {
            result = result.replace("[BLOCKQUOTE]", Utils.getRTLBlockquoteFormat());
        } else {
            result = result.replace("[BLOCKQUOTE]", Utils.getLTRBlockquoteFormat());
        }

        //global margin
        if (Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)) {
            result = result.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "");
        } else {
            result = result.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");
        }

        // Direction for RTL text
        if (mIsRtl) {
            // Only matches when the template has exactly this body and main div text with one
            // newline between them.
            result = result.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");
        }

        // Style placeholders are replaced before the content goes in, so matching tokens inside
        // the video text stay untouched; the steps after this line reach the content as well.
        result = result.replace("[CONTENT]", content);
        result = Utils.replaceHtml5VideosScript(getSectionId(), result);

        //Cleaning up any image that was referenced in the video content...
        List<GBItemPhoto> images = mVideo.getImages();

        if (images != null) {
            for (GBItemPhoto image : images) {
                if (!Utils.isStringValid(image.getUrl())) {
                    continue;
                }

                // Each image src is emptied so the page shows nothing until the cached file is
                // loaded by fadeIn after onPageFinished.
                result = result.replaceAll(Pattern.quote("src=\"" + image.getUrl() + "\""), "src=\"\"");
            }
        }
        if (mVideo != null && mVideo.isAvailableForSubscription()) {
            result = result.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "margin-top:14px;");
        } else {
            result = result.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "");
        }

        // Generate images shape
        String imageCss = Utils.generateDetailImagesShapeCss(images, mShape);
        result = result.replaceAll("</style>", imageCss + "\n </style>");

        return result;
    }

    /**
     * Called by DataManager with the local path of a fetched image; it passes the id, a file URL,
     * the fade time and the section's diaporama flag (1 when disabled) to the page's fadeIn
     * function.
     */
    @Override
    public void imageRetrieved(String imageId, String imagePath) {

        GBLog.i(TAG, "Image retrieved " + imagePath);

        if (mWebView != null) {
            String loadImage = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);", imageId, "file://" + imagePath, FADE_IN_TIME, -1, Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);
            GBLog.d(TAG, "Load image in Webview : " + loadImage);
            mWebView.loadUrl(loadImage);
        }
    }

    /**
     * Forwards the offset to whichever detail activity hosts the fragment, publishes the scroll
     * state, and shows the corner background once the offset reaches the top margin, plus the
     * navbar height when the navbar is transparent.
     */
    @Override
    public void onScroll(int l, int t) {
        if (getActivity() != null) {
            if (getActivity() instanceof VideoDetailActivity) {
                ((VideoDetailActivity) getActivity()).onScroll(l, t);
            }
            if (getActivity() instanceof BookmarkDetailActivity)
                ((BookmarkDetailActivity) getActivity()).onScroll(l, t);
            if (getActivity() instanceof SearchDetailActivity)
                ((SearchDetailActivity) getActivity()).onScroll(l, t);
        }
        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
        if ( t >= mMarginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
            mContentCornerBackgroundView.displayBackground();
        } else {
            mContentCornerBackgroundView.hideBackground();
        }
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Reports the WebView's own vertical scroll offset.
     */
    public int getScrollY() {
        return mWebView.getScrollY();
    }

    /**
     * Base class entry point for loading the page.
     */
    @Override
    protected void loadWV() {
        loadWV(0);
    }

    /**
     * Lines the sticker up with the page text: side padding is the card margin plus the page
     * padding converted from dp, e.g. margin 0 and 16 dp at density 2 gives 32 px, with 24 dp on
     * top.
     */
    private void configurePremiumSticker() {
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);
        int leftPadding = mMarginLeft + UiUtils.convertDpToPixel(mPaddingLeft);
        int rightPadding = mMarginRight + UiUtils.convertDpToPixel(mPaddingRight);
        mPremiumStickerView.setPadding(
                leftPadding,
                UiUtils.convertDpToPixel(24),
                rightPadding,
                0
        );

        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")) {
            mPremiumStickerView.setAlignment("center");
        } else {
            mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));
        }
    }

    /**
     * Bridge exposed to the page as "VideoInterface"; calls from page JavaScript arrive on a
     * WebView thread, not the main thread.
     */
    public class WebAppInterfaceVideo {

        Context mContext;

        WebAppInterfaceVideo(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public  void openVideo(String uri, boolean fromWebView) {
            VideoDetailClassicFragment.this.openVideo(uri, fromWebView);
        }
    }
}
