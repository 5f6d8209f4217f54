/*
 * Shows one article's detail page inside a WebView nested in a scroll view. onCreate rebuilds the
 * article from the arguments set by newInstance and assembles a complete HTML page from the
 * section template, the article's tags and per-section style settings. onStart attaches a WebView
 * client whose onPageFinished applies the font size and premium-sticker heights, wires anchors and
 * iframes, and requests each photo. imageRetrieved then fades each downloaded local file into the
 * page. For subscription articles that are not full versions, a gradient overlay and a
 * restricted-content view are laid over the end of the text, and the HTML reserves matching
 * wrappers for them. Scroll and drag changes are forwarded to the host activity and to a
 * DetailsViewModel shared at activity scope, which also drives a rounded-corner background.
 */
package com.obvizo.v2.core.articles.detail.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.articles.detail.activities.ArticleDetailActivity;
import com.obvizo.v2.core.bookmarks.activities.BookmarkDetailActivity;
import com.obvizo.v2.core.common.fragments.ContentWebViewBaseFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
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
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.IDataManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.content.GBArticle;
import com.obvizo.v2.core.data.models.content.GBItemPhoto;
import com.obvizo.v2.core.data.models.settings.GBSettingsBackground;
import com.obvizo.v2.core.data.models.settings.GBSettingsBorder;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.core.restricted.premiumstickers.PremiumStickerView;
import com.obvizo.v2.core.restricted.views.RestrictedContentView;
import com.obvizo.v2.core.searchv4.activities.SearchDetailActivity;
import com.obvizo.v2.data.Settings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * For restricted content, we fade the article and display the subscription offers below it.
 */
public class ArticleDetailClassicFragment extends ContentWebViewBaseFragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    static final String TAG = ArticleDetailClassicFragment.class.getSimpleName();
    static final int ID = R.layout.article_detail_classic_fragment;
    /**
     * Duration handed to the page's fadeIn function as its third argument for every retrieved
     * image.
     */
    private static int FADE_IN_TIME = 100;

    //---------------------------------- INSTANCE VARIABLES --------------------------------------//

    private ObservableScrollView mScrollView;
    private GBBackgroundViewV2 mBackgroundView;
    private ContentCornerBackgroundView mContentCornerBackgroundView;
    /**
     * Null until onCreateView runs; updateFontSize, displayPremiumSticker and imageRetrieved check
     * it because they can be called outside the view's lifetime.
     */
    private PluginWebView mWebView;
    /**
     * Built in onCreate from the article's photos and registered in onCreateView under the name
     * "GalleryPicture", which getJavascriptInterfaceNames also lists.
     */
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;

    private String mSectionId;
    private GBArticle mArticle;
    private String mArticleId;
    /**
     * Whole page produced once by formatHtml in onCreate and loaded by loadWV; onPageFinished
     * later strips requested photo URLs from this stored copy.
     */
    private String htmlContent;
    /**
     * Reset in onStart and set after the first photo pass in onPageFinished, so photos are
     * requested once per start even if the page finishes loading again.
     */
    private boolean imagesRequested;
    private FrameLayout mFadingLayout;
    private RestrictedContentView mRestrictedContentView;
    /**
     * Value written into [FONTSIZE] as px and sent to setFontSize; zero means none, and
     * recoverBundle resolves it from preferences, arguments or the host activity.
     */
    private int mTextFontSize = 0;

    /**
     * These dp values are written into the template as CSS px (16 becomes "16px") and converted to
     * real pixels for native views, so overlays line up with the HTML text edges; at density 2
     * that is 32 px.
     */
    private int mDpPaddingLeft = 16;
    private int mDpPaddingRight = 16;
    private int mDpPaddingTop = 16;
    private int mDpPaddingBottom = 16;
    /**
     * Read with the false flag and always multiplied by screenDensity before use, so it is treated
     * as dp, unlike the four pixel margins below.
     */
    private int mDpMarginTop = 0;

    /**
     * Read with the true flag and applied directly as view padding in pixels around the background
     * view.
     */
    private int mMarginTop = 0;
    private int mMarginLeft = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;

    private boolean mIsRtl = false;

    /**
     * Collapsed navbar height in pixels, added to the background's top padding, to loadWV's offset
     * and to the scroll thresholds.
     */
    private int navbarHeight;
    private float screenDensity;
    private PremiumStickerView mPremiumStickerView;
    /**
     * Created on the first layout change after the page finishes; once non-null, later layout
     * changes push the scroll state directly instead of registering again.
     */
    private Observer<Integer> mPageIndexObserver = null;

    private GBSettingsBackground mBackground;
    private GBSettingsShape mShape;

    /**
     * Posts the delayed iframe pass that follows each retrieved image.
     */
    private Handler mHandler = new Handler();

    /**
     * Obtained from the activity, so every page in the pager and the host share the same drag,
     * scroll and selected-index data.
     */
    private DetailsViewModel mViewModel;

    //---------------------------------------- CONSTRUCTOR ---------------------------------------//

    public ArticleDetailClassicFragment() {
        // newInstance attaches arguments only after construction, so this call finds them only
        // when the framework supplies them; onCreate calls it again to be sure.
        recoverBundle(getArguments());
    }

    /**
     * Fills the section id, article and text size from the arguments. The size is taken from the
     * first source that gives a positive value: the stored preference, then the "text_size"
     * argument, then the host activity.
     */
    private void recoverBundle(Bundle b) {
        if (b != null) {
            mSectionId = b.getString("section_id");
            mArticleId = b.getString("article_id");

            try {
                // Only the id travels in the bundle, so the article must still be in the
                // DataManager cache; on failure mArticle stays null and onCreate falls back to
                // empty HTML.
                mArticle = (GBArticle) DataManager.instance().getItemFromCacheForDetails(mArticleId);
            } catch (Exception e) {
                GBLog.e(TAG, "Article could not be recovered");
            }

            // A size saved under "textSize" in the "GB_TEXT_FONT_SIZE" preferences overrides the
            // size passed at creation.
            SharedPreferences sharedPref = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
            mTextFontSize = sharedPref.getInt("textSize", -1);

            // The missing-key default of -1 and a stored 0 both fall through here, so with no
            // preference and an argument of 18 the size becomes 18.
            if (mTextFontSize <= 0)
                mTextFontSize = b.getInt("text_size", -1);

            // Last resort: ask the host activity; any host other than the three checked leaves the
            // value as it is.
            if (mTextFontSize <= 0) {
                if (getActivity() instanceof ArticleDetailActivity) {
                    mTextFontSize = ((ArticleDetailActivity) getActivity()).getmArticleTextSize();
                } else if (getActivity() instanceof SearchDetailActivity) {
                    mTextFontSize = ((SearchDetailActivity) getActivity()).getmArticleTextSize();
                }  else if (getActivity() instanceof BookmarkDetailActivity) {
                    mTextFontSize = ((BookmarkDetailActivity) getActivity()).getmArticleTextSize();
                }
            }
        }
    }

    /**
     * Stores only the article id, so the article must be cached where recoverBundle can find it;
     * "index" is the page position compared with the view model's selected index.
     */
    public static ArticleDetailClassicFragment newInstance(String sectionId, GBArticle article, int textSize, int index) {
        ArticleDetailClassicFragment articleDetailFrag = new ArticleDetailClassicFragment();

        Bundle bundle = new Bundle();
        bundle.putString("section_id", sectionId);
        bundle.putString("article_id", article.getId());
        bundle.putInt("text_size", textSize);
        bundle.putInt("index", index);

        articleDetailFrag.setArguments(bundle);
        return articleDetailFrag;
    }

    /**
     * METHOD USED TO UPDATE THE FONT SIZE OF THE ARTICLE IN THE WEBVIEW
     */
    public void updateFontSize(int textSize) {
        // The field is stored even without a WebView, so onPageFinished can re-apply it once the
        // page exists.
        mTextFontSize = textSize;
        if (mWebView != null) {
            // Runs the page's setFontSize function with the raw number; it only takes effect after
            // the template page has loaded.
            mWebView.loadUrl("javascript:setFontSize(" + textSize + ");");
        }
    }

    //--------------------------------------- LIFE CYCLE -----------------------------------------//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are guaranteed here, so this is where the section id and article become
        // available for all the settings calls below.
        recoverBundle(getArguments());

        // The same getter is called with false here and with true below; the false result is the
        // one later scaled by density.
        mDpMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        mMarginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        mMarginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        mMarginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);

        screenDensity = getResources().getDisplayMetrics().density;
        // Guards every later division by screenDensity, such as the sticker height passed to
        // JavaScript, against a zero density.
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);

        // Without an article the page is empty; with one, the fully formatted HTML is built once
        // and logged.
        if (mArticle != null) {
            htmlContent = formatHtml();
            GBLog.bigString(TAG, new StringBuilder(htmlContent));

        } else {
            htmlContent = "";
            GBLog.e(TAG, "Article was not initialized");
        }

        //Format images ids list
        LinkedHashMap<String,GBPhotoGalleryContent> imagesIdsList = new LinkedHashMap<>();

        // Photos are keyed by id in insertion order; null entries are skipped, and a repeated id
        // keeps its first position but takes the last URL pair.
        if (mArticle != null && mArticle.getImages() != null && !mArticle.getImages().isEmpty()) {

            List<GBItemPhoto> photos = mArticle.getImages();
            for(int i = 0; i < photos.size(); i++) {
                if (photos.get(i) != null)
                    imagesIdsList.put(photos.get(i).getId(), new GBPhotoGalleryContent(photos.get(i).getUrl(), photos.get(i).getLargeUrl()));
            }
        }

        // The last argument passes the section's click-photo-disabled setting to the gallery
        // interface.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(),
                imagesIdsList, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are wired here; the page itself is loaded later through loadWV, after onStart has
        // set the WebView client.
        View v = inflater.inflate(ID, container, false);

        mWebView = v.findViewById(R.id.article_webview);

        mScrollView = v.findViewById(R.id.article_scroll_view);
        mScrollView.addOnScrollChangedCallback(this);
        mScrollView.setClipToPadding(false);

        mContentCornerBackgroundView = v.findViewById(R.id.content_corner_view);
        mBackgroundView = v.findViewById(R.id.article_background_view);

        // Fits the page's overview to the WebView width when loading.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //Allow javascript code to run in the Webview
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        //Custom Javascript interface to resize the photo in maximum screen size if the user click on it
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        // Anchor jumps in the page scroll the outer scroll view to the y value the page reports,
        // rather than scrolling the WebView itself.
        mWebView.addJavascriptInterface(new AnchorsJavascriptInterface(
                y -> mScrollView.smoothScrollTo(0, y)
        ), "AnchorsInterface");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Alpha 1 out of 255, so the WebView is almost fully transparent and the native background
        // view beneath shows through.
        mWebView.setBackgroundColor(0x01000000);

        // Compatibility mode lets a secure page load some insecure subresources, such as images,
        // while blocking others.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);
        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1 , params));

        if(mArticle!=null) {
            mWebView.setGbHref(mArticle.getUrl());
        }

        mWebView.setPageParams(getPageParams());

        // The top padding adds the navbar height so the content card starts below it; with
        // mMarginTop 0 and a 150 px navbar the top padding is 150.
        mBackgroundView.setPadding(mMarginLeft, mMarginTop + navbarHeight, mMarginRight, mMarginBottom);
        mBackgroundView.setShouldSoftClipOnChild(true);
        mBackgroundView.setShouldDrawOnChild(true);
        mBackgroundView.setSettingsShape(mShape);
        mBackgroundView.setSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId), mShape);
        mBackgroundView.setSettingsBackground(mBackground);

        GBSettingsBorder border = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        mBackgroundView.setBorderColor(border.getColor());
        mBackgroundView.setBorderSize(UiUtils.convertDpToPixel(border.getSize()));
        // The last two flags are true whenever either side margin is positive, so a card inset
        // from the screen sides is shaped on those edges.
        mBackgroundView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, mMarginLeft > 0 || mMarginRight > 0, mMarginLeft > 0 || mMarginRight > 0));

        // The sticker is shown for every subscription article; the fade and offers are added only
        // when the full version is missing.
        if (mArticle != null && mArticle.isAvailableForSubscription()) {

            mPremiumStickerView = v.findViewById(R.id.article_premium_sticker);
            configurePremiumSticker();

            if (!mArticle.isFullVersion()) {
                //Fading layout inits
                mFadingLayout = v.findViewById(R.id.overlay_view);
                mRestrictedContentView = v.findViewById(R.id.article_restricted_content_view);
                mRestrictedContentView.initUI(mSectionId);
                formatRestrictedContent();
            }
        }

        // The corner view is used only for a rounded shape over a fully opaque, non-transparent
        // background, where the card's corners would otherwise be visible.
        if( mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1.0f) {
            mContentCornerBackgroundView.initUI(mSectionId, mMarginLeft, mMarginRight);

            // Below an opaque navbar the corner view sits at the navbar's bottom edge and is shown
            // at once when there is no top margin to scroll past.
            if (!NavbarUtils.isNavbarBackgroundTransparent(mSectionId)) {
                mContentCornerBackgroundView.setY(navbarHeight);

                if (mDpMarginTop == 0) {
                    mContentCornerBackgroundView.displayBackground();
                }
            }
        }

        // Each time the screen state changes, the bottom system inset is added to the bottom
        // margin, while the other padding values stay as set above.
        final String insetsId = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), onScreenState -> {
            int bottom = InsetsManager.INSTANCE.getInsetValue(insetsId);
            mBackgroundView.setPadding(mMarginLeft, mMarginTop + navbarHeight, mMarginRight, mMarginBottom + bottom);
        });

        mViewModel = ViewModelProviders.of(requireActivity()).get(DetailsViewModel.class);

        // While the page is dragged (non-zero translation) the corner view is hidden; at rest it
        // follows the same scroll threshold as onScroll.
        mViewModel.getDragType().observe(getViewLifecycleOwner(), dragType -> {

            if(dragType.getTranslationY() != 0){
                mContentCornerBackgroundView.hideBackground();
            } else if(mScrollView.getScrollY() >=  (mDpMarginTop*screenDensity + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight:0))){
                mContentCornerBackgroundView.displayBackground();
            } else {
                mContentCornerBackgroundView.hideBackground();
            }
        });

        // Text selection is allowed or blocked by the section setting.
        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView's pausable processing, such as animations, while the fragment is not
        // in the foreground.
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();

        // Resume the webview videos if some
        Utils.resetWebViewVideosState(mWebView);
    }

    @Override
    public void onStart() {

        // Reset on every start, so the next onPageFinished runs the photo pass again.
        imagesRequested = false;
        // Screen width sent with every photo request, presumably to size the downloaded images.
        int screenWidth = UiUtils.getScreenWidth(GBApplication.getAppContext());

        mWebView.setWebViewClient(new CustomWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                List<GBItemPhoto> photosList = null;

                if (mArticle != null) {
                    photosList = mArticle.getImages();
                } else {
                    GBLog.e(TAG, "Article was not initialized");
                }

                // Re-applies the resolved size each time a page finishes, since setFontSize only
                // exists once the template has loaded.
                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }

                // Sticker and restricted-wrapper heights are known only after layout, so they are
                // sent to the page here.
                if (mArticle != null && mArticle.isAvailableForSubscription()) {
                    displayPremiumSticker();
                }

                Utils.handleDetailIframes(mWebView, mSectionId);

                // The page's anchors are handled by PluginWebView after every load.
                mWebView.handleAnchors();

                //Retrieve all images in detail of the article from DataManager & remove their URL from the html content
                if (photosList != null && !imagesRequested) {

                    // Each valid photo is removed from the stored HTML and requested from
                    // DataManager; imageRetrieved is called back with the local file.
                    for (GBItemPhoto photo : photosList) {

                        // Photos missing either a URL or an id are skipped, since both are needed
                        // to request the file and to target the element.
                        if (!Utils.areStringValid(photo.getUrl(), photo.getId())) {
                            continue;
                        }

                        // Pattern.quote makes dots and question marks in the URL literal;
                        // afterwards htmlContent holds no reference to that remote address.
                        htmlContent = htmlContent.replaceAll(Pattern.quote(photo.getUrl()), "");
                        //Retrieve image from DataManager
                        DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), ArticleDetailClassicFragment.this, screenWidth, Process.THREAD_PRIORITY_BACKGROUND);
                    }
                    // Set after the loop, so a later onPageFinished in the same start skips the
                    // whole pass.
                    imagesRequested = true;
                }

                // Adds a layout listener each time a page finishes, so the shared scroll state is
                // refreshed whenever the content height changes.
                mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        // First layout: register for selection changes so that the page becoming
                        // selected publishes its scroll state.
                        if(mPageIndexObserver == null) {

                            mPageIndexObserver = new Observer<Integer>() {

                                @Override
                                public void onChanged(Integer integer) {

                                    // The argument is boxed, so Objects.equals compares index
                                    // values; only the selected page writes its state.
                                    if(Objects.equals(integer, getArguments().get("index"))) {

                                        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                                    }
                                }
                            };

                            // The observer is tied to the view lifecycle and is removed
                            // automatically when the view is destroyed.
                            mViewModel.getSelectedItemIndex().observe(getViewLifecycleOwner(), mPageIndexObserver);

                        } else {

                            // Later layouts of the currently selected page publish its new scroll
                            // state at once.
                            if(Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("index"))) {
                                mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                            }
                        }
                    }
                });

                // Tells PluginWebView the page finished, passing this fragment, before the base
                // client's own handling.
                mWebView.onPageFinish(ArticleDetailClassicFragment.this);

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // YouTube and Vimeo links open their players, then internal links are tried, then
                // PluginWebView decides; returning true keeps the WebView from navigating itself.
                if (url != null && url.length() > 0) {
                    GBLog.d(TAG, "override url: " + url);

                    try {
                        // Both parsers run on every URL; a non-null result selects that player.
                        String youtubeId = Utils.getYoutubeIdFromUrl(url);
                        String vimeoUrl = Utils.getVimeoParams(url);

                        if(youtubeId != null) {
                            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeId, url);
                            return true;
                        } else if (vimeoUrl != null) {
                            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoUrl, url);
                            return true;
                        } else {
                            //Link could be internal, try GDL first!
                            boolean gdlOpened = GBLinksManager.instance().processInternalLink(url,
                                    GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId));
                            // An internal link handled by the links manager stops here; otherwise
                            // PluginWebView's interpretUrl result is returned.
                            if (gdlOpened) {
                                return true;
                            } else {
                                return mWebView.interpretUrl(url);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while routing is logged and the URL is still consumed, so
                        // the WebView never falls back to loading it.
                        GBLog.e(TAG, e.getMessage(), e);
                        return true;
                    }
                }

                // Null or empty URLs are consumed without any action.
                return true;
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                // Names must match the ones registered with addJavascriptInterface in
                // onCreateView, plus the plugin's post interface.
                return new String[] {PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "GalleryPicture", "VideoHTML5", "AnchorsInterface"};
            }
        });

        // The client is set before super.onStart, so anything the base class loads during start
        // already goes through it.
        super.onStart();
    }

    //--- SCROLL

    @Override
    public void onScroll(int xPos, int yPos) {

        // The scroll position goes to whichever of the three detail activities hosts this page, so
        // it can react to the scroll.
        if (getActivity() != null) {

            if (getActivity() instanceof ArticleDetailActivity) {
                ((ArticleDetailActivity) getActivity()).onScroll(xPos, yPos);
            }

            if (getActivity() instanceof BookmarkDetailActivity) {
                ((BookmarkDetailActivity) getActivity()).onScroll(xPos, yPos);
            }

            if (getActivity() instanceof SearchDetailActivity) {
                ((SearchDetailActivity) getActivity()).onScroll(xPos, yPos);
            }
        }

        // Every scroll refreshes the shared scroll state read by the drag layout.
        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));

        // Threshold is the top margin in pixels plus the navbar height when the navbar is
        // transparent; with 10 dp at density 2 and a 56 px transparent navbar, the corner view
        // shows from y = 76.
        if(yPos >= mDpMarginTop*screenDensity + (NavbarUtils.isNavbarBackgroundTransparent(mSectionId) ? navbarHeight:0)) {
            mContentCornerBackgroundView.displayBackground();
        } else {
            mContentCornerBackgroundView.hideBackground();
        }
    }

    //--------------------------------------------------------------------------------------------//
    //----------------------------------------- Getters ------------------------------------------//
    //--------------------------------------------------------------------------------------------//

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Adds the WebView's top offset inside its parent to its own scroll, giving a position in
     * parent coordinates.
     */
    public int getWebViewScrollY() {

        return mWebView.getScrollY() + mWebView.getTop();
    }

    //--------------------------------------------------------------------------------------------//
    //----------------------- Private content configuration methods ------------------------------//
    //--------------------------------------------------------------------------------------------//

    /**
     * METHOD THAT LOADS THE FORMATTED HTML CONTENT IN THE WEBVIEW
     */
    private void loadWV(int yPosition) {

        // Loads the stored page string, not a URL, so relative links and resources resolve against
        // the base URL chosen below.
        GBLog.d(TAG, "htmlContent = " + htmlContent);
        String baseUrl = Settings.getGbsettingsWebviewbaseurl();
        // An invalid setting, or one that is just "/", falls back to the app's own base URL.
        if(!Utils.isStringValid(baseUrl) || baseUrl.trim().contentEquals("/")) {
            baseUrl = GBLinksManager.getAppBaseURL();
        }
        // Passing a null history URL keeps the inline page out of navigation history.
        mWebView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * METHOD THAT FORMAT HTML CONTENT INTO REPLACING TAGS WITH THE CORRESPONDING STRING
     */
    private String formatHtml() {
        //Retrieve and format the HTML code
        String content = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
        // Fills the section template with the article's tags, then substitutes every placeholder
        // in the raw article_html page: CSS, fonts, sizes, colors, separators, RTL direction,
        // content and wrappers. Finally it blanks out photo sources and appends per-image shape
        // CSS.
        content = mArticle.replaceTagsInString(content);

        // Add sticker Wrapper if needed
        //==============================
        if(mArticle != null && mArticle.isAvailableForSubscription())
            content = "<div id=\"premiumStickerWrapper\"></div>" + content;
        //==============================

        //Remove iframe, Update iframe size & img size to be fitted in the actual screen size
        content = content.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        // Iframes are wrapped, and YouTube iframes adapted for the section, before the content is
        // placed into the page.
        content = Utils.encapsulateIframes(content);
        content = Utils.handleYoutubeIframe(content, mSectionId);

        //Remove every image in HTML content if the section is set to hide all images
        //--------------------------------------------------------------------
        String html = DataManager.instance().getStringFromResources(R.raw.article_html);
        // Custom CSS goes into its own style block after the template's first one, so its rules
        // override the template's.
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null){
            html = html.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Hiding photos appends a display:none rule for img before the template's closing style
        // tag.
        if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId)) {
            html = html.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
        }

        // Fixed viewport at device width with zoom locked to scale 1, so CSS px map to
        // density-independent units.
        html = html.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

        //Insert padding value
        html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), mDpPaddingLeft + "px");
        // replaceAll with Pattern.quote is needed because brackets are regex metacharacters;
        // without quoting, "[PADDINGLEFT]" would match single characters.
        html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mDpPaddingRight + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), mDpPaddingTop + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mDpPaddingBottom + "px");

        //Insert UI font value
        GBSettingsFont setting = Settings.getGbsettingsSectionDetailTitlefont(mSectionId);
        // Title and subtitle share getTitleAlign, so both center together or follow the reading
        // direction.
        String titleFontCSS = Utils.fontCss(setting, getTitleAlign());
        String titleFont = Utils.fontFaceCss(setting.getFontType(), DataManager.instance().getItemsAbsoluteUrl(setting.getUrlFont()));

        setting = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        int subtitleColor = setting.getColor();
        String subtitleFontCSS = Utils.fontCss(setting, getTitleAlign());
        String subtitleFont = Utils.fontFaceCss(setting.getFontType(), DataManager.instance().getItemsAbsoluteUrl(setting.getUrlFont()));

        setting = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        String textFont = Utils.fontFaceCss(setting.getFontType(), DataManager.instance().getItemsAbsoluteUrl(setting.getUrlFont()));
        // Body text is forced to the right in RTL; otherwise the section's own text alignment is
        // used.
        String textFontCSS = Utils.fontCss(setting, mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId));

        // All three font-face rules go into [FONT-FACE] together, each built from the font type
        // and its absolute font URL.
        String fontString = String.format("%s\n%s\n%s\n", titleFont, subtitleFont, textFont);
        html = html.replace("[FONT-FACE]", fontString);
        html = html.replaceAll(Pattern.quote("[TITLEFONT]"), titleFontCSS);
        html = html.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleFontCSS);
        html = html.replaceAll(Pattern.quote("[SUBTITLECOLOR]"), UiUtils.colorForCss(subtitleColor));
        html = html.replaceAll(Pattern.quote("[TEXTFONT]"), textFontCSS);
        // Writes the size resolved in recoverBundle as px.
        html = html.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A transparent link color means none was set, so links take the subtitle color.
        if (linkColor == Color.TRANSPARENT) {
            linkColor = subtitleColor;
        }
        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        //Separator
        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        html = html.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
        // The separator type is translated to a CSS border style.
        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        html = html.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // Centered headers give the separator auto side margins, which centers it; otherwise it
        // starts at the left edge.
        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")) {
            html = html.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "auto");
        } else {
            html = html.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "0");
        }

        String globalMargin;
        // Disabling global margins empties the placeholder; otherwise the rule forces a zero
        // margin.
        if (Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)) {
            globalMargin = "";
        } else {
            globalMargin = "0 !important";
        }

        html = html.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), globalMargin);
        // The blockquote style matches the reading direction.
        html = html.replace("[BLOCKQUOTE]", mIsRtl ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat());

        if (mIsRtl) {
            // Works only if the template contains this exact text, including the newline, after
            // <body>.
            html = html.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");
        }

        String replacement = content;

        // A preview article gets an empty wrapper after its content; its height is set from the
        // native restricted view in displayPremiumSticker.
        if (mArticle != null && mArticle.isAvailableForSubscription() && !mArticle.isFullVersion())
            replacement = content + "<div id=\"restrictedViewWrapper\"></div>";

        html = html.replace("[CONTENT]", replacement);

        // HTML5 video markup is processed by Utils for the section.
        html = Utils.replaceHtml5VideosScript(mSectionId, html);

        // Photos are blanked in the page so they are not fetched from the network; imageRetrieved
        // later supplies local files.
        List<GBItemPhoto> imagesList = mArticle.getImages();

        if (imagesList != null) {

            for (GBItemPhoto photo : imagesList) {

                // Only photos with both a URL and an id, and whose id appears in the page, are
                // blanked.
                if (!Utils.areStringValid(photo.getUrl(), photo.getId()) || !html.contains(photo.getId())) {
                    continue;
                }

                // Only exact src="url" attributes are emptied; the element stays so fadeIn can
                // find it by id.
                html = html.replaceAll(Pattern.quote("src=\"" + photo.getUrl() + "\""), "src=\"\"");
            }
        }

        // Handle title alignment if premium article
        //===========================================
        if(mArticle != null && mArticle.isAvailableForSubscription())
            html = html.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "margin-top:14px;");
        else
            html =  html.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "");
        //===========================================

        html = html.replaceAll("</style>", Utils.generateDetailImagesShapeCss(imagesList, mShape) + "\n" +
                " </style>");

        // The finished page is returned for htmlContent; loadWV loads it later.
        return html;
    }


    /**
     * METHOD THAT RECOVER THE ALIGNEMENT OF TEXT IN THE HEADER
     */
    private String getTitleAlign() {
        // Centered headers stay centered in both directions; otherwise RTL aligns right and LTR
        // left.
        return Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center") ?
                "center" : (mIsRtl ? "right" : "left");
    }

    /**
     * METHOD THAT FORMAT THE OVERLAY PART OF THE ADAPTER IF IT IS NOT FREE
     */
    public void formatRestrictedContent() {

        // Converts the same dp padding the HTML uses, so the overlay's sides match the text
        // column.
        int paddingLeft = UiUtils.convertDpToPixel(mDpPaddingLeft);
        int paddingRight = UiUtils.convertDpToPixel(mDpPaddingRight);

        // The bottom padding uses the left value, giving equal spacing under the offers.
        mRestrictedContentView.setPadding(paddingLeft, 0, paddingRight, paddingLeft);

        // The gradient is tinted with the card background at its opacity, so the text fades into
        // the card color.
        int blendedColor = UiUtils.addOpacity(mBackground.getColor(), mBackground.getOpacity());
        Drawable gradientDrawable = DataManager.getVectorDrawableFromResource(R.drawable.gradient_overlay);
        Drawable coloredDrawable = UiUtils.createColoredDrawable(gradientDrawable, blendedColor);

        //Configure the fading layout overlay
        mFadingLayout.setBackground(coloredDrawable);

        //Configure the whole overall
        mRestrictedContentView.setBackgroundColor(Color.TRANSPARENT);

        // Both views are shown only through this method, which runs only for preview articles.
        mFadingLayout.setVisibility(View.VISIBLE);
        mRestrictedContentView.setVisibility(View.VISIBLE);

        //There might be some margins, so we cannot set the overlay under the full screen
        // we set margins manually so that margins don't try to overlap themselves
        RelativeLayout.LayoutParams fadingLayoutParams = (RelativeLayout.LayoutParams) mFadingLayout.getLayoutParams();
        // Side margins are set in code so the overlay covers the text column but not the card's
        // side margins.
        fadingLayoutParams.leftMargin = paddingLeft;
        fadingLayoutParams.rightMargin = paddingRight;
        mFadingLayout.setLayoutParams(fadingLayoutParams);
    }

    private void configurePremiumSticker() {

        // The sticker floats above the page; the HTML reserves space for it through
        // premiumStickerWrapper.
        mPremiumStickerView.setVisibility(View.VISIBLE);
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);
        final int paddingLeft = UiUtils.convertDpToPixel(mDpPaddingLeft);
        final int paddingRight = UiUtils.convertDpToPixel(mDpPaddingRight);

        // Fixed 24 dp top padding, converted to pixels, separating the sticker from the card top.
        final int paddingTop = UiUtils.convertDpToPixel(24);
        final int paddingBottom = 0;
        mPremiumStickerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // Centered headers center the sticker; otherwise RTL forces right and LTR uses the
        // section's alignment.
        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")) {
            mPremiumStickerView.setAlignment("center");
        } else {
            mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));
        }

        // Keeps the sticker drawn above the WebView.
        mPremiumStickerView.bringToFront();
    }

    private void displayPremiumSticker() {

        if(mWebView != null) {

            // View heights in pixels are divided by density to get CSS px; a 96 px sticker at
            // density 2 sends 48.
            float stickerHeight = mPremiumStickerView.getHeight() / screenDensity;
            mWebView.loadUrl( "javascript:updatePremiumStickerHeight(" + stickerHeight + ");");

            if (mRestrictedContentView != null) {
                // The restricted wrapper is sized only when the preview views exist.
                mWebView.loadUrl( "javascript:updateRestrictedWrapperHeight(" + mRestrictedContentView.getHeight() / screenDensity + ");");
            }
        }
    }

    //--------------------------------------------------------------------------------------------//
    //-------------------------------- ImageListener Methods -------------------------------------//
    //--------------------------------------------------------------------------------------------//

    @Override
    public void imageRetrieved(String imageId, String imageFile) {

        // Called by DataManager for each photo requested in onPageFinished, with the image id and
        // the local file path.
        GBLog.i(TAG, "Image retrieved " + imageFile);

        if (mWebView != null) {

            StringBuilder str = new StringBuilder();
            str.append("javascript:fadeIn('").append(imageId).append("', '").append("file://").append(imageFile);
            str.append("', ").append(FADE_IN_TIME).append(", ").append(-1).append(", ");

            // The last argument is 1 when the section disables the diaporama and 0 otherwise.
            str.append(Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);
            str.append(");");
            GBLog.d(TAG, "Load image in Webview : " + str.toString());
            mWebView.loadUrl(str.toString());
        }

        // One second after each image, iframe handling runs again, since inserted images can shift
        // or resize the layout around iframes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mWebView, mSectionId);
            }
        }, 1000);
    }

    @Override
    public void loadWV() {

        // Offset is the top margin in pixels plus the navbar height; 8 dp at density 3 with a 150
        // px navbar gives 174.
        int yPosition = (int) (mDpMarginTop * screenDensity);

        yPosition += navbarHeight;

        loadWV(yPosition);
    }
}
