package com.obvizo.v2.core.common.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.html.utils.PluginParams
import org.json.JSONObject

/**
 * The web view of the app's HTML pages (sections, details, widgets). Its pages get the plugin bridge
 * (GBPOST_JAVASCRIPT_INTERFACE_NAME): the section, widget, page link and page parameters they are shown
 * for, and, when their plugin params allow all methods, opening links through the app.
 */
open class PluginWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ObservableWebView(context, attrs) {

    /** What a page is shown for: a section (and its subsection index, -1 for none) or a widget. */
    class PluginSettings(val sectionId: String?, val subsectionIndex: Int, val pluginParams: PluginParams) {
        private var mWidgetId: String? = null

        val widgetId: String?
            get() = mWidgetId

        fun setWidgetId(widgetId: String?): PluginSettings {
            mWidgetId = widgetId
            return this
        }
    }

    companion object {
        val GBPOST_JAVASCRIPT_INTERFACE_NAME = "GBPost"
    }

    private var pluginSettings: PluginSettings? = null
    private var pageParams: String? = null

    /** The address of the content the page shows. */
    var gbHref: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    fun init(settings: PluginSettings) {
        pluginSettings = settings
        getSettings().javaScriptEnabled = true
        addJavascriptInterface(PluginInterface(), GBPOST_JAVASCRIPT_INTERFACE_NAME)
    }

    /** The parameters of the link that opened the page (its query). */
    fun setPageParams(params: String?) {
        pageParams = params
    }

    /** Links to anchors of the page ("#name") scroll the view around the page (AnchorsInterface) to the anchor. */
    fun handleAnchors() {
        evaluateJavascript(
            "(function(){var links=document.querySelectorAll('a[href^=\"#\"]');" +
                "for(var i=0;i<links.length;i++){links[i].addEventListener('click',function(e){" +
                "var target=document.getElementById(this.getAttribute('href').substring(1))" +
                "||document.getElementsByName(this.getAttribute('href').substring(1))[0];" +
                "if(target&&window.AnchorsInterface){e.preventDefault();" +
                "AnchorsInterface.scrollToAnchor(Math.round((target.getBoundingClientRect().top+window.scrollY)" +
                "*window.devicePixelRatio)+$top);}});}})();", null
        )
    }

    /** Tells the loaded page that the plugin bridge is ready (event "gbpluginready"). */
    @JvmOverloads
    fun onPageFinish(fragment: Fragment? = null) {
        evaluateJavascript(
            "document.dispatchEvent(new CustomEvent('gbpluginready', {detail: " + pageContext() + "}));", null
        )
    }

    /** A link of the page the app opens (an app link, mail, phone, another site...): true when it did. */
    fun interpretUrl(url: String?): Boolean {
        if (url.isNullOrEmpty() || url.startsWith("javascript:")) {
            return false
        }
        return GBLinksManager.instance().processLink(context, url, pluginSettings?.sectionId, false)
    }

    private fun pageContext(): String = JSONObject()
        .put("sectionId", pluginSettings?.sectionId ?: "")
        .put("subsectionIndex", pluginSettings?.subsectionIndex ?: -1)
        .put("widgetId", pluginSettings?.widgetId ?: "")
        .put("href", gbHref ?: "")
        .put("params", pageParams ?: "")
        .toString()

    /** The bridge the pages call. */
    private inner class PluginInterface {
        @JavascriptInterface
        fun getContext(): String = pageContext()

        @JavascriptInterface
        fun openLink(url: String?) {
            if (pluginSettings?.pluginParams?.isAllMethodsAccess == true) {
                post { interpretUrl(url) }
            }
        }
    }
}
