/*
 * Shows one widget's HTML inside a recycler cell's WebView. getViewCell builds the cell, initCell
 * applies its UI parameters, and refreshCell runs on each bind. On each bind it sizes the WebView
 * from the widget settings, sets scroll, script and storage options, and installs a client that
 * routes link clicks. When needed, it then loads the HTML with a base URL. The static
 * mWidgetIdLastLoad is shared by every instance and, with the WebView's tag, decides whether a
 * bind reloads; resetLastWebviewLoaded clears it. removeIframeFromHtml strips iframes when the
 * widget's settings disable them.
 */
package com.obvizo.v2.core.widgets.custom.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.common.views.WidgetHtmlWebview;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.content.PluginFilesManager;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.custom.views.WHtmlClassicCell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders one widget's HTML in a WebView cell. The HTML is loaded when the widget id differs from
 * the last one loaded by any instance, or when the cell's WebView does not show that widget yet.
 */
public class GBWidgetHtmlClassicIndicator extends WidgetBaseIndicator {
    private static final String TAG = GBWidgetHtmlClassicIndicator.class.getSimpleName();

    /**
     * Base URL of this instance's latest load. The link handler compares clicked URLs with it to
     * reload instead of navigating. It stays empty until the first load.
     */
    private String mBaseUrl = "";
    /**
     * Static, so one value is shared by all instances: the widget id most recently passed to
     * loadDataWithBaseURL, or empty after a reset.
     */
    private static String mWidgetIdLastLoad = "";

    public GBWidgetHtmlClassicIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WHtmlClassicCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder<View> viewHolder, CommonListCellBaseUIParameters uiParameters) {
        // Both casts assume the holder's view came from getViewCell and the parameters are
        // WCustomUIParameters; any other type throws ClassCastException.
        final WHtmlClassicCell view = (WHtmlClassicCell) viewHolder.itemView;
        WHtmlClassicCell.WCustomUIParameters parameters = (WHtmlClassicCell.WCustomUIParameters) uiParameters;
        view.initUI(parameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder viewHolder, GBBaseRecyclerAdapter adapter,
                            CommonListCellBaseUIParameters uiParameters, int position, int section) {
        super.refreshCell(viewHolder, adapter, uiParameters, position, section);

        WHtmlClassicCell cell = (WHtmlClassicCell) viewHolder.itemView;
        WHtmlClassicCell.WCustomUIParameters params = (WHtmlClassicCell.WCustomUIParameters) uiParameters;

        manageMargins(cell, params);
        // Both branches apply the same background, so either a shape object or a valid service
        // name is enough. With neither, no background is applied here.
        if (params.mShapeObject != null) {
            cell.applyWidgetBackgroundShape(params);
        } else if (Utils.isStringValid(params.mService)) {
            cell.applyWidgetBackgroundShape(params); //apply background
        }


        //init webview height
        int height = WidgetsSettings.getGbsettingsWidgetsHeight(params.mWidgetId);
        // A stored height of zero or less falls back to 120 dp. For example, 0 becomes 120, which
        // convertDpToPixel then turns into pixels for the screen density.
        if (height < 1) {
            height = 120;
        }
        height = UiUtils.convertDpToPixel(height);

        //get others widget params
        boolean iframeDisabled = WidgetsSettings.getGbsettingsWidgetsiframeDisabled(params.mWidgetId);
        boolean scriptDisabled = WidgetsSettings.getGbsettingsWidgetsScriptDisabled(params.mWidgetId);
        boolean scrollEnabled = WidgetsSettings.getGbsettingsWidgetsScrollEnabled(params.mWidgetId);


        WidgetHtmlWebview webView = cell.getWebView();
        // The cast assumes the WebView's parent is a RelativeLayout. Only the height is changed,
        // so the other layout rules from the cell stay.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.height = height;
        webView.setLayoutParams(layoutParams);

        webView.setScrollEnabled(scrollEnabled);

        PluginParams pluginParams = new PluginParams();
        pluginParams.setAllMethodsAccess(true);

        webView.init(new PluginWebView.PluginSettings(params.mSectionId, -1, pluginParams).setWidgetId(params.mWidgetId));

        //load webview with widget html
        String htmlString = DataManager.instance().getHTML(WidgetsSettings.getGbsettingsSectionsSectionurl(params.mWidgetId));

        //force responsive if no responsive tag in html
        if (htmlString != null && !htmlString.contains("<meta name=viewport")) {

            // The presence check is a plain substring test, so only that exact spelling counts as
            // an existing viewport tag. Insertion prefers an existing <head>, then <html>, else
            // wraps the whole fragment. For example, "<p>hi</p>" becomes "<!DOCTYPE
            // html><html><head>" + tag + "</head><p>hi</p></html>".
            String responsiveTag = "<meta name=viewport content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'>";

            if (htmlString.contains("<head>")) {
                // replaceAll rewrites every lowercase "<head>" occurrence; the pattern and
                // replacement hold no regex or group characters, so both act literally.
                htmlString = htmlString.replaceAll("<head>", "<head>" + responsiveTag);
            } else if (htmlString.contains("<html>")) {
                htmlString = htmlString.replaceAll("<html>", "<html> <head>" + responsiveTag + "</head>");
            } else {
                htmlString = "<!DOCTYPE html><html>" + "<head>" + responsiveTag + "</head>" + htmlString + "</html>";
            }

        }

        // Settings are set again on every bind, so a reused WebView takes this widget's script
        // option. Mixed content compatibility mode lets a secure page still load some insecure
        // resources such as images.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(!scriptDisabled);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Final copies let the anonymous client below capture the WebView and parameters.
        final WidgetHtmlWebview finalWebView = webView;
        final WHtmlClassicCell.WCustomUIParameters finalParams = params;


        webView.setWebViewClient(new CustomWebViewClient() {

            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME()};
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finalWebView.onPageFinish();
                // Runs after every finished page. The third argument is true when iframe
                // management is disabled for this widget.
                Utils.handleDetailIframes(finalWebView, "", !WidgetsSettings.getGbsettingsWidgetsEnableiframemanagement(finalParams.mWidgetId));
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. The checks run in
                // order: a URL equal to the base URL reloads; a YouTube id or Vimeo parameters
                // open a player; otherwise processInternalLink gets the URL, and only if it
                // declines does interpretUrl decide. A null or empty URL, or any exception, ends
                // in true.
                if (url != null && url.length() > 0) {
                    GBLog.d(TAG, "shouldOverrideUrlLoading = " + url);
                    try {
                        // mBaseUrl is read at click time, so it holds the base URL of this
                        // instance's latest load.
                        if (url.contentEquals(mBaseUrl)) {
                            finalWebView.reload();
                            return true;
                        }


                        String youtubeId = Utils.getYoutubeIdFromUrl(url);
                        final String vimeoParams = Utils.getVimeoParams(url);
                        if (youtubeId != null) {
                            GBLinksManager.openYoutubePlayer(cell.getContext(), youtubeId, url);
                        } else if (vimeoParams != null) {
                            GBLinksManager.openVimeoPlayer(cell.getContext(), vimeoParams, url);
                        } else if (!GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(cell.getContext(), url, widgetItem.getParentGroupSectionId()))) {
                            return finalWebView.interpretUrl(url);
                        } else {
                            return true;
                        }
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                return true;
            }
        });

        if (htmlString != null) {

            //remove iframe in html if needed
            if (iframeDisabled) {
                htmlString = removeIframeFromHtml(htmlString);
            }

            // Skips the load when this widget id was the last one loaded and this cell's WebView
            // shows it (its tag). Rebinding a cell for the same widget keeps what it already shows.
            if (!mWidgetIdLastLoad.contentEquals(params.mWidgetId) || !params.mWidgetId.equals(webView.getTag())) {


                // The widget's configured base URL is used if valid. Otherwise it is the plugin
                // files base URL for this widget plus a trailing slash, so relative paths like
                // "img.png" resolve inside that directory.
                this.mBaseUrl = Utils.isStringValid(WidgetsSettings.getGbsettingsWidgetsWebviewbaseurl(params.mWidgetId)) ?
                        WidgetsSettings.getGbsettingsWidgetsWebviewbaseurl(params.mWidgetId)
                        : PluginFilesManager.getInstance().getPluginsBaseUrl(params.mWidgetId) + "/";

                // The load runs before the markers below are set. The tag then lets a different
                // cell showing another widget still load, even when the static id matches.
                webView.loadDataWithBaseURL(this.mBaseUrl, htmlString, "text/html", "UTF-8", null);
                mWidgetIdLastLoad = params.mWidgetId;
                webView.setTag(params.mWidgetId);
            }
        }
    }

    @Override
    public WHtmlClassicCell.WCustomUIParameters getUIParameters(String sectionId) {
        // Built from the given section id and the group id of this indicator's object data.
        return new WHtmlClassicCell.WCustomUIParameters().generateWidgetParameters(sectionId, getObjectData().getGroupId());
    }

    private String removeIframeFromHtml(String html) {
        Pattern p;
        Matcher m;
        // The match is lazy, in any case, and needs a white space after "<iframe". With DOTALL,
        // "." crosses line breaks, so an iframe spanning lines is removed too. For example,
        // "<IFRAME\nsrc=a></iframe>x" becomes "x".
        String iframeRegex = "<iframe\\s.+?((/>)|(</iframe>))";
        p = Pattern.compile(iframeRegex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        m = p.matcher(html);
        // Each match is removed by a literal replace, which also drops identical copies elsewhere.
        // The matcher keeps scanning the unchanged input string, so later matches are still found.
        while (m.find()) {
            String str = m.group();
            html = html.replace(str, "");
        }
        return html;
    }

    public static void resetLastWebviewLoaded() {
        // After this, the next bind of a widget with a non-empty id loads its HTML whatever the
        // WebView's tag holds.
        mWidgetIdLastLoad = "";
    }
}
