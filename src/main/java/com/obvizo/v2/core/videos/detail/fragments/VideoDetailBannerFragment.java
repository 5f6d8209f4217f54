/*
 * Shows one video item's detail page in a WebView. It builds an HTML page from a raw template, the
 * section's settings and the cached video, then fills in images through JavaScript calls as they
 * download. recoverBundle reads the arguments and the cached video, and onCreate derives layout
 * values and the HTML. onCreateView wires the WebView bridges, the background shape, the premium
 * and restricted views, and LiveData observers. onStart installs the page client whose finish hook
 * requests images and applies the font size, sticker and scroll reporting. Scrolls feed the host
 * activity, the shared DetailsViewModel and the corner background, and video taps in the page come
 * back through WebAppInterfaceVideo to openVideo.
 */
package com.obvizo.v2.core.videos.detail.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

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

public class VideoDetailBannerFragment extends ContentWebViewBaseFragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    /**
     * Tag passed to every GBLog call in this class.
     */
    static final String TAG = VideoDetailBannerFragment.class.getSimpleName();
    /**
     * Layout inflated in onCreateView; it must contain every view id looked up there.
     */
    static final int ID = R.layout.video_detail_classic_fragment;

    /**
     * Handed over by newInstance as a plain field rather than through the arguments bundle.
     */
    public RelativeLayout mCustomViewContainer;
    private String mSectionId, mVideoId, mVideoSubType;
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    private PremiumStickerView mPremiumStickerView;
    /**
     * Inner padding of the page body: formatHtml writes it into the template as CSS px, and
     * configurePremiumSticker converts the same numbers as dp, so the native sticker lines up with
     * the HTML text.
     */
    private int mPaddingLeft = 16, mPaddingRight = 16, mPaddingTop = 16, mPaddingBottom = 16;
    /**
     * Section margins read in onCreate; they become padding on the background view and also feed
     * the corner background and sticker positions.
     */
    private int mMarginLeft = 0, mMarginTop = 0, mMarginRight = 0, mMarginBottom = 0;
    private boolean mIsRtl = false;
    /**
     * Collapsed navbar height, added to the top padding so content starts below the bar, and used
     * in the scroll thresholds when the navbar background is transparent.
     */
    private int navbarHeight;
    /**
     * Never zero, because displayPremiumSticker divides by it to turn pixels back into CSS px.
     */
    private float screenDensity;
    private GBVideo mVideo;
    private int mTextFontSize;
    private PluginWebView mWebView;
    private ObservableScrollView mScrollView;
    private ContentCornerBackgroundView mContentCornerBackgroundView;
    /**
     * Full page built by formatHtml; loadWV loads it, and onPageFinished later strips image URLs
     * out of it.
     */
    private String htmlContent;

    private GBBackgroundViewV2 mBackgroundView;
    private GBSettingsShape mShape;
    private GBSettingsBackground mBackground;

    /**
     * Duration argument passed to the page's fadeIn function in imageRetrieved.
     */
    private static int FADE_IN_TIME = 100;

    private DetailsViewModel mViewModel;
    /**
     * Created once, on the first layout change after a page load, so the selected-index observer
     * is registered a single time.
     */
    private Observer<Integer> mPageIndexObserver = null;

    /**
     * A new instance has no arguments attached yet, so this call does nothing then; onCreate
     * repeats it once arguments exist.
     */
    public VideoDetailBannerFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Stores only ids in the arguments; the video is reloaded from the DataManager cache by id in
     * recoverBundle. videoIndex is compared later with the ViewModel's selected index to tell
     * whether this page is the visible one.
     */
    public static VideoDetailBannerFragment newInstance(String sectionId, GBVideo video, int textSize, RelativeLayout customViewContainer, final int videoIndex) {
        VideoDetailBannerFragment fragment = new VideoDetailBannerFragment();

        Bundle bundle = new Bundle();
        bundle.putString("section_id", sectionId);
        bundle.putString("video_id", video.getId());
        bundle.putString("subtype", video.getSubtype());
        bundle.putInt("text_size", textSize);
        bundle.putInt("video_index", videoIndex);
        fragment.setArguments(bundle);
        fragment.mCustomViewContainer = customViewContainer;

        return fragment;
    }

    /**
     * Must run while attached, since it calls getActivity(). Font size precedence: the saved
     * "textSize" preference, and when that is absent (-1) the article text size of a
     * VideoDetailActivity, BookmarkDetailActivity or SearchDetailActivity host. With any other
     * host the value stays -1.
     */
    private void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mSectionId = bundle.getString("section_id");
            mVideoId = bundle.getString("video_id");
            mVideoSubType = bundle.getString("subtype");

            mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);
            if (mTextFontSize == -1) {
                if (getActivity() instanceof VideoDetailActivity)
                    mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
                else if (getActivity() instanceof BookmarkDetailActivity)
                    mTextFontSize = ((BookmarkDetailActivity) getActivity()).getmArticleTextSize();
                else if (getActivity() instanceof SearchDetailActivity) {
                    mTextFontSize = ((SearchDetailActivity) getActivity()).getmArticleTextSize();
                }
            }

            // Null when the item is not cached; onCreate then leaves htmlContent empty.
            mVideo = (GBVideo) DataManager.instance().getItemFromCacheForDetails(mVideoId);
        }
    }

    /**
     * Keeps the size for later page loads and pushes it into the current page through the page's
     * setFontSize function; before onCreateView the WebView is null and only the field changes.
     */
    public void updateFontSize(int textSize) {
        mTextFontSize = textSize;
        if (mWebView != null)
            mWebView.loadUrl("javascript:setFontSize(" + textSize + ");");
    }

    /**
     * Positions the native sticker under the embedded video and tells the page how much space to
     * reserve for it. Runs only after a page load, from onPageFinished, because it depends on the
     * page's getVideoHeight.
     */
    public void displayPremiumSticker() {
        if (mWebView != null) {
            mWebView.evaluateJavascript("javascript:getVideoHeight()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    int heightPx = 0;

                    // evaluateJavascript returns a JSON-encoded value, e.g. "\"200px\"", which
                    // becomes 200 after stripping px and the quotes.
                    String strValue = value.replace("px", "");
                    strValue = strValue.replace("\"", "");
                    float embeddedHeightDP = 0;
                    // An unparsable value leaves the height at 0, so the sticker sits just below
                    // the top padding.
                    try {
                        embeddedHeightDP = Float.parseFloat(strValue);
                    } catch (Exception e) {
                    }

                    // Example: 200 dp of video plus 16 dp padding gives 216 dp, which is 432 px at
                    // density 2.
                    heightPx = UiUtils.convertDpToPixel(embeddedHeightDP + mPaddingTop);
                    configurePremiumSticker(heightPx);

                    // Converts back to CSS px for the page. At density 2 a 100 px sticker plus 48
                    // px (24 dp) gives 148 / 2 = 74.
                    float webViewPremiumHeight = (mPremiumStickerView.getHeight() + UiUtils.convertDpToPixel(24)) / screenDensity;
                    mWebView.loadUrl("javascript:updatePremiumStickerHeight(" + webViewPremiumHeight + ");");
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // recoverBundle must run first: the settings lookups below key on mSectionId, and
        // formatHtml needs mVideo.
        super.onCreate(savedInstanceState);
        recoverBundle(getArguments());

        // These values are read before formatHtml, which uses mIsRtl, and mShape is set before it
        // because the image shape CSS is generated from it.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        float density = getResources().getDisplayMetrics().density;
        screenDensity = density == 0 ? 1f : density;
        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);

        // Without a cached video the page is empty and the image steps below are skipped.
        htmlContent = mVideo != null ? formatHtml() : "";

        GBLog.bigString(TAG, new StringBuilder(htmlContent));

        // Gallery keyed by image id in list order, holding each image's normal and large URL. Null
        // entries are skipped, and a repeated id keeps its first position but the last URLs.
        LinkedHashMap<String, GBPhotoGalleryContent> imgGallery = new LinkedHashMap<>();
        if (mVideo != null && mVideo.getImages() != null && !mVideo.getImages().isEmpty()) {
            int nbImg = mVideo.getImages().size();
            for (int i = 0; i < nbImg; i++) {
                if (mVideo.getImages().get(i) != null)
                    imgGallery.put(mVideo.getImages().get(i).getId(), new GBPhotoGalleryContent(mVideo.getImages().get(i).getUrl(), mVideo.getImages().get(i).getLargeUrl()));

            }
        }

        // Exposed to the page as "GalleryPicture" in onCreateView; the last argument carries the
        // section's click-photo-disabled setting.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(),
                imgGallery,
                this,
                Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(ID, container, false);
        mScrollView = rootView.findViewById(R.id.video_scrollView);
        mBackgroundView = rootView.findViewById(R.id.video_content_background);
        mWebView = rootView.findViewById(R.id.article_webview);
        // WebView scrolls are routed to onScroll, the same as the outer scroll view's.
        mWebView.addOnScrollChangedCallback(this);
        WebSettings settings = mWebView.getSettings();

        // JavaScript is required because the page calls back through the named interfaces below
        // and the fragment drives it with javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // These interface names must match the list returned by getJavascriptInterfaceNames in the
        // client installed in onStart.
        mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "VideoInterface");
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");

        // The page reports an anchor's y offset and the outer scroll view scrolls there, so anchor
        // jumps move the outer container rather than the WebView.
        AnchorsJavascriptInterface anchorsInterface = new AnchorsJavascriptInterface(y -> mScrollView.smoothScrollTo(0, y));
        mWebView.addJavascriptInterface(anchorsInterface, "AnchorsInterface");
        // Transparent so the shape, colour and border drawn by the background view show through
        // the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);
        PluginWebView.PluginSettings pluginSettings = new PluginWebView.PluginSettings(mSectionId, -1, pluginParams);
        mWebView.init(pluginSettings);

        if (mVideo != null)
            mWebView.setGbHref(mVideo.getUrl());
        mWebView.setPageParams(getPageParams());
        // Top padding adds the navbar height to the top margin, e.g. 8 + 56 = 64. The insets
        // observer below repeats this and also adds the bottom inset.
        mBackgroundView.setPadding(
                mMarginLeft,
                mMarginTop + navbarHeight,
                mMarginRight,
                mMarginBottom
        );
        mBackgroundView.setShouldSoftClipOnChild(true);
        mBackgroundView.setShouldDrawOnChild(true);

        mBackgroundView.setSettingsShape(mShape);
        mBackgroundView.setSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId), mShape);
        mBackgroundView.setSettingsBackground(mBackground);
        GBSettingsBorder border = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mBackgroundView.setBorderColor(border.getColor());
        mBackgroundView.setBorderSize(UiUtils.convertDpToPixel(border.getSize()));
        // True when either side margin is positive, e.g. left 0 and right 8 gives true for both
        // side flags.
        boolean applySideMargin = mMarginLeft > 0 || mMarginRight > 0;
        mBackgroundView.setBackgroundShapeInfo(
                new GBBackgroundShapeInfo(true,
                        true,
                        applySideMargin,
                        applySideMargin)
        );

        mContentCornerBackgroundView = rootView.findViewById(R.id.content_corner_view);

        mScrollView.addOnScrollChangedCallback(this);
        mScrollView.setClipToPadding(false);

        // Subscription items show the premium sticker. When only a partial version is present, the
        // restricted overlay is also shown, pushed down by the collapsed navbar height.
        if (mVideo != null && mVideo.isAvailableForSubscription()) {
            mPremiumStickerView = rootView.findViewById(R.id.video_premium_sticker);
            mPremiumStickerView.setVisibility(View.VISIBLE);

            if (!mVideo.isFullVersion()) {
                RestrictedObstrusiveView obstrusiveView = rootView.findViewById(R.id.video_obstrusive_view);
                obstrusiveView.initUI(mSectionId);
                obstrusiveView.setPadding(obstrusiveView.getPaddingLeft(),
                        obstrusiveView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                        obstrusiveView.getPaddingRight(),
                        obstrusiveView.getPaddingBottom());
                obstrusiveView.setVisibility(View.VISIBLE);
            }
        }

        mContentCornerBackgroundView = rootView.findViewById(R.id.content_corner_view);
        // The corner background is set up only for a non-sharp shape whose background is a visible
        // colour at opacity exactly 1. It is placed under an opaque navbar and shown at once only
        // when there is no top margin.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1) {
            mContentCornerBackgroundView.initUI(mSectionId, mMarginLeft, mMarginRight);
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.setY(navbarHeight);
                if (mMarginTop == 0) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }
        }

        // Scoped to the activity, so all detail pages in that activity share this ViewModel's drag
        // type, selected index and scroll state.
        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);
        mViewModel.getDragType().observe(getViewLifecycleOwner(), new Observer<VerticalDragLayout.DragType>() {
            @Override
            public void onChanged(VerticalDragLayout.DragType dragType) {
                // While the drag layout is translated the corner background is hidden. At rest it
                // follows the same threshold as onScroll: e.g. top margin 10 with a transparent 56
                // px navbar needs scrollY ≥ 66, and with an opaque navbar ≥ 10.
                if (dragType.getTranslationY() != 0) {
                    mContentCornerBackgroundView.hideBackground();
                } else if (mScrollView.getScrollY() >= mMarginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
                    mContentCornerBackgroundView.displayBackground();
                } else {
                    mContentCornerBackgroundView.hideBackground();
                }
            }
        });

        // Insets are tracked under the section id followed by "details".
        String insetsId = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                // The state object itself is ignored; only the current inset value is read and
                // added to the bottom margin.
                int insetValue = InsetsManager.INSTANCE.getInsetValue(insetsId);
                mBackgroundView.setPadding(
                        mMarginLeft,
                        mMarginTop + navbarHeight,
                        mMarginRight,
                        mMarginBottom + insetValue
                );
            }
        });

        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        return rootView;
    }

    @Override
    public void onStart() {

        // Reset on each start so the next page finish requests images again; within one start the
        // flag stops repeated finish callbacks from requesting them twice.
        imagesRequested = false;
        mWebView.setWebViewClient(new CustomWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Requests the video's large thumbnail under the video's id, then every image with
                // a valid URL and id. Each download comes back through imageRetrieved.
                List<GBItemPhoto> imgList = mVideo.getImages();
                if (!imagesRequested) {
                    int width = UiUtils.getScreenWidth(GBApplication.getAppContext());
                    GBItem item = mVideo;
                    DataManager.instance().getItemPhoto(item.getId(), item.getLargeThumbnail(), VideoDetailBannerFragment.this, width, Process.THREAD_PRIORITY_BACKGROUND);
                    if (imgList != null) {
                        for (GBItemPhoto img : imgList) {
                            if (!Utils.areStringValid(img.getUrl(), img.getId())) continue;
                            // Removes every literal occurrence of the URL from the stored HTML
                            // (Pattern.quote keeps regex characters such as "?" literal), so a
                            // later loadWV leaves those images to the fadeIn injection.
                            htmlContent = htmlContent.replaceAll(Pattern.quote(img.getUrl()), "");
                            DataManager.instance().getItemPhoto(img.getId(), img.getUrl(), VideoDetailBannerFragment.this, width, Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }
                    imagesRequested = true;
                }

                // 0 means no size was determined, so the template's [FONTSIZE] value is kept.
                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }

                //Premium stickers
                boolean showPremSticker = mVideo != null && mVideo.isAvailableForSubscription();
                if(showPremSticker){
                    displayPremiumSticker();
                }

                // Iframe handling and anchor setup run after the load because they work on the
                // rendered page.
                Utils.handleDetailIframes(mWebView, mSectionId);

                mWebView.handleAnchors();

                // A listener is added on each page finish. The first layout change registers the
                // selected-index observer; later changes push the scroll state directly, but only
                // when this page is the selected one.
                mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mPageIndexObserver == null) {
                            mPageIndexObserver = new Observer<Integer>() {
                                @Override
                                public void onChanged(Integer selectedIndex) {
                                    // Both sides are boxed Integers (putInt stores an Integer), so
                                    // Objects.equals compares the index values.
                                    if (Objects.equals(selectedIndex, getArguments().get("video_index"))) {
                                        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                                    }
                                }
                            };
                            mViewModel.getSelectedItemIndex().observe(getViewLifecycleOwner(), mPageIndexObserver);

                        } else if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("video_index"))) {
                            mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                        }
                    }
                });

                // Notifies the plugin WebView first, then lets the base client finish its own
                // handling.
                mWebView.onPageFinish(VideoDetailBannerFragment.this);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.length() > 0) {
                    try {
                        if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId))) {
                            return mWebView.interpretUrl(url);
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                return true;
            }

			@Override
			protected String[] getJavascriptInterfaceNames() {
				return new String[] {
						PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
						"GalleryPicture",
						"VideoInterface",
                        "AnchorsInterface",
                        "VideoHTML5"
				};
			}
        });

        // The client is installed before the base start runs, so it is already in place for
        // whatever the base class does next.
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so the page's media and timers pause with the fragment.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // After resuming, the page's HTML5 video state is reset through Utils.
        Utils.resetWebViewVideosState(mWebView);
    }

    /**
     * A blank base URL or a bare "/" is replaced by the app base URL, so relative paths in the
     * template resolve against a real origin.
     */
    private void loadWV(int nbImg) {
        if (htmlContent != null) {
            String htmlBaseUrl = Settings.getGbsettingsWebviewbaseurl();
            if (!Utils.isStringValid(htmlBaseUrl) || htmlBaseUrl.trim().contentEquals("/")) {
                htmlBaseUrl = GBLinksManager.getAppBaseURL();
            }
            mWebView.loadDataWithBaseURL(htmlBaseUrl, htmlContent, "text/html", "UTF-8", null);
        }
    }

    /**
     * Chooses a player in this order: the in-app player for page taps (except "wmaker" items),
     * then the item's subtype ("Youtube", "vimeo", "dailymotion", compared case-sensitively), then
     * ids parsed from the URL, then a browser for valid URLs, and otherwise a generic view intent.
     */
    private void openVideo(String playerUrl, boolean fromWebview) {
        Utils.stopMusicService();
        final String youtubeVideoId = Utils.getYoutubeIdFromUrl(playerUrl);
        final String vimeoVideoId = Utils.getVimeoParams(playerUrl);
        boolean isWmakerVideo = mVideoSubType != null && mVideoSubType.equals("wmaker");

        if (fromWebview && !isWmakerVideo) {
            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            i.putExtra("player_url", playerUrl);
            i.putExtra("exoplayer_enabled", Settings.getGbsettingsSectionsEnableexoplayervideo(mSectionId));
            // Request code 1 is matched in onActivityResult, which reopens the same URL with
            // fromWebview false so the subtype-based branches are used.
            getActivity().startActivityForResult(i, 1);
        } else if (mVideo.getSubtype().contentEquals("Youtube")) {
            GBLinksManager.openYoutubePlayer(requireActivity(), mVideo.getUnformattedId(), playerUrl);
        } else if (mVideo.getSubtype().contentEquals("vimeo")) {
            GBLinksManager.openVimeoPlayer(requireActivity(), mVideo.getUnformattedId(), playerUrl);
        } else if (mVideo.getSubtype().contentEquals("dailymotion")) {
            // A settings flag picks between the internal browser and the Dailymotion player
            // activity.
            if (Settings.getGbsettingsOpendailymotionplayerexternal()) {
                IntentUtils.startInternalBrowser(requireActivity(), playerUrl, mSectionId);
            } else {
                DailymotionVideoPlayerActivity.startActivity(getActivity(), playerUrl);
            }
        } else if (youtubeVideoId != null && youtubeVideoId.length() != 0) {
            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeVideoId, playerUrl);
        } else if (vimeoVideoId != null && !vimeoVideoId.isEmpty()) {
            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoVideoId, playerUrl);
        } else if (URLUtil.isValidUrl(playerUrl)) {
            IntentUtils.startDefaultBrowser(getActivity(), playerUrl, mSectionId);
        } else {
            IntentUtils.doActionView(getActivity(), playerUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the in-app player request (code 1) are handled here, and only on
        // RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK)
                openVideo(intent.getStringExtra("player_url"), false);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds the page in two layers: the section's content template, filled by the video's tags,
     * is inserted into the raw video_html resource, whose placeholders are filled from section
     * settings.
     */
    private String formatHtml() {
        String htmlTemplate = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);

        String content = null;

        if(mVideo != null && mVideo.isAvailableForSubscription()){
            //Add Premium sticker
            StringBuilder stringBuilder = new StringBuilder();
            // Empty placeholder at the top of the content for the premium sticker;
            // displayPremiumSticker later tells the page its height.
            stringBuilder.append("<div id=\"premiumStickerWrapper\"></div>");
            stringBuilder.append(htmlTemplate);
            content = stringBuilder.toString();
        }else{
            content = htmlTemplate ;
        }

        // Ensures exactly one [EMBEDHTML] at the very start, e.g. "A[EMBEDHTML]B" becomes
        // "[EMBEDHTML]AB".
        content = "[EMBEDHTML]" + content.replace("[EMBEDHTML]", "");

        content = mVideo.replaceTagsInString(content);

        // We fix the images size to adapt it to the screen size
        content = content.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        content = content.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String html = DataManager.instance().getStringFromResources(R.raw.video_html);

        String detailCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        // Custom CSS goes into a new style block placed after each closing style tag of the
        // resource.
        if (detailCss != null)
            html = html.replace("</style>", String.format("%s<style type=\"text/css\">%s</style>", "</style>", detailCss));

        if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId)) {
            html = html.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
        }

        // Fixes the viewport to device width with zoom disabled.
        html = html.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
        html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        final GBSettingsFont titleFont = Settings.getGbsettingsSectionDetailTitlefont(mSectionId);
        // RTL forces right alignment, but a "center" title-and-infos setting overrides it for both
        // the title and the subtitle. The body text ignores that setting.
        String titleAlign = (mIsRtl) ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId);
        String titleFontCss = Utils.fontCss(titleFont, Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ? "center" : titleAlign);
        String titleFontFace = Utils.fontFaceCss(titleFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(titleFont.getUrlFont()));

        final GBSettingsFont subtitleFont = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        String subtitleAlign = (mIsRtl) ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleFontCss = Utils.fontCss(subtitleFont, Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ? "center" : subtitleAlign);
        String subtitleFontFace = Utils.fontFaceCss(subtitleFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(subtitleFont.getUrlFont()));

        final GBSettingsFont bodyFont = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        String bodyAlign = (!mIsRtl) ? Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId) : "right";
        String bodyFontCss = Utils.fontCss(bodyFont, bodyAlign);
        String bodyFontFace = Utils.fontFaceCss(bodyFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(bodyFont.getUrlFont()));

        // Font-face rules for title, subtitle and body replace [FONT-FACE] in that order.
        html = html.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFace, subtitleFontFace, bodyFontFace));

        html = html.replaceAll(Pattern.quote("[TITLEFONT]"), titleFontCss);
        html = html.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleFontCss);
        html = html.replaceAll(Pattern.quote("[TEXTFONT]"), bodyFontCss);

        html = html.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A transparent link colour setting falls back to the subtitle font colour.
        if (linkColor == Color.TRANSPARENT)
            linkColor = subtitleFont.getColor();

        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        html = html.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        String borderType = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        html = html.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), borderType);

        // "auto" side margins centre the separator when titles are centred; otherwise it stays
        // flush at 0.
        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center"))
            html = html.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "auto");
        else
            html = html.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "0");

        html = html.replace("[BLOCKQUOTE]", (mIsRtl) ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat());

        // When global margins are enabled, [GLOBAL_MARGIN] becomes "0 !important"; when disabled
        // it is emptied.
        boolean marginsEnabled = !(Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId));
        if (marginsEnabled)
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");
        else
            html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "");

        // Applies only if the resource contains this exact body and div markup.
        if (mIsRtl)
            html = html.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");

        // Inserted after the style placeholders are filled, so tokens such as [FONTSIZE] inside
        // the content stay as written. [TITLE_TOP_MARGIN] is replaced after this point and so also
        // applies inside the content.
        html = html.replace("[CONTENT]", content);

        html = Utils.replaceHtml5VideosScript(mSectionId, html);

        List<GBItemPhoto> imgList = mVideo.getImages();
        if (imgList != null) {
            for (GBItemPhoto img : imgList) {
                if (!Utils.isStringValid(img.getUrl())) continue;
                html = html.replaceAll(Pattern.quote("src=\"" + img.getUrl() + "\""), "src=\"\"");
            }
        }

        // Extra top margin for the title on subscription items, leaving room for the sticker.
        if (mVideo != null && mVideo.isAvailableForSubscription())
            html = html.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "margin-top:14px;");
        else
            html = html.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "");


        // Image shape CSS from the images and mShape is added before each closing style tag.
        html = html.replaceAll("</style>", Utils.generateDetailImagesShapeCss(imgList, mShape) + "\n " + "</style>");
        return html;
    }

    /**
     * Set in onPageFinished once the image downloads are requested; cleared in onStart.
     */
    private boolean imagesRequested;

    @Override
    public void imageRetrieved(String id, String filePath) {
        GBLog.i(TAG, "Image retrieved " + filePath);
        if (mWebView != null) {
            String finalUrl = "file://" + filePath;
            String url = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);", id, finalUrl, FADE_IN_TIME, -1, (Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId)) ? 1 : 0);
            GBLog.d(TAG, "Load image in Webview : " + url);
            mWebView.loadUrl(url);
        }
    }

    /**
     * Receives scrolls from both the WebView and the outer scroll view. It forwards them to a host
     * of any of the three detail activity types and publishes the scroll state to the shared
     * ViewModel.
     */
    @Override
    public void onScroll(int l, int t) {
        if (getActivity() instanceof VideoDetailActivity)
            ((VideoDetailActivity) getActivity()).onScroll(l, t);
        if (getActivity() instanceof BookmarkDetailActivity)
            ((BookmarkDetailActivity) getActivity()).onScroll(l, t);
        if (getActivity() instanceof SearchDetailActivity)
            ((SearchDetailActivity) getActivity()).onScroll(l, t);

        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
        // The corner background shows once the scroll passes the top margin, plus the navbar
        // height when the navbar background is transparent, matching the drag observer.
        if (t >= mMarginTop + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight : 0)) {
            mContentCornerBackgroundView.displayBackground();
        } else {
            mContentCornerBackgroundView.hideBackground();
        }
    }

    public String getSectionId() {
        return mSectionId;
    }

    public int getScrollY() {
        // Reports the WebView's own scroll, not the outer scroll view's.
        return mWebView.getScrollY();
    }

    @Override
    protected void loadWV() {
        // Base-class hook; the image count is passed as 0.
        loadWV(0);
    }

    /**
     * Places the sticker at startTopMargin px and insets it horizontally like the HTML text: e.g.
     * margin 0 plus 16 dp padding is 32 px at density 2. The 24 dp top padding matches the extra
     * height reported to the page.
     */
    private void configurePremiumSticker(int startTopMargin) {
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);

        int startOfText = mMarginLeft + UiUtils.convertDpToPixel(mPaddingLeft);
        int endOfText = mMarginRight + UiUtils.convertDpToPixel(mPaddingRight);
        int topPadding = UiUtils.convertDpToPixel(24);

        mPremiumStickerView.setPadding(startOfText, topPadding, endOfText, 0);

        mPremiumStickerView.setY(startTopMargin);

        // Same alignment rule as the title: "center" wins, otherwise RTL forces right.
        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center"))
            mPremiumStickerView.setAlignment("center");
        else
            mPremiumStickerView.setAlignment((mIsRtl) ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));


    }

    /**
     * Registered as "VideoInterface". The page calls openVideo with the player URL and whether the
     * tap came from the web content, and the call is handed to the fragment's openVideo.
     */
    public class WebAppInterfaceVideo {

        Context mContext;

        WebAppInterfaceVideo(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void openVideo(final String playerUrl, final boolean fromWebView) {
            VideoDetailBannerFragment.this.openVideo(playerUrl, fromWebView);
        }
    }
}
