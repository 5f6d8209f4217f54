/*
 * Pages through the image URLs from the intent in a ViewPager on a black FrameLayout, with a white
 * "n / total" counter on top. The adapter makes one ImageView per page and lets DataManager fill
 * it. A page-change listener keeps the counter in step with the pager. The starting page is the
 * index extra, clamped into range.
 */
package com.obvizo.v2.core.common.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.ArrayList;
import java.util.Locale;

/** The images of a detail page, one per page on black, opened on the image tapped ("2 / 5" at the top). */
public class PhotoGalleryActivity extends AppCompatActivity {

	public static final String EXTRA_URLS = "urls";
	public static final String EXTRA_INDEX = "index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		// A null or empty list closes the screen at once, so the adapter and counter below never
		// see zero URLs.
		if (urls == null || urls.isEmpty()) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setId(R.id.photo_gallery_pager);
		TextView counter = new TextView(this);
		counter.setId(R.id.photo_gallery_counter);
		counter.setTextColor(Color.WHITE);
		root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The counter is as tall as the navbar, only as wide as its text, and centred at the top
		// over the pager.
		root.addView(counter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.navbar_height),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		counter.setGravity(Gravity.CENTER);
		setContentView(root);

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
				// The ImageView returned by instantiateItem is its own key object, so identity
				// comparison is enough.
				return view == object;
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoGalleryActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Pages are made as the pager nears them and dropped in destroyItem, so an image
				// is loaded again when its page is made again.
				DataManager.instance().loadItemImage(urls.get(position), image, null);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based and shown 1-based: position 1 of 5 URLs reads "2 / 5".
				// Locale.US keeps the digits ASCII.
				counter.setText(String.format(Locale.US, "%d / %d", position + 1, urls.size()));
			}
		});
		// Clamps the extra into 0..size-1: with 5 URLs an index of 7 becomes min(4, 7) = 4, shown
		// as "5 / 5", and -3 becomes 0.
		int index = Math.max(0, Math.min(urls.size() - 1, getIntent().getIntExtra(EXTRA_INDEX, 0)));
		pager.setCurrentItem(index, false);
		// For index 0 the pager is already on that page and reports no selection, so the counter
		// is set here as well.
		counter.setText(String.format(Locale.US, "%d / %d", index + 1, urls.size()));
	}
}
