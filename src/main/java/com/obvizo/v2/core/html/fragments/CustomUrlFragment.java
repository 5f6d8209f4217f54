package com.obvizo.v2.core.html.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.CustomWebChromeClient;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.ObservableWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance serves one section, whose settings are all looked up through mSectionId.
 */
public class CustomUrlFragment extends SimpleNavbarFragment {

    private static final String TAG = CustomUrlFragment.class.getSimpleName();

    /**
     * Set by onReceivedError for main-frame failures only; read and cleared by onPageFinished once
     * the about:blank page it loads has finished.
     */
    private boolean mHasReceivedError = false;

    private ObservableWebView mWebview;
    /**
     * Non-null only while a video is shown fullscreen: set in onShowCustomView and cleared in
     * onHideCustomView, together with mCustomViewCallback.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private OrientationEventListener mOrientationEventListener;
    private ImageView mLoadingOrErrorImage;
    /**
     * Both are consumed by onActivityResult, which clears them after delivering the result.
     */
    private Uri mCapturedImageURI = null;
    private ValueCallback<Uri[]> mFilePathCallback;
    private HTML5VideoInterface html5VideoInterface;

    /**
     * Both flags are read once in onCreateView from the section settings.
     */
    private boolean mDisableBackgroundJavascript = false;
    private boolean mAndroidForceExternalOpen = false;

    /**
     * Creates the fragment through createBundle with the section title and id, instead of using
     * the empty constructor directly.
     */
    public static CustomUrlFragment newInstance(String title, int id) {
        CustomUrlFragment fragment = new CustomUrlFragment();
        fragment.createBundle(title, id);
        return fragment;
    }

    public CustomUrlFragment() {

    }

    /**
     * Stays PORTRAIT until the sensor listener reports a change; passed to every
     * showVideoFullscreen call so the fullscreen video follows the device.
     */
    private UiUtils.Orientation mCurrentOrientation = UiUtils.Orientation.PORTRAIT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is built first: its content view is the parent the layout is
        // inflated into, and its returned view is what this method returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mDisableBackgroundJavascript = Settings.getGBSettingsSectionsDisablebackgroundjavascript(mSectionId);
        mAndroidForceExternalOpen = Settings.getGbsettingsSectionsAndroidforceexternalopen(mSectionId);
        String url = Settings.getGbsettingsSectionsUrl(mSectionId);

        // URLs starting with "/docs..." should be prefixed by the app base URL
        if (Utils.isStringValid(url) && url.startsWith("/docs"))
            url = GBLinksManager.getAppBaseURL() + url;

        // With attachToRoot set to true, the layout is added to the content view and the returned
        // view is that parent, which is why the children are found through it.
        View root = inflater.inflate(R.layout.custom_classic_fragment, getContentView(), true);
        mLoadingOrErrorImage = root.findViewById(R.id.custom_loading_or_error_image);
        // The loading placeholder stays visible until onPageFinished hides it after a successful
        // load.
        mLoadingOrErrorImage.setBackground(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsLoadingplaceholderImageurl(mSectionId)));
        mWebview = root.findViewById(R.id.custom_webview);
        UiUtilsExtKt.applyNavbarHeightAsMarginTop(mWebview, mNavbar);

        mWebview.setBackgroundColor(Color.TRANSPARENT);

        // Built-in zoom controls are on unless the section disables them.
        if (!Settings.getGbsettingsSectionsDisablewebviewzoom(mSectionId)) {
            mWebview.getSettings().setBuiltInZoomControls(true);
        } // ZOOM

        // The bridge name "VideoHTML5" also appears in the injected script, in
        // getJavascriptInterfaceNames and in onDestroy, so every one of them must change together.
        html5VideoInterface = new HTML5VideoInterface(getActivity(), mSectionId);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.addJavascriptInterface(html5VideoInterface, "VideoHTML5");
        mWebview.getSettings().setGeolocationEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setAllowFileAccess(true);
        // Compatibility mode lets an https page load some http content instead of blocking all of
        // it.
        mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Wide viewport plus overview mode zooms the page out to fit the screen width.
        if (Settings.getGbsettingsSectionsScalespagetofit(mSectionId)) {
            mWebview.getSettings().setUseWideViewPort(true); // SCALE TO FIT
            mWebview.getSettings().setLoadWithOverviewMode(true);
        }
        mWebview.requestFocus(View.FOCUS_DOWN);
        // Cache is cleared once at creation when the section asks for it.
        if (Settings.getGbsettingsSectionsDisablecacheredirects(mSectionId))
            mWebview.clearCache(true);
        mWebview.setWebChromeClient(new CustomWebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second show request while a video is already fullscreen hides the current one
                // instead of stacking two views.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                UiUtils.showVideoFullscreen(mWebview, mCustomView, mOverlayContainer, mCurrentOrientation);
            }

            @Override
            public void onHideCustomView() {
                UiUtils.hideVideoFullscreen(mWebview, mCustomViewCallback, mOverlayContainer, mCustomView);
                mCustomView = null;
                mCustomViewCallback = null;
            }
        });

        mWebview.setWebViewClient(new CustomWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The encoded form is kept for mailto, openExternal and forced-external links; the
                // decoded form is used for matching and for the other handlers.
                String originalUrl = request.getUrl().toString();
                GBLog.v(TAG, "should override url : " + originalUrl);
                String url;
                try {
                    url = URLDecoder.decode(originalUrl, "UTF-8");
                } catch (Exception e) {
                    GBLog.e(TAG, "Impossible to decode URL", e);
                    url = originalUrl;
                }
                GBLog.d(TAG, "shouldOverride: " + url);
                if (url.endsWith(".mp3")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "audio/*");
                    view.getContext().startActivity(intent);
                    return true;
                }
                if (url.endsWith(".mp4") || url.endsWith(".3gp")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    view.getContext().startActivity(intent);
                    return true;
                }
                // Matched with contains, so a market link embedded anywhere in the URL goes to the
                // store app.
                if (url.contains("market://")) {
                    // Go to market client
                    IntentUtils.doActionViewAndGetCanResolveIntent(view.getContext(), url);
                    return true;
                }
                if (url.startsWith("tel:")) {
                    startTel(url);
                    return true;
                }
                else if (url.startsWith("mailto:")) {
                    // The still-encoded URL is passed so that startMail can keep the subject and
                    // body exactly as they were written.
                    startMail(originalUrl);
                    return true;
                } else if (url.startsWith("sms:")) {
                    startSMS(url);
                    return true;
                } else if (url.startsWith("whatsapp:")) {
                    // Returns true even if no app handles the link, so the WebView never tries to
                    // load the whatsapp: scheme itself.
                    try {
                        Intent whatsapp = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        view.getContext().startActivity(whatsapp);
                    } catch (Exception ex) {
                        // Ignored
                    }
                    return true;
                } else if (url.startsWith("obvizo://openExternal")) {
                    startExternalBrowser(originalUrl); // Keep % encodings for EXTERNAL links
                    return true;
                } else if (Utils.isDocFile(url) && !Utils.isDocEmbedded(url)) {
                    IntentUtils.startInternalBrowser(getActivity(), url, mSectionId);
                    return true;
                }else if (url.endsWith(".mht")) {
                    IntentUtils.doActionView(getActivity(), url);
                    return true;
                } else if (url.startsWith("http")) {
                    // Forced external opening applies only to navigations with a user gesture;
                    // redirects and script navigations fall through to the host comparison.
                    if (mAndroidForceExternalOpen && request.hasGesture()) {
                        // if in force external mode and hasGesture ==> open external
                        GBLinksManager.instance()
                                .goToCustomOrExternalWeb(getActivity(), originalUrl, mSectionId);
                        return true;
                    } else {
                        String currentdomain = Utils.getHostnameFromUrl(url);
                        String previousdomain = Utils.getHostnameFromUrl(Settings.getGbsettingsSectionsUrl(mSectionId));
                        if (currentdomain.equals(previousdomain)) {
                            return false;
                        } else {
                            return GBLinksManager.instance()
                                    .processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId));
                        }
                    }
                } else if (url.contains("market://")) {
                    // Go to market client
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (url.startsWith("obvizo://maps")) {
                    startMap(url);
                    return true;
                } else if (url.startsWith("obvizo://openapp")) {
                    startApp(url);
                    return true;
                } else if (url.startsWith("obvizo://gotosection")) {
                    startSection(url);
                    return true;
                } else if (url.startsWith("intent://")) {
                    IntentUtils.processIntentUri(getActivity(), url);
                    return true;
                } else {
                    try {
                        // Any other scheme is offered to the link manager first; if it throws or
                        // declines, the client's default handling decides.
                        if (GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getActivity(), url, mSectionId)))
                            return true;
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Chromium marks speculative loads with a Purpose or Sec-Purpose header of
                // "prefetch".
                boolean cancelPrefetch = "prefetch".equalsIgnoreCase(request.getRequestHeaders().get("Purpose"))
                        || "prefetch".equalsIgnoreCase(request.getRequestHeaders().get("Sec-Purpose")); // prevent prefetch requests from prerendering linked pages

                if (mAndroidForceExternalOpen && cancelPrefetch) {
                    // In forced-external mode a prefetch gets an empty HTML response, so linked
                    // pages are not loaded in the background.
                    return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)));
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{"VideoHTML5"};
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                GBLog.d(TAG, "onPageFinished: " + url);
                // After an error, the failing page may finish with the flag still set and its own
                // URL, which only keeps the WebView hidden; the later about:blank finish shows the
                // error image and clears the flag.
                if (mHasReceivedError && url.contentEquals("about:blank")) {
                    // Display image
                    mHasReceivedError = false;
                    mLoadingOrErrorImage.setBackground(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsSectionsConnectionerrorplaceholderImageurl(mSectionId)));
                    mLoadingOrErrorImage.setVisibility(View.VISIBLE);
                    mWebview.setVisibility(View.INVISIBLE);
                } else if (mHasReceivedError) {
                    // We have an error. Do not display the webview
                    mWebview.setVisibility(View.INVISIBLE);
                } else {
                    // Display webview
                    mWebview.setVisibility(View.VISIBLE);
                    mLoadingOrErrorImage.setVisibility(View.INVISIBLE);
                    // Passes the negation of Utils.has_API29() as the last argument, so it is true
                    // only when that check is false.
                    Utils.handleDetailIframes(view, mSectionId, !Utils.has_API29());
                    // Video tags are hooked after every successful page finish.
                    handleHTML5Videos();
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                Utils.setWebViewVideosControlsList(mWebview); // Disable download button if necessary
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures switch to the error state; failed sub-resources leave
                // the page as it is.
                if (request.isForMainFrame()) {
                    GBLog.d(TAG, "onReceivedError: " + request.getUrl() + "    description" + error.getDescription());
                    if ((error.getDescription() != null) && getActivity() != null)
                        Toast.makeText(getActivity(), error.getDescription(), Toast.LENGTH_SHORT).show();
                    mHasReceivedError = true;
                    // Loading about:blank triggers the onPageFinished branch that shows the error
                    // placeholder.
                    mWebview.loadUrl("about:blank");
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {}
        });

        // When the configured URL is not valid, nothing is loaded and the loading placeholder
        // stays.
        if (Utils.isStringValid(url)) {
            if (Utils.isDocFile(url) && !Utils.isDocEmbedded(url)) {
                // A document file is opened through a document viewer page, with the target URL
                // encoded as its query parameter.
                String googleURL = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url);
                mWebview.loadUrl(googleURL);
            } else {
                if (url != null) {
                    StatsManager statsManager = StatsManager.getInstance();
                    String deviceId = statsManager.getDeviceUdid();
                    if (deviceId == null)
                        deviceId = "";
                    // Each "[UDID]" in the URL is replaced with the device id, or removed when
                    // there is none.
                    url = url.replace("[UDID]", deviceId);
                }
                mWebview.loadUrl(url);
            }
        }

        mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int sensorOrientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat; it leaves the current
                // orientation unchanged.
                if (sensorOrientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // The current orientation is passed in, so getNewOrientation can decide from it as
                // well as from the sensor angle.
                UiUtils.Orientation newOrientation = UiUtils.getNewOrientation(sensorOrientation, mCurrentOrientation);
                if (mCurrentOrientation != newOrientation) {
                    mCurrentOrientation = newOrientation;
                    // The layout is redone only while a fullscreen video is showing.
                    if (mCustomView != null) {
                        UiUtils.showVideoFullscreen(mWebview, mCustomView, mOverlayContainer, mCurrentOrientation);
                    }
                }
            }
        };

        return view;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // The bottom margin keeps the WebView clear of the bottom inset reported for this section.
        int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, true, false, true);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mWebview.getLayoutParams();
        params.bottomMargin = bottomInset;
        mWebview.setLayoutParams(params);

        // if Fullscreen is active, onOrientationChanged won't be triggered
        if (mCustomView != null) {
            UiUtils.showVideoFullscreen(mWebview, mCustomView, mOverlayContainer, mCurrentOrientation);
        }
    }

    @Override
    protected boolean isNavbarCollapsed() {
        // Always reports the navbar as collapsed for this fragment.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the section flag set, scripts stop while the fragment is paused; onResume turns
        // them back on.
        if (mDisableBackgroundJavascript)
            mWebview.getSettings().setJavaScriptEnabled(false);
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        mWebview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDisableBackgroundJavascript) {
            mWebview.getSettings().setJavaScriptEnabled(true);
        }
        // The listener is enabled only when the device can detect orientation; onPause disables it
        // again.
        if (mOrientationEventListener != null && mOrientationEventListener.canDetectOrientation())
            mOrientationEventListener.enable();
        mWebview.onResume();
        // Resets video state in the page after the WebView resumes.
        Utils.resetWebViewVideosState(mWebview);
    }

    @Override
    public void onDestroy() {
        if (mWebview != null) {
            // The bridge is removed first, then a script runs over every video element, calling
            // removeEventListener for "play".
            mWebview.removeJavascriptInterface("VideoHTML5");
            String removeEventListenersJS = "javascript:"
                    + "(function(){"
                    + "var b=document.getElementsByTagName(\"video\");"
                    + "videosCount=b.length;"
                    + "for(var a=0;a<videosCount;a++){"
                    + "(function(c){"
                    + "b[c].removeEventListener(\"play\",function(f){},false)"
                    + "})(a)}})();";
            mWebview.loadUrl(removeEventListenersJS);
        }
        if (html5VideoInterface != null) {
            html5VideoInterface.reset();
        }
        // The superclass is destroyed only after the WebView and the video bridge are reset.
        super.onDestroy();
    }

    private void handleHTML5Videos() {
        // Skipped when the section disables the HTML5 video interface.
        if (!Settings.getGBSettingsSectionsDisableHTML5VideoInterface(mSectionId)) {
            // For each video, a "play" listener cancels playback, pauses and rewinds to 0, and,
            // once metadata is loaded (readyState of at least 1), passes currentSrc to the native
            // viewVideo method.
            String hookHTML5VideoTagsJS = "javascript:"
                    + "(function(){"
                    + "var b=document.getElementsByTagName(\"video\");"
                    + "videosCount=b.length;"
                    + "for(var a=0;a<videosCount;a++){"
                    + "(function(c){"
                    + "b[c].addEventListener(\"play\",function(f){"
                    + "f.preventDefault();"
                    + "var d=b[c];"
                    + "d.pause();"
                    + "d.currentTime=0;"
                    + "if (b[c].readyState >= 1) {" + "VideoHTML5" + ".viewVideo(b[c].currentSrc);}" // Call viewVideo(url) method using the JS interface
                    + "},false)"
                    + "})(a)}})();";
            mWebview.loadUrl(hookHTML5VideoTagsJS);
        }
    }

    private void startExternalBrowser(String url) {

        String tmpUrl = findParam(url, ".*[?&]url=([^&]+)", null);
        String finalUrl = findParam(url, ".*[?&]urlAndroid=([^&]+)", tmpUrl);

        if (finalUrl != null) { // When no correct url definition is found : not opening external browser
            try {
                finalUrl = URLDecoder.decode(finalUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                GBLog.e(TAG, "Impossible to decode URL", e);
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
            // The intent is started only when some activity can resolve it; otherwise the tap does
            // nothing.
            if (i.resolveActivity(getActivity().getPackageManager()) != null)
                startActivity(i);
        }
    }

    private void startMail(String url) {
        MailTo mt = MailTo.parse(url);
        String newUrl = url;

        // The link is rebuilt only when MailTo found a recipient, subject or body; otherwise it is
        // sent as given.
        if(Utils.isStringValid(mt.getTo()) || Utils.isStringValid(mt.getSubject()) || Utils.isStringValid(mt.getBody()))
        {
            String to = Utils.isStringNonNull(mt.getTo()) ? mt.getTo() : "";
            // Subject and body stay as the link encodes them: MailTo decodes the query before it
            // splits it at '&', which would cut a body holding an encoded '&'.
            String subject = findParam(url, "(?i).*[?&]subject=([^&]+)", "");
            String body = findParam(url, "(?i).*[?&]body=([^&]+)", "");

            newUrl = String.format("mailto:%s?subject=%s&body=%s", to, subject, body);
        }

        Uri uri = Uri.parse(newUrl);
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(uri);
        // A chooser is always shown, even if only one mail app is installed.
        startActivity(Intent.createChooser(i, null));
    }

    private void startSMS(final String url) {

        String body = "";
        final String phone;

        // The phone number is the text after "sms:" up to the first '?' or '&', so
        // "sms:+123?body=Hello%20you" gives "+123" and the body "Hello you" after decoding.
        phone = findParam(url, "sms:([^&\\?]+)", "");
        body = findParam(url, ".*[?&]body=([^&]+)", "");

        try {
            body = URLDecoder.decode(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", phone);
        smsIntent.putExtra("sms_body", body);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(smsIntent);
            }
        };
        // The alert shows the number, and the SMS app starts only after the user taps OK.
        Utils.showAlert(this.getActivity(), Languages.getPluginAlertSMSTitle(), phone, null, listener, "OK", null, null);
    }

    private void startTel(String url) {
        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        // Dials only when some activity can handle ACTION_DIAL; otherwise nothing happens.
        if (Utils.canResolveIntent(i))
            startActivity(i);
    }

    /**
     * Find parameters in the given url from a regex.
     *
     * @param input url to find matches.
     * @param regex to find matches.
     * @return The first group.
     */
    private String findParam(String input, String regex, String defaultValue) {
        // The pattern is compiled on each call; with find(), the pattern may match anywhere in the
        // input, and every regex passed here has a first capture group.
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        String param;
        if (m.find()) {
            param = m.group(1);
        } else {
            param = defaultValue;
        }

        return param;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1 with a pending file chooser callback is handled; any other result is
        // ignored.
        if (requestCode != 1 || mFilePathCallback == null) {
            return;
        }

        // Results stay null when the user cancels, which tells the WebView that no file was
        // chosen.
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                // If there is not data, then we may have taken a photo
                if (mCapturedImageURI != null) {
                    results = new Uri[]{mCapturedImageURI};
                }
            } else {
                // Clip data holds a multiple selection and yields one URI per item.
                if (intent.getClipData() != null) {

                    ClipData clipData = intent.getClipData();
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }

                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        // With neither clip data nor a data string, the photo URI prepared earlier
                        // is used, if any.
                        if (mCapturedImageURI != null) {
                            results = new Uri[]{mCapturedImageURI};
                        }
                    }
                }
            }
        }

        // The callback is answered once and then dropped, so a later result cannot be delivered to
        // the same request twice.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
        mCapturedImageURI = null;
    }

    private void startSection(String url) {
        // The "id" value switches the root activity's menu to that section; without an id nothing
        // happens.
        String secId = findParam(url, ".*[?&]id=([^&]+)", null);
        if (secId != null)
            ((RootActivity) getActivity()).switchMenuEntry(secId);
    }

    private void startApp(String url) {
        String scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
        String urlFallback = findParam(url, ".*[?&]url=([^&]+)", "");

        String deepLink = urlFallback.replace("https://", "");
        deepLink = deepLink.replace("http://", "");
        deepLink = scheme + deepLink;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // fallback: use internal browser
            startCustomBrowser(urlFallback);
        }
    }

    private void startMap(String url) {
        // Prepare the Google Maps link
        String mapsUrl = url.replaceFirst("obvizo://", "https://maps.google.com/");

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl));
        startActivity(i);
    }

    /**
     * start internal browser against a given {@code url}
     *
     * @param url a valid URl to be opened
     */
    private void startCustomBrowser(String url) {
        // Does nothing once the fragment is detached; the animation type comes from a section link
        // context built for the same URL.
        if (getActivity() != null) {
            NavigationAnimationUtils.NavigationAnimationType animationType =
                    NavigationAnimationUtils.getAnimationType(
                            GBLinkContextBundle.createSectionContext(
                                    getActivity(),
                                    url,
                                    mSectionId
                            )
                    );

            IntentUtils.startInternalBrowser(getActivity(), url, mSectionId, animationType);
        }
    }
}
