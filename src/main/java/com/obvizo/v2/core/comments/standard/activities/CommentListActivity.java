/*
 * Lists an item's comments as plain text views in a scrolling column: onCreate shows the title,
 * fetches the comment JSON from the URL passed in the extras and adds a header and a body per
 * comment, in the order of the array.
 */
package com.obvizo.v2.core.comments.standard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

/** The comments of an item, from the backend's comment list ({"comments": [{"author", "date", "content"}]}). */
public class CommentListActivity extends AppCompatActivity {

	public static void startActivity(Activity activity, String sectionId, String commentsUrl, String commentsPostUrl, String itemId, String title) {
		activity.startActivity(new Intent(activity, CommentListActivity.class)
				.putExtra("sectionId", sectionId)
				.putExtra("commentsUrl", commentsUrl)
				.putExtra("commentsPostUrl", commentsPostUrl)
				.putExtra("itemId", itemId)
				.putExtra("title", title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		// 16 dp turned into pixels, on all four sides of the column.
		int padding = UiUtils.convertDpToPixel(16);
		list.setPadding(padding, padding, padding, padding);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		addText(list, getIntent().getStringExtra("title"), 20);
		String json = DataManager.instance().getHTML(getIntent().getStringExtra("commentsUrl"));
		try {
			// A null response is read as "{}", whose missing "comments" path gives no elements, so
			// only the title shows.
			for (JsonNode comment : new ObjectMapper().readTree(json == null ? "{}" : json).path("comments")) {
				// The header is "author · date", with "" passed as the fallback for a missing
				// field.
				addText(list, Settings.getString(comment, "author", "") + " · " + Settings.getString(comment, "date", ""), 12);
				addText(list, Settings.getString(comment, "content", ""), 16);
			}
		} catch (Exception e) {
			// Parse errors are only logged; comments added before the error stay on screen.
			GBLog.w("CommentListActivity", "no comments: " + e);
		}
	}

	private void addText(LinearLayout list, String text, int size) {
		TextView view = new TextView(this);
		view.setText(text);
		// The int is taken as a size in sp, as TextView.setTextSize does for a bare number.
		view.setTextSize(size);
		list.addView(view);
	}
}
