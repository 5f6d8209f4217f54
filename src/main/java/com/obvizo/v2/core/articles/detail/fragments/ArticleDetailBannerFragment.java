/*
 * Shows one article as an HTML page in a plugin web view, under an optional header image that
 * shrinks as the outer scroll view moves. onCreate reads the arguments, the section settings and
 * the cached article, then builds the full page in formatHtml, which also picks the header image
 * and removes it from the body. onCreateView binds the views, adds the JavaScript interfaces and
 * sizes the header and the web view margin. onStart installs a web view client whose
 * onPageFinished applies the font size and sticker heights and requests article photos, which then
 * arrive through imageRetrieved and fade in through JavaScript. onScroll resizes the header,
 * toggles the corner background and forwards an adjusted offset to the hosting activity.
 */
package com.obvizo.v2.core.articles.detail.fragments;

import android.app.Activity;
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
import android.widget.ImageView;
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
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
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
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Is registered as the DataManager image listener for every photo requested in onPageFinished, and
 * as the scroll callback on the outer scroll view, so both imageRetrieved and onScroll run against
 * this fragment's own views and layout fields.
 */
public class ArticleDetailBannerFragment extends ContentWebViewBaseFragment implements IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    /**
     * Made visible only when the detail shape is not sharp and the background colour is opaque
     * with opacity 1; otherwise it stays in its layout state and cornerViewHeight remains 0.
     */
    protected ContentCornerBackgroundView contentCornerBackgroundView;
    protected RelativeLayout mScrollViewContent;
    static final String TAG = ArticleDetailBannerFragment.class.getSimpleName();
    /**
     * Layout resource inflated in onCreateView; the view ids looked up there must exist in it.
     */
    static final int ID = R.layout.article_content_detail_banner_fragment;

    private PluginWebView mWebView;
    private ObservableScrollView mScrollView;
    private ImageView imageHeader;
    /**
     * Complete page produced by formatHtml and loaded by loadWV; it is the empty string when the
     * article could not be recovered, and onPageFinished strips photo URLs from it as it requests
     * each photo.
     */
    private String mHtmlContent;
    protected String mHtmlTemplate;
    protected String mSectionId;
    protected GBArticle mArticle;

    /**
     * Zero or negative means no size has been found yet; recoverBundle falls back through several
     * sources while the value stays at or below zero.
     */
    private int mTextFontSize = 0;

    /**
     * Padding in dp, written into the page CSS as px values and converted to pixels for native
     * views such as the sticker and the restricted content view.
     */
    public int mDpPaddingLeft = 16, mDpPaddingRight = 16, mDpPaddingTop = 16, mDpPaddingBottom = 16;
    private Handler mHandler;
    private DetailsViewModel mViewModel;
    private String mArticleId;
    /**
     * Placeholder until onCreate computes the real header height from the screen width, or from a
     * dimension resource when there is no activity.
     */
    public float imageContainerInitialHeight = 1;
    /**
     * Divides pixel heights before they are passed to page scripts; onCreate replaces 0 with 1 so
     * the division cannot fail.
     */
    private float screenDensity;
    public int mAdditionalImageContainerHeight = 0;
    /**
     * Starts true and is cleared when getFirstImageAndReplaceInHTML or onCreateView finds no
     * usable header image; layout, sticker placement and scroll handling all branch on it.
     */
    public boolean hasHeaderImage = true;
    public int navbarHeight;
    /**
     * Nonzero only when the navbar is opaque and this is not the no-navbar subclass, so the header
     * starts below the collapsed navbar.
     */
    protected int imageContainerTopMargin = 0;
    /**
     * Height by which the rounded corner overlaps the header; subtracted from the web view margin
     * so the content's corner sits over the image.
     */
    protected int cornerViewHeight = 0;
    /**
     * Pixel paddings fixed once in the constructor from the default 16 dp values.
     */
    private final int mPaddingLeft, mPaddingRight;
    private RestrictedContentView mRestrictedContentView;
    private FrameLayout mFadingLayout;
    private OpenPhotoJavascriptInterface mOpenPhotoJavascriptInterface;
    public PremiumStickerView mPremiumStickerView;
    public boolean mIsRtl = false;
    private GBSettingsShape mShape;
    private GBSettingsBorder mBorder;
    private GBSettingsBackground mBackground;
    /**
     * Set by getFirstImageAndReplaceInHTML during formatHtml; onCreateView reads it to load the
     * header and decide whether a header is shown at all.
     */
    private String mHeaderImageUrl = null;
    private String mLargeHeaderImageUrl = null;
    private String mHeaderImageId = null;
    private GBRelativeLayout mImageHeaderContainer;
    protected GBBackgroundViewV2 mBackgroundView;

    /**
     * Created on the first layout change after the page finishes, so the selected-index observer
     * is registered once per fragment.
     */
    private Observer<Integer> mPageIndexObserver = null;

    public ArticleDetailBannerFragment() {

        mDpPaddingLeft = 16;
        mDpPaddingRight = 16;
        mDpPaddingTop = 16;
        mDpPaddingBottom = 16;
        // Handler used by imageRetrieved to delay iframe handling by one second.
        mHandler = new Handler();
        mPaddingLeft = UiUtils.convertDpToPixel(mDpPaddingLeft);
        mPaddingRight = UiUtils.convertDpToPixel(mDpPaddingRight);
        // Arguments are attached only after construction, so onCreate calls recoverBundle again to
        // read them.
        recoverBundle(getArguments());
    }

    /**
     * Restores ids, article and template from the arguments; the text size comes first from the
     * user's saved preference, then the text_size argument, then the hosting detail activity.
     */
    private void recoverBundle(Bundle arguments) {
        if (arguments != null) {

            mSectionId = arguments.getString("section_id");
            mArticleId = arguments.getString("article_id");

            try {
                // The cache lookup result is cast to an article; on any failure the error is
                // logged and mArticle stays null, which later code checks before use.
                mArticle = (GBArticle) DataManager.instance().getItemFromCacheForDetails(mArticleId);
            } catch (Exception e) {
                GBLog.e(TAG, "Article could not be recovered");
            }

            mHtmlTemplate = arguments.getString("htmlTemplate");

            // Get the text size picked by the user
            mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Activity.MODE_PRIVATE).getInt("textSize", -1);

            // If no picked text size go and get default value from article (numeric values)
            if (mTextFontSize <= 0) {
                // For example, an unset preference gives -1, so an argument of 18 becomes the
                // size; an argument of 0 or less moves on to ask the activity.
                mTextFontSize = arguments.getInt("text_size", -1);
                if (mTextFontSize <= 0 && getActivity() instanceof ArticleDetailActivity) {
                    mTextFontSize = ((ArticleDetailActivity) getActivity()).getmArticleTextSize();
                } else if (mTextFontSize <= 0 && getActivity() instanceof SearchDetailActivity) {
                    mTextFontSize = ((SearchDetailActivity) getActivity()).getmArticleTextSize();
                } else if (mTextFontSize <= 0 && getActivity() instanceof BookmarkDetailActivity) {
                    mTextFontSize = ((BookmarkDetailActivity) getActivity()).getmArticleTextSize();
                }
            }

        }
    }

    /**
     * Builds the fragment and its argument bundle; this is the path by which recoverBundle later
     * finds a section id, article id and template.
     */
    public static ArticleDetailBannerFragment newInstance(String sectionId, GBArticle article, int textSize, String htmlTemplate, int index) {
        ArticleDetailBannerFragment f = new ArticleDetailBannerFragment();

        // Supply parameters as an argument.
        Bundle args = f.buildArgumentsBundle(sectionId, article, textSize, htmlTemplate, index);

        f.setArguments(args);

        return f;
    }

    protected Bundle buildArgumentsBundle(String sectionId, GBArticle article, int textSize, String htmlTemplate, int index) {
        Bundle args = new Bundle();

        args.putString("section_id", sectionId);
        // Only the article id is stored; the article itself is fetched again from the DataManager
        // details cache in recoverBundle.
        args.putString("article_id", article.getId());
        args.putInt("text_size", textSize);
        // A null template falls back to the section's configured detail template.
        args.putString("htmlTemplate", htmlTemplate == null ? Settings.getGbsettingsSectionDetailHtmltemplate(sectionId) : htmlTemplate);
        // Position of this page; the page-index observer compares it with the selected item index
        // to decide whether this page reports its scroll state.
        args.putInt("index", index);

        return args;
    }

    /**
     * Stores the size and, once the view exists, runs the page's setFontSize script; before
     * onCreateView it only records the size for onPageFinished to apply.
     */
    public void updateFontSize(int size) {
        mTextFontSize = size;

        // Update font size in html view
        if (mWebView != null) {
            mWebView.loadUrl("javascript:setFontSize(" + size + ");");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here because the arguments are available by this point in the lifecycle.
        recoverBundle(getArguments());
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        navbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);

        screenDensity = getResources().getDisplayMetrics().density;
        // Guards the later pixel-to-CSS divisions in displayPremiumSticker against a zero density.
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        mShape = Settings.getGbsettingsSectionsDetailShapeWithV6Fallback(mSectionId);
        mBackground = Settings.getGbsettingsSectionsDetailBackground(mSectionId);
        mBorder = Settings.getGbsettingsSectionsDetailBorder(mSectionId);
        // Same test as in onCreateView; when it fails cornerViewHeight stays 0 and every margin
        // that subtracts it is unchanged.
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1)
            cornerViewHeight = getResources().getDimensionPixelSize(R.dimen.article_detail_content_corner_height);

        if (getActivity() != null)
            imageContainerInitialHeight = (UiUtils.getScreenWidth(getActivity()) / 1.5f) + mAdditionalImageContainerHeight;
        else
            imageContainerInitialHeight = getResources().getDimension(R.dimen.article_content_detail_banner_image_header_height) + mAdditionalImageContainerHeight;

        if (!NavbarUtils.isNavbarTransparent(mSectionId) && !(this instanceof ArticleDetailBannerNoNavbarFragment))
            imageContainerTopMargin = NavbarUtils.getCollapsedNavbarHeight(mSectionId);

        if (mArticle != null) {
            // Must run before onCreateView because building the page also sets the header image
            // fields and hasHeaderImage that the layout reads.
            mHtmlContent = formatHtml();
            GBLog.bigString(TAG, new StringBuilder(mHtmlContent));
        } else {
            mHtmlContent = "";
            GBLog.e(TAG, "Article was not initialized");
        }

        // Keyed by photo id in insertion order, so the gallery keeps the article's image order.
        LinkedHashMap<String, GBPhotoGalleryContent> photos = new LinkedHashMap<>();

        if (mArticle != null &&
                        mArticle.getImages() != null &&
                        mArticle.getImages().size() != 0) {
            int maxNumber = mArticle.getImages().size();
            for (int index = 0; index < maxNumber; ++index) {
                // Null entries in the image list are skipped rather than added.
                if (mArticle.getImages().get(index) != null)
                    photos.put(mArticle.getImages().get(index).getId(), new GBPhotoGalleryContent(mArticle.getImages().get(index).getUrl(), mArticle.getImages().get(index).getLargeUrl()));
            }
        }

        // The last argument lets the section disable opening photos from the page.
        mOpenPhotoJavascriptInterface = new OpenPhotoJavascriptInterface(getActivity(), photos, this, Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment manager adds the returned view.
        final View view = inflater.inflate(ID, container, false);

        // Bind views
        mWebView = view.findViewById(R.id.article_webview);
        mBackgroundView = view.findViewById(R.id.article_content_background);
        mScrollViewContent = view.findViewById(R.id.scrollView_content);

        if (mArticle != null && mArticle.isAvailableForSubscription()) {
            // Subscription articles show a sticker, placed over the image in the infos subclass
            // when a header exists, otherwise in its standard slot.
            if (this instanceof ArticleDetailBannerInfosFragment && hasHeaderImage)
                mPremiumStickerView = view.findViewById(R.id.article_premium_sticker_over_image);
            else
                mPremiumStickerView = view.findViewById(R.id.article_premium_sticker);

            configurePremiumSticker();

            // Truncated subscription articles also show a fading overlay and the restricted
            // content view at the end of the text.
            if (!mArticle.isFullVersion()) {

                mFadingLayout = view.findViewById(R.id.overlay_view);
                mRestrictedContentView = view.findViewById(R.id.article_restricted_content_view);
                mRestrictedContentView.initUI(mSectionId);
                formatRestrictedContent();
            }
        }

        mScrollView = view.findViewById(R.id.scroll_view);
        mScrollView.setDisallowChildFocus();
        // Routes scrolling of the outer scroll view to onScroll, which drives the shrinking
        // header.
        mScrollView.addOnScrollChangedCallback(this);
        mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScrollView.setClipToPadding(false);

        Utils.allowTextSelection(mWebView, Settings.getGbsettingsSectionsDetailTextselectionenabled(mSectionId));

        // Configure webview and add its Javascript interfaces
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setAllowFileAccess(true);

        // The interface names given here must match those returned by getJavascriptInterfaceNames
        // in the client set up in onStart.
        mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity(), mSectionId), "VideoHTML5");
        mWebView.addJavascriptInterface(mOpenPhotoJavascriptInterface, "GalleryPicture");
        // Anchor jumps scroll the outer scroll view rather than the web view, because the page
        // sits inside that scroll view.
        mWebView.addJavascriptInterface(new AnchorsJavascriptInterface(y -> mScrollView.smoothScrollTo(0, y)),
                "AnchorsInterface");

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // An ARGB value with alpha 1 out of 255, so the web view is nearly transparent and the
        // background view beneath it shows through.
        mWebView.setBackgroundColor(0x01000000);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);

        mWebView.init(new PluginWebView.PluginSettings(mSectionId, -1, pluginParams));

        if (mArticle != null)
            mWebView.setGbHref(mArticle.getUrl());

        // Page parameters come from the base fragment and are handed to the plugin web view before
        // any page loads.
        mWebView.setPageParams(getPageParams());

        // The background view draws the section shape, shadow, colour and border behind the
        // content.
        mBackgroundView.setShouldDrawOnChild(true);
        mBackgroundView.setShouldSoftClipOnChild(true);
        mBackgroundView.setSettingsShape(mShape);
        mBackgroundView.setSettingsShadow(Settings.getGbsettingsSectionsDetailShadowWithV6Fallback(mSectionId), mShape);
        mBackgroundView.setSettingsBackground(mBackground);
        mBackgroundView.setBorderColor(mBorder.getColor());
        mBackgroundView.setBorderSize(UiUtils.convertDpToPixel(mBorder.getSize()));
        mBackgroundView.setBackgroundShapeInfo(new GBBackgroundShapeInfo(true, true, false, false));

        imageHeader = view.findViewById(R.id.image_header);
        imageHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);

        mImageHeaderContainer = view.findViewById(R.id.image_header_container);
        mImageHeaderContainer.setIsRtl(mIsRtl);

        // Sets the header container to its starting height and pushes it below an opaque navbar.
        RelativeLayout.LayoutParams imageHeaderParams = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
        imageHeaderParams.height = (int) imageContainerInitialHeight;
        imageHeaderParams.topMargin = imageContainerTopMargin;
        mImageHeaderContainer.setLayoutParams(imageHeaderParams);

        // Hide Header image if none
        if (mHeaderImageUrl != null && mHeaderImageUrl.length() != 0) {
            DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader, null);

            if (mHeaderImageId == null && mArticle != null) {
                // Looks up the id by matching URL; the loop does not stop, so the last matching
                // image wins.
                for (int i = 0; i < mArticle.getImages().size(); i++) {
                    if (Utils.isStringValid(mArticle.getImages().get(i).getUrl()) &&
                                    mArticle.getImages().get(i).getUrl().equals(mHeaderImageUrl)) {
                        mHeaderImageId = mArticle.getImages().get(i).getId();
                    }
                }
            }

            // If the header is not yet in the gallery map, the map is rebuilt with a "header"
            // entry first; for example {a, b} becomes {header, a, b}, so the header opens as the
            // first gallery photo.
            if (!mOpenPhotoJavascriptInterface.getmList().containsKey(mHeaderImageId)) {
                LinkedHashMap<String, GBPhotoGalleryContent> list = new LinkedHashMap<>(mOpenPhotoJavascriptInterface.getmList());
                mOpenPhotoJavascriptInterface.getmList().clear();
                mOpenPhotoJavascriptInterface.getmList().put("header", new GBPhotoGalleryContent(mHeaderImageUrl, mLargeHeaderImageUrl));
                mOpenPhotoJavascriptInterface.getmList().putAll(list);
                mHeaderImageId = "header";
            }

            imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping opens the gallery at the header entry unless the section disables
                    // the slideshow or photo clicks.
                    if (!Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) && !Settings.getGbsettingsSectionDetailClickphotodisabled(mSectionId))
                        mOpenPhotoJavascriptInterface.showDetailGalleryImage(mHeaderImageId, true, 0, imageHeader.getHeight(), 0, 0);
                }
            });
        } else
            hasHeaderImage = false;

        if (!hasHeaderImage)
            mImageHeaderContainer.setVisibility(View.GONE);

        // With a header of 720 px and a top margin of 150 px this is 870; without a header and
        // with a 150 px navbar and a 40 px corner it is 190.
        int webViewTopMargin = (hasHeaderImage ? (int) (imageContainerInitialHeight + imageContainerTopMargin) : navbarHeight + cornerViewHeight);

        // Set webview margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
        // Subtracting the corner height lets the rounded corner overlap the header; for the
        // numbers above the margin becomes 830 or 150.
        layoutParams.topMargin = webViewTopMargin - cornerViewHeight;
        mWebView.setLayoutParams(layoutParams);

        contentCornerBackgroundView = view.findViewById(R.id.content_corner_view);
        if (mShape.getType() != GBUIShape.ShapeType.SHARP && mBackground.getColor() != Color.TRANSPARENT && mBackground.getOpacity() == 1) {
            initCornerView();
            configureCornerView();
        }

        // Each change in screen state reapplies the bottom inset through onScreenStateChanged.
        InsetsManager.INSTANCE.getScreenState(getInsetsId()).observe(getViewLifecycleOwner(), onScreenState -> onScreenStateChanged(onScreenState));

        // The view model belongs to the activity, so every page fragment shares its drag type,
        // selected index and scroll state.
        mViewModel = ViewModelProviders.of(getActivity()).get(DetailsViewModel.class);
        mViewModel.getDragType().observe(getViewLifecycleOwner(), dragType -> {
            // While the content is being dragged the corner background is hidden regardless of
            // scroll position.
            if (dragType.getTranslationY() != 0) {
                contentCornerBackgroundView.hideBackground();
                return;
            }
            if (this.hasHeaderImage) {
                // Shows the corner once the scroll reaches the header height minus the corner,
                // minus the navbar height when the navbar background is opaque and the header has
                // not moved; for 720, 40 and 150 the threshold is 530 px.
                if (mScrollView.getScrollY() >= (imageContainerInitialHeight - cornerViewHeight) - (isNavbarTransparent(true) || mImageHeaderContainer.getY() != 0 ? 0 : navbarHeight)) {
                    contentCornerBackgroundView.displayBackground();
                }
            } else if (isNavbarTransparent(true)) {
                if (mScrollView.getScrollY() >= navbarHeight) {
                    contentCornerBackgroundView.displayBackground();
                } else {
                    contentCornerBackgroundView.hideBackground();
                }
            } else {
                contentCornerBackgroundView.displayBackground();
            }
        });

        return view;
    }

    /**
     * Only the bottom padding changes, so content can scroll clear of the system inset for this
     * section.
     */
    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
        int bottom = InsetsManager.INSTANCE.getInsetValue(getInsetsId());
        mScrollViewContent.setPadding(mScrollViewContent.getPaddingLeft(), mScrollViewContent.getPaddingTop(), mScrollViewContent.getPaddingRight(), bottom);
    }

    /**
     * For section id "s1" the key is "s1details".
     */
    protected String getInsetsId() {
        return mSectionId + "details";
    }

    public void initCornerView() {
        contentCornerBackgroundView.initUI(mSectionId);
        contentCornerBackgroundView.setVisibility(View.VISIBLE);
    }

    protected void configureCornerView() {
        if (hasHeaderImage) {
            // For a 720 px header, a 40 px corner and an opaque 150 px navbar the corner sits at
            // 830 px, the same line as the web view top.
            contentCornerBackgroundView.setY(imageContainerInitialHeight - cornerViewHeight + (isNavbarTransparent(false) ? 0 : navbarHeight));
        } else {
            contentCornerBackgroundView.setY(navbarHeight);
            // Without a header, an opaque navbar background means the corner is shown immediately.
            if (!isNavbarTransparent(true)) {
                contentCornerBackgroundView.displayBackground();
            }
        }
    }

    /**
     * Reset on every onStart and set after the first finished load, so photos are requested once
     * per start.
     */
    private boolean imagesRequested;

    @Override
    public void onStart() {
        imagesRequested = false;
        // Photos are requested at full screen width.
        final int screenWidthPixels = UiUtils.getScreenWidth(GBApplication.getAppContext());
        mWebView.setWebViewClient(new CustomWebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                List<GBItemPhoto> arrayImages = null;
                if (mArticle != null) {
                    arrayImages = mArticle.getImages();
                } else {
                    GBLog.e(TAG, "Article was not initialized");
                }

                // Reapplies the stored size once the page's setFontSize script exists; zero means
                // no size was found.
                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }

                // Iframes and anchors are handled only after the page has loaded, since both act
                // on page elements.
                Utils.handleDetailIframes(mWebView, mSectionId);
                mWebView.handleAnchors();

                if (mArticle != null && mArticle.isAvailableForSubscription())
                    displayPremiumSticker();

                if (arrayImages != null && !imagesRequested) {

                    for (GBItemPhoto photo : arrayImages) {
                        // Only photos whose id occurs in the page are fetched; each result arrives
                        // in imageRetrieved, and its URL is stripped from the stored page copy.
                        if (Utils.areStringValid(photo.getUrl(), photo.getId()) && mHtmlContent.contains(photo.getId())) {
                            mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(photo.getUrl()), "");

                            DataManager.instance().getItemPhoto(photo.getId(), photo.getUrl(), ArticleDetailBannerFragment.this, screenWidthPixels, Process.THREAD_PRIORITY_BACKGROUND);
                        }
                    }

                    imagesRequested = true;
                }

                // Adds a layout listener that registers the selected-index observer on its first
                // call; later calls push this page's scroll state when it is the selected page.
                mScrollView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    if (mPageIndexObserver == null) {
                        mPageIndexObserver = new Observer<Integer>() {
                            @Override
                            public void onChanged(Integer selectedIndex) {
                                // The stored index is boxed, so Objects.equals compares it with
                                // the selected index without a null check.
                                if (Objects.equals(selectedIndex, getArguments().get("index"))) {
                                    mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                                }
                            }
                        };

                        mViewModel.getSelectedItemIndex().observe(getViewLifecycleOwner(), mPageIndexObserver);
                    } else if (Objects.equals(mViewModel.getSelectedItemIndex().getValue(), getArguments().get("index"))) {
                        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));
                    }
                });

                // The plugin web view is told the page finished before the base client's own
                // handling runs.
                mWebView.onPageFinish(ArticleDetailBannerFragment.this);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                GBLog.d(TAG, " loading resource : " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Empty or null URLs are consumed so the web view does not navigate.
                if (url != null && url.length() > 0) {
                    try {
                        // If internal link : overriden
                        GBLinkContextBundle bundle = GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId);
                        // Order of handling: links the app can open internally, then YouTube, then
                        // Vimeo, then whatever the plugin web view interprets.
                        if (GBLinksManager.instance().processInternalLink(url, bundle)) {
                            return true;
                        }

                        String youtubeId = Utils.getYoutubeIdFromUrl(url);
                        String vimeoParam = Utils.getVimeoParams(url);

                        if (youtubeId != null) {
                            GBLinksManager.openYoutubePlayer(requireActivity(), youtubeId, url);
                            return true;
                        } else if (vimeoParam != null) {
                            GBLinksManager.openVimeoPlayer(requireActivity(), vimeoParam, url);
                            return true;
                        } else {
                            return mWebView.interpretUrl(url);
                        }

                    } catch (Exception e) {
                        // Any failure while routing a link is logged and the navigation is
                        // consumed.
                        GBLog.e(TAG, e.getMessage(), e);
                        return true;
                    }
                } else {
                    return true;
                }
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                // Names the client treats as page interfaces; they match those added in
                // onCreateView plus the plugin post interface.
                return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "GalleryPicture", "VideoHTML5", "AnchorsInterface"};
            }
        });
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        // Resets embedded video state when the page becomes visible again.
        Utils.resetWebViewVideosState(mWebView);
    }

    @Override
    protected void loadWV() {
        // An empty base URL, or one that trims to "/", is replaced by the app base URL so relative
        // resources in the page resolve.
        String baseUrl = Settings.getGbsettingsWebviewbaseurl();

        if (!Utils.isStringValid(baseUrl) || baseUrl.trim().contentEquals("/")) {
            baseUrl = GBLinksManager.getAppBaseURL();
        }

        mWebView.loadDataWithBaseURL(baseUrl, mHtmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Fill the HTML with the content of the article and the formats settings
     */
    protected String formatHtml() {

        GBLog.i(TAG, "formatHtml ");

        //Get first image source and replace it
        String content = getFirstImageAndReplaceInHTML(mArticle.getContent());
        // Then initialize the HTML with the template and add the content
        String html = mHtmlTemplate.replace("[CONTENT]", Utils.formatNewLinesInContent(content));

        // Replace all fields with real values
        html = mArticle.replaceTagsInString(html);

        // Handle Iframe and addapt width/height/max-width
        html = html.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        html = Utils.encapsulateIframes(html);
        html = Utils.handleYoutubeIframe(html, mSectionId);

        // The infos subclass without a header and without a title placeholder in its template gets
        // a date block with a title heading placed above the content.
        if (this instanceof ArticleDetailBannerInfosFragment && !hasHeaderImage && !mHtmlTemplate.contains("[TITLE]")) {

            String htmlHeader = "<br />" +
                    "<div class=\"date\">" +
                    Settings.getGbsettingsSectionDetailInfoscontenttype(mSectionId).replace("\\n", "<br />") +
                    "</div>";

            // Turns a bare title placeholder in the configured text into a heading before the
            // article tags fill it in.
            htmlHeader = htmlHeader.replace("[TITLE]", "<h1>[TITLE]</h1>");

            // Replace all fields with real values
            htmlHeader = mArticle.replaceTagsInString(htmlHeader);

            if (mArticle != null && mArticle.isAvailableForSubscription())
                htmlHeader = "<div id=\"premiumStickerWrapper\"></div>" + htmlHeader;

            html = htmlHeader + html;
        }

        String premiumStickerScript = "<div id=\"premiumStickerWrapper\"></div>";

        // A sticker placeholder is added at the top unless the article body already contains one;
        // displayPremiumSticker later sets its height.
        if (!(content.contains("premiumStickerWrapper")) && mArticle != null && mArticle.isAvailableForSubscription())
            html = premiumStickerScript + html;

        // Truncated articles get a wrapper at the end whose height matches the native restricted
        // content view.
        if (mArticle != null && mArticle.isAvailableForSubscription() && !mArticle.isFullVersion()) {
            premiumStickerScript = "<div id=\"restrictedViewWrapper\"></div>";
            html = html + premiumStickerScript;
        }

        // The outer page comes from a raw resource; the steps below fill its placeholders.
        String htmlCase = DataManager.instance().getStringFromResources(R.raw.article_html);

        // Replace override css
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace acts on every closing style tag, so the custom CSS follows each style
            // block.
            htmlCase = htmlCase.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Hide all images if the section is set to hide photos
        if (Settings.getGbsettingsSectionDetailHidephotos(mSectionId)) {
            // Hiding photos is done by CSS inside each style block, not by removing the tags.
            htmlCase = htmlCase.replace("</style>", "\nimg {\ndisplay:none\n}\n</style>");
        }

        // Replace pattern's for the paddings
        htmlCase = htmlCase.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
        // Dp values are written as px; with the default padding this gives "16px".
        htmlCase = htmlCase.replaceAll(Pattern.quote("[PADDINGLEFT]"), mDpPaddingLeft + "px");
        htmlCase = htmlCase.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mDpPaddingRight + "px");

        // Subscription articles get no top padding, so the text follows the sticker directly.
        htmlCase = htmlCase.replaceAll(Pattern.quote("[PADDINGTOP]"), (mArticle.isAvailableForSubscription() ? 0 : mDpPaddingTop) + "px");

        // Truncated articles get no bottom padding, so the fading overlay meets the text end.
        htmlCase = htmlCase.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), (mArticle.isFullVersion() ? mDpPaddingBottom : 0) + "px");

        // get the contextualized font settings
        GBSettingsFont title = Settings.getGbsettingsSectionDetailTitlefont(mSectionId);
        String titleFontCss = Utils.fontCss(title, getTitleAlign());
        String titleFontFaceCss = Utils.fontFaceCss(title.getFontType(), DataManager.instance().getItemsAbsoluteUrl(title.getUrlFont()));

        GBSettingsFont infos = Settings.getGbsettingsSectionDetailSubtitlefont(mSectionId);
        String infosFontCss = Utils.fontCss(infos, getTitleAlign());
        String infosFontFaceCss = Utils.fontFaceCss(infos.getFontType(), DataManager.instance().getItemsAbsoluteUrl(infos.getUrlFont()));

        GBSettingsFont text = Settings.getGbsettingsSectionDetailTextfont(mSectionId);
        // Body text is right-aligned in RTL sections, whatever alignment is configured.
        String contentFontCss = Utils.fontCss(text, mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId));
        String contentFontFaceCss = Utils.fontFaceCss(text.getFontType(), DataManager.instance().getItemsAbsoluteUrl(text.getUrlFont()));

        htmlCase = htmlCase.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, infosFontFaceCss, contentFontFaceCss));

        // place the contextualized font settings
        htmlCase = htmlCase.replaceAll(Pattern.quote("[TITLEFONT]"), titleFontCss);
        htmlCase = htmlCase.replaceAll(Pattern.quote("[SUBTITLEFONT]"), infosFontCss);
        htmlCase = htmlCase.replaceAll(Pattern.quote("[SUBTITLECOLOR]"), UiUtils.colorForCss(infos.getColor()));
        htmlCase = htmlCase.replaceAll(Pattern.quote("[TEXTFONT]"), contentFontCss);
        // For a size of 18 this writes "18px"; onPageFinished then calls setFontSize with the same
        // value.
        htmlCase = htmlCase.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        // place the link color
        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A transparent link colour falls back to the subtitle font colour.
        if (linkColor == Color.TRANSPARENT) {
            linkColor = infos.getColor();
        }
        htmlCase = htmlCase.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        // place the separators properties
        int sepColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        htmlCase = htmlCase.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(sepColor));

        // Centred titles centre the separator with automatic side margins; otherwise it starts at
        // the left edge.
        htmlCase = Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")
                ? htmlCase.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "auto")
                : htmlCase.replaceAll(Pattern.quote("[SEPARATORMARGINLR]"), "0");

        htmlCase = htmlCase.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId)));

        // When the setting is on the placeholder is removed; otherwise it becomes "0 !important".
        htmlCase = Settings.getGbsettingsSectionDisableGlobalMargins(mSectionId)
                ? htmlCase.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "")
                : htmlCase.replaceAll(Pattern.quote("[GLOBAL_MARGIN]"), "0 !important");

        String blockquoteStyle = mIsRtl
                ? Utils.getRTLBlockquoteFormat()
                : Utils.getLTRBlockquoteFormat();
        htmlCase = htmlCase.replace("[BLOCKQUOTE]", blockquoteStyle);

        // The direction attribute is added only where the template contains this exact body and
        // main div markup.
        if (mIsRtl)
            htmlCase = htmlCase.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");

        // The article goes in last, so placeholders inside the article body are not touched by the
        // template substitutions above.
        htmlCase = htmlCase.replace("[CONTENT]", html);

        String modifiedHtml = Utils.replaceHtml5VideosScript(mSectionId, htmlCase);

        List<GBItemPhoto> images = mArticle.getImages();
        if (images != null) {
            for (GBItemPhoto image : images) {
                if (!Utils.isStringValid(image.getUrl()))
                    continue;
                // Sources are cleared so each photo appears only through the fadeIn call made in
                // imageRetrieved.
                modifiedHtml = modifiedHtml.replaceAll(Pattern.quote("src=\"" + image.getUrl() + "\""), "src=\"\"");
            }
        }

        // Subscription articles get a top margin above the title, clearing room for the sticker.
        if (mArticle != null && mArticle.isAvailableForSubscription())
            modifiedHtml = modifiedHtml.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "margin-top:14px;");
        else
            modifiedHtml = modifiedHtml.replaceAll(Pattern.quote("[TITLE_TOP_MARGIN]"), "");

        String imagesShapeCss = Utils.generateDetailImagesShapeCss(images, mShape);

        // Shape CSS for the images is added inside every style block.
        modifiedHtml = modifiedHtml.replaceAll("</style>",
                imagesShapeCss + "\n </style>"
        );

        return modifiedHtml;
    }

    /**
     * Places the restricted view and a gradient overlay with the same side padding as the text.
     */
    public void formatRestrictedContent() {
        mRestrictedContentView.setPadding(mPaddingLeft, 0, mPaddingRight, mPaddingLeft);
        mRestrictedContentView.setBackgroundColor(Color.TRANSPARENT);
        mRestrictedContentView.setVisibility(View.VISIBLE);

        // The gradient takes the detail background colour at its configured opacity, so it fades
        // the text into that background.
        int color = UiUtils.addOpacity(mBackground.getColor(), mBackground.getOpacity());

        Drawable restrictedVectorDrawable = DataManager.getVectorDrawableFromResource(R.drawable.gradient_overlay);

        mFadingLayout.setBackground(UiUtils.createColoredDrawable(restrictedVectorDrawable, color));
        ViewGroup.MarginLayoutParams gradientParams = ((ViewGroup.MarginLayoutParams) mFadingLayout.getLayoutParams());
        gradientParams.leftMargin = mPaddingLeft;
        gradientParams.rightMargin = mPaddingRight;
        mFadingLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Centre wins when configured; otherwise RTL sections align right and the rest align left.
     */
    private String getTitleAlign() {
        return Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")
                ? "center"
                : mIsRtl
                ? "right"
                : "left";
    }

    protected void configurePremiumSticker() {
        int paddingLeft, paddingRight, paddingTop;

        mPremiumStickerView.setVisibility(View.VISIBLE);
        // The sticker follows the title alignment, with RTL forcing right unless centre is set.
        if (Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId).equals("center")) {
            mPremiumStickerView.setAlignment("center");
        } else
            mPremiumStickerView.setAlignment(mIsRtl ? "right" : Settings.getGbsettingsSectionsDetailTitleandinfosalign(mSectionId));

        paddingLeft = UiUtils.convertDpToPixel(mDpPaddingLeft);
        paddingRight = UiUtils.convertDpToPixel(mDpPaddingRight);
        paddingTop = UiUtils.convertDpToPixel(22.0f);

        mPremiumStickerView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        mPremiumStickerView.setBackgroundColor(Color.TRANSPARENT);

        // With a header the sticker sits at the web view's top line, for example 720 + 150 - 40 =
        // 830 px; without one it sits just under the navbar.
        float yPosition = hasHeaderImage ? (imageContainerInitialHeight + imageContainerTopMargin - cornerViewHeight) : navbarHeight;
        mPremiumStickerView.setY(yPosition);
    }

    private void displayPremiumSticker() {
        if (mWebView != null) {
            // Pixel heights are divided by density for the page; a 300 px sticker at density 2.0
            // gives 150.
            mWebView.loadUrl("javascript:updatePremiumStickerHeight(" + (mPremiumStickerView.getHeight() / screenDensity) + ");");

            if (mRestrictedContentView != null)
                mWebView.loadUrl("javascript:updateRestrictedWrapperHeight(" + (mRestrictedContentView.getHeight() / screenDensity) + ");");
        }
    }

    /*
     * Parse html string, pick the header image (featured one, first of the array or first <img>)
     * and remove or hide it in the content
     */
    private String getFirstImageAndReplaceInHTML(final String html) {

        String tmpHtml = html;

        // A featured image id takes precedence over the first-array setting and over the first
        // image tag.
        String imageIsFeatured = mArticle.getIsfeatured();
        if (Utils.isStringValid(imageIsFeatured)) {
            List<GBItemPhoto> articleImages = mArticle.getImages();

            int length = articleImages.size();
            // The loop stops once a URL is set, so the first image with the featured id is used.
            for (int i = 0; i < length && mHeaderImageUrl == null; i++) {
                if (imageIsFeatured.contentEquals(articleImages.get(i).getId())) {
                    mHeaderImageUrl = articleImages.get(i).getUrl();
                    mLargeHeaderImageUrl = articleImages.get(i).getLargeUrl();
                    mHeaderImageId = articleImages.get(i).getId();
                }
            }
            // A featured id with no URL leaves the fragment without a header.
            if (Utils.isStringValid(mHeaderImageUrl)) {
                tmpHtml = removeImageInHTMLWithID(tmpHtml, imageIsFeatured);
            } else
                hasHeaderImage = false;

        } else if (Settings.getGbsettingsSectionsUsefirstarrayasbanner(mSectionId) && mArticle.getImages().size() > 0 && Utils.isStringValid(mArticle.getImages().get(0).getUrl())) {
            mHeaderImageUrl = mArticle.getImages().get(0).getUrl();
            mLargeHeaderImageUrl = mArticle.getImages().get(0).getLargeUrl();
            mHeaderImageId = mArticle.getImages().get(0).getId();
            tmpHtml = removeImageInHTMLWithID(tmpHtml, mArticle.getImages().get(0).getId());
        } else if (tmpHtml.contains("<img")) {

            // Captures the src value of the first image tag that has one.
            Pattern ptn = Pattern.compile("<img[^>]*src=['\"]([^'\"]+)['\"][^>]*>");
            Matcher matcher = ptn.matcher(tmpHtml);

            if (matcher.find()) {

                String imageUrl = matcher.group(1);
                GBLog.d(TAG, "src found = " + matcher.group(1));

                // Want to get the image Id to set it in GalleryPicture
                String matchedID;
                // The id is taken from the first image tag that carries an id attribute.
                ptn = Pattern.compile("<img[^>]*id=['\"]([^'\"]+)['\"][^>]*>");
                matcher = ptn.matcher(tmpHtml);

                if (matcher.find()) {
                    matchedID = matcher.group(1);
                    GBLog.d(TAG, "id found = " + matcher.group(1));
                    mHeaderImageId = matchedID;
                } else {
                    // Search in the array for the matching id
                    List<GBItemPhoto> imagesArray = mArticle.getImages();

                    // Without an id attribute the article images are searched for the same URL;
                    // the first match supplies the id.
                    for (GBItemPhoto photo : imagesArray) {
                        if (Utils.isStringValid(photo.getUrl()) && photo.getUrl().contentEquals(imageUrl)) {
                            mHeaderImageId = photo.getId();
                            break;
                        }
                    }
                }

                // No id means no header; with an id the first image tag is hidden with inline CSS
                // rather than removed.
                if (Utils.isStringValid(mHeaderImageId)) {
                    mHeaderImageUrl = imageUrl;
                    tmpHtml = tmpHtml.replaceFirst("<img", "<img style=\"display:none;\"");
                } else
                    hasHeaderImage = false;

            } else {
                GBLog.d(TAG, "src not found");
                hasHeaderImage = false;
            }
        } else {
            hasHeaderImage = false;
        }
        return tmpHtml;
    }

    /**
     * Removes every image tag whose id attribute equals the given id, matching double-quoted ids
     * only.
     */
    private String removeImageInHTMLWithID(String html, String id) {
        String tmpHtml = html;
        Pattern ptn = Pattern.compile("<img[^>]*id=\"" + id + "\"[^>]*>");
        Matcher matcher = ptn.matcher(tmpHtml);

        while (matcher.find()) {

            String imageContent = matcher.group();
            // String.replace removes every copy of the matched tag, not only the one found.
            tmpHtml = tmpHtml.replace(imageContent, "");
            GBLog.d(TAG, "id found = " + id);
        }

        return tmpHtml;
    }

    /**
     * Callback method for the {@link DataManager} image methods
     *
     * @param imageId    image ID
     * @param imageFile  file name of the image
     */
    @Override
    public void imageRetrieved(final String imageId, String imageFile) {

        GBLog.i(TAG, "Image retrieved " + imageFile);
        if (mWebView != null) {
            String command = String.format(Locale.US, "javascript:fadeIn('%s', '%s', %d, %d, %d);", imageId, "file://" + imageFile, FADE_IN_TIME, -1, Settings.getGbsettingsSectionDetailDisablediaporama(mSectionId) ? 1 : 0);

            GBLog.d(TAG, "Load image in Webview : " + command);

            mWebView.loadUrl(command);

        }

        // A second iframe pass runs one second later, after the image has started fading in.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.handleDetailIframes(mWebView, mSectionId);
            }
        }, 1000);

    }

    /**
     * Duration passed to the page's fadeIn script.
     */
    private static int FADE_IN_TIME = 100;

    @Override
    public void onScroll(int l, int t) {
        if (getActivity() == null)
            return;
        int scrollY = t;
        if (hasHeaderImage) {
            // With a header, the offset is measured from the header bottom less the navbar: t =
            // 1000 with a 720 px header, no top margin and a 150 px navbar gives 430.
            scrollY = (int) (t - imageContainerInitialHeight - imageContainerTopMargin + navbarHeight);
        }
        if (hasHeaderImage) {
            l = (int) (l - imageContainerInitialHeight - imageContainerTopMargin + navbarHeight);
        }

        // Each scroll updates the shared scroll state in the view model.
        mViewModel.setScrollState(DragLayoutUtils.INSTANCE.getScrollState(mScrollView));

        if (getActivity() instanceof ArticleDetailActivity) {
            // Negative offsets are clamped to 0, so the activity sees no scroll while the header
            // is still showing.
            if (scrollY > 0)
                ((ArticleDetailActivity) getActivity()).onScroll(l, scrollY);
            else
                ((ArticleDetailActivity) getActivity()).onScroll(l, 0);
        } else if (getActivity() instanceof BookmarkDetailActivity) {
            if (scrollY > 0)
                ((BookmarkDetailActivity) getActivity()).onScroll(l, scrollY);
            else
                ((BookmarkDetailActivity) getActivity()).onScroll(l, 0);
        } else if (getActivity() instanceof SearchDetailActivity) {
            if (scrollY > 0)
                ((SearchDetailActivity) getActivity()).onScroll(l, scrollY);
            else
                ((SearchDetailActivity) getActivity()).onScroll(l, 0);
        }

        if (hasHeaderImage) {

            float yVal = t;

            // The header hides once scrolled past its height, less the corner height when the
            // navbar background is opaque.
            if (yVal >= (imageContainerInitialHeight - (isNavbarTransparent(true) ? 0 : cornerViewHeight))) {
                mImageHeaderContainer.setVisibility(View.INVISIBLE);
            } else {
                mImageHeaderContainer.setVisibility(View.VISIBLE);
                final RelativeLayout.LayoutParams imageHeaderParams = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
                // Shrinks the header by the scrolled amount; t = 200 leaves 720 - 200 = 520 px.
                imageHeaderParams.height = (int) (imageContainerInitialHeight - yVal);
                mImageHeaderContainer.setLayoutParams(imageHeaderParams);
            }

            if (!isNavbarTransparent(true) && yVal >= (imageContainerInitialHeight - cornerViewHeight)) {
                contentCornerBackgroundView.displayBackground();
            } else {
                contentCornerBackgroundView.hideBackground();
            }

            // Moving the container down by the scroll amount keeps it pinned under the navbar
            // while its height shrinks.
            mImageHeaderContainer.setY((isNavbarTransparent(false) ? 0 : navbarHeight) + mScrollView.getScrollY());

            contentCornerBackgroundView.setY(navbarHeight + t);
        } else {
            if (isNavbarTransparent(true)) {
                if (t >= navbarHeight) {
                    contentCornerBackgroundView.displayBackground();
                } else {
                    contentCornerBackgroundView.hideBackground();
                }
            }
            // Without a header the corner is positioned so it stays just below the navbar.
            contentCornerBackgroundView.setY(navbarHeight - t + mScrollView.getScrollY());
        }
    }

    /**
     * True checks only the navbar background's transparency; false checks the navbar as a whole.
     */
    protected boolean isNavbarTransparent(boolean backgroundOnlyTransparency) {
        if (backgroundOnlyTransparency)
            return NavbarUtils.isNavbarBackgroundTransparent(mSectionId);
        else
            return NavbarUtils.isNavbarTransparent(mSectionId);
    }

    public String getSectionId() {
        return mSectionId;
    }

    /**
     * Adds the web view's own scroll to its top and its parent's top, giving an offset in the
     * parent's coordinates.
     */
    public int getWebViewScrollY() {
        return (mWebView.getScrollY() + mWebView.getTop() + ((ViewGroup) mWebView.getParent()).getTop());
    }

}
