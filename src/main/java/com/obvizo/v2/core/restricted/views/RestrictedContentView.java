package com.obvizo.v2.core.restricted.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.v2.R;

/**
 * Under a premium item the user may not read in full: what it is and the subscription offers. The
 * app's store can't be had here (see GBApiUserHelper), so the offers button only says so.
 */
public class RestrictedContentView extends LinearLayout {

	public RestrictedContentView(Context context) {
		this(context, null);
	}

	public RestrictedContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void initUI(String sectionId) {
		removeAllViews();
		TextView message = new TextView(getContext());
		message.setId(R.id.restricted_content_message);
		message.setText(R.string.restricted_content_message);
		message.setTextColor(Color.DKGRAY);
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		message.setGravity(Gravity.CENTER);
		addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Button offers = new Button(getContext());
		offers.setId(R.id.restricted_content_offers);
		offers.setText(R.string.restricted_content_offers);
		offers.setOnClickListener(v -> Toast.makeText(getContext(), R.string.restricted_content_no_store, Toast.LENGTH_LONG).show());
		addView(offers, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
