package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.R;

/**
 * Plays the video at "player_url" full screen in Android's video view, with its controls. A video
 * the view can't play (a page rather than a video file) ends the player with RESULT_OK and the
 * URL, so that the page that started it opens the video another way. ExoPlayer can't be had
 * here: "exoplayer_enabled" makes no difference.
 */
public class VideoPlayerActivity extends AppCompatActivity {

	public static final String EXTRA_PLAYER_URL = "player_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String playerUrl = getIntent().getStringExtra(EXTRA_PLAYER_URL);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView videoView = new VideoView(this);
		videoView.setId(R.id.video_player_view);
		root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setOnPreparedListener(player -> videoView.start());
		videoView.setOnCompletionListener(player -> finish());
		videoView.setOnErrorListener((player, what, extra) -> {
			setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PLAYER_URL, playerUrl));
			finish();
			return true;
		});
		videoView.setVideoURI(Uri.parse(playerUrl));
	}
}
