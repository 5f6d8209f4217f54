/*
 * Shows a section's HTML page in a plugin web view and turns its navigation requests into native
 * screen changes. onCreateView loads the section HTML, appends a small script before the closing
 * body tag that forwards gbGoToSection calls to the Java bridge, and registers that bridge under
 * the name the script calls. Links are caught in shouldOverrideUrlLoading: a well-formed
 * go-to-section request reaches the same bridge method, and anything else goes to the web view's
 * own URL handling. After each page load and on each screen-state change, the bottom inset is
 * written into the body's CSS padding so content is not hidden under system bars.
 */
package com.obvizo.v2.core.nodes.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtilsExtKt;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.PluginFilesManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeListScratchFragment extends SimpleNavbarFragment {

    private final static String TAG = NodeListScratchFragment.class.getSimpleName();

    private String data;
    private PluginWebView webView;
    private NodeScratchJavaScriptInterface mJavaScriptInterface;

    /**
     * Builds the fragment through createBundle with -1 as the second argument; the section id
     * becomes mSectionId for every lookup below.
     */
    public static NodeListScratchFragment newInstance(String sectionId) {
        NodeListScratchFragment nodeListScratchFragment = new NodeListScratchFragment();
        nodeListScratchFragment.createBundle(sectionId, -1);
        return nodeListScratchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        inflater.inflate(R.layout.node_from_scratch_fragment, this.getContentView(), true);
        mJavaScriptInterface = new NodeScratchJavaScriptInterface(getActivity());

        // A null result becomes an empty page below, so loadDataWithBaseURL always gets a
        // document.
        data = DataManager.instance().getHTML(Settings.getGbsettingsSectionsControllerurl(mSectionId));

        if (data != null) {
            // replaceAll treats the first argument as a regex and inserts the script before every
            // closing body tag; the script holds no $ or backslash, so it is inserted literally.
            data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");
            GBLog.d(TAG, data);
        } else {
            data = "<html><body></body></html>";
        }

        webView = view.findViewById(R.id.from_scratch_webview);
        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);
        webView.init(new PluginWebView.PluginSettings(mSectionId, mSubsectionIndex, pluginParams));

        UiUtilsExtKt.applyNavbarHeightAsMarginTop(webView, mNavbar);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.addJavascriptInterface(mJavaScriptInterface, NodeScratchJavaScriptInterface.JAVASCRIPT_INTERFACE_NAME);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The trailing slash lets relative resource paths in the HTML resolve inside the section's
        // plugin directory.
        webView.loadDataWithBaseURL(PluginFilesManager.getInstance().getPluginsBaseUrl(mSectionId) + "/", data, "text/html", "UTF-8", null);
        webView.setWebViewClient(new CustomWebViewClient() {
            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{
                        PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
                        NodeScratchJavaScriptInterface.JAVASCRIPT_INTERFACE_NAME
                };
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.onPageFinish();
                super.onPageFinished(view, url);

                // Padding is applied here because the body must exist before the style can be set;
                // loading new content resets it, so each finished load applies it again.
                int bottomInsetsToPad = InsetsManager.INSTANCE.getInsetValue(mSectionId,
                        true, true, false, true);
                updateWebViewBodyPadding(bottomInsetsToPad);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Pattern numberPattern = Pattern.compile("(\\d+)");
                Matcher matchesIDSection = numberPattern.matcher(url);

                if (matchesIDSection.find()) {
                    String idSection = matchesIDSection.group(1);
                    // A URL whose first digits are not the id, or that has extra text, fails the
                    // exact match and is passed to interpretUrl.
                    if (isRequestFormatCorrect(idSection, url)) {
                        mJavaScriptInterface.gbGoToSection(idSection);
                        return true;
                    } else
                        return webView.interpretUrl(url);
                } else {
                    return webView.interpretUrl(url);
                }
            }
        });

        //Adjust the webview to behind the navbar
        if (mNavbar.isNavbarTranslucent())
            ((ConstraintLayout.LayoutParams) webView.getLayoutParams()).topMargin = 0;

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        return view;
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment, and on resume the fragment resumes first, so
        // the web view never runs while its fragment is paused.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    private String getJavascriptForScratchHome() {
        // Defines a page-level gbGoToSection that forwards to the bridge registered as
        // AndroidFunction; the two names must stay in step.
        return "<script language=\"javascript\">" +
                "function gbGoToSection(id_section) {" +
                "AndroidFunction.gbGoToSection(id_section);" +
                "}" +
                "</script>";
    }

    private boolean isRequestFormatCorrect(String idSection, String url) {
        return url.contentEquals("gbGoToSection('" + idSection + "')") ||
                url.contentEquals("obvizo://gotosection?id=" + idSection);
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState onScreenState) {
        int bottomInsetsToPad = InsetsManager.INSTANCE.getInsetValue(mSectionId,
                true, true, false, true);
        updateWebViewBodyPadding(bottomInsetsToPad);
    }

    private void updateWebViewBodyPadding(int bottomInsetsToPad) {
        // Screen-state changes can arrive before onCreateView has created the web view; in that
        // case nothing is done.
        if (webView == null) {
            return;
        }

        // The inset is converted from pixels to dp before being written as a CSS px value, and
        // Locale.US keeps the number in ASCII digits so the CSS stays valid. "important" overrides
        // any padding-bottom set by the page's own styles.
        String javascript = String
                .format(Locale.US,
                        "document.body.style.setProperty('padding-bottom', '%dpx', 'important');",
                        (int) UiUtils.convertPixelsToDp(bottomInsetsToPad));

        webView.evaluateJavascript(javascript, null);
        GBLog.d(TAG, "Updating WebView padding with JS: " + javascript);
    }

    /**
     * Bridge object exposed to page scripts; it is also called directly from
     * shouldOverrideUrlLoading on the UI thread.
     */
    public static class NodeScratchJavaScriptInterface {
        public Activity mActivity;
        public static final String JAVASCRIPT_INTERFACE_NAME = "AndroidFunction";

        // You need to pass a reference to the bounded activity in order to have a correct context
        NodeScratchJavaScriptInterface(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void gbGoToSection(String idSection) {
            GBLog.d(TAG, "Going to section " + idSection);

            // Click-to sections are handed to the links manager and open no new screen.
            if (Settings.getGbsettingsSectionsType(idSection) == SettingsConstants.ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(mActivity, idSection);
                return;
            }

            // Any other section opens in a new HomeRootActivity, which receives the id under the
            // "sectionId" extra and enters with a sideways animation.
            Intent intent = new Intent(mActivity, HomeRootActivity.class);
            intent.putExtra("sectionId", idSection);
            mActivity.startActivity(intent);
            mActivity.overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

}
