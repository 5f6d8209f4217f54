/*
 * Shows an item's comment thread in a web view: startActivity packs the item's details into
 * extras, and onCreate writes a small page that sets the thread's url, identifier and title and
 * then loads the forum's embed script.
 */
package com.obvizo.v2.core.comments.disqus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/** An item's Disqus thread: the forum (its short name) shows the thread of the item's URL and identifier. */
public class DisqusCommentsActivity extends AppCompatActivity {

	public static void startActivity(Activity activity, String sectionId, String shortname, String url, String title, String identifier) {
		activity.startActivity(new Intent(activity, DisqusCommentsActivity.class)
				.putExtra("sectionId", sectionId)
				.putExtra("shortname", shortname)
				.putExtra("url", url)
				.putExtra("title", title)
				.putExtra("identifier", identifier));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("title"));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		// Each value goes through JSONObject.quote, which wraps it in double quotes and escapes it
		// as a string literal inside the script; the script host is the short name followed by
		// ".disqus.com".
		String html = "<html><body><div id=\"disqus_thread\"></div><script>"
				+ "var disqus_config = function () { this.page.url = " + JSONObject.quote(intent.getStringExtra("url"))
				+ "; this.page.identifier = " + JSONObject.quote(intent.getStringExtra("identifier"))
				+ "; this.page.title = " + JSONObject.quote(intent.getStringExtra("title")) + "; };"
				+ "(function () { var s = document.createElement('script'); s.src = 'https://' + "
				+ JSONObject.quote(intent.getStringExtra("shortname")) + " + '.disqus.com/embed.js';"
				+ " s.setAttribute('data-timestamp', +new Date()); document.body.appendChild(s); })();"
				+ "</script></body></html>";
		// The item's URL is the page's base URL, the same URL the thread config gives as page.url.
		webView.loadDataWithBaseURL(intent.getStringExtra("url"), html, "text/html", "UTF-8", null);
	}
}
