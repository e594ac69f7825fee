/*
 * Plays a raw-resource video under a toolbar that shows a title and subtitle. Callers launch it
 * through startActivity, whose extras (or the saved state after recreation) fill the fields before
 * the views are set up. onCreate starts playback at once. mPlaying then gates taps on the frame,
 * completion shows the play button again, and onPause and onResume save and restore the playback
 * position.
 */
package com.soltador.instructions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;

import com.soltador.utilities.FontLoader;
import com.soltador.utilities.R;

/**
 * Plays videos.
 */
public class VideoActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

	/**
	 * These keys are shared by the launch Intent and the saved-state Bundle, so setFields reads
	 * either source the same way.
	 */
	private static final String TITLE_EXTRA      = "title";
	private static final String SUBTITLE_EXTRA   = "subtitle";
	private static final String VIDEO_EXTRA      = "video";
	private static final String TRACKER_EXTRA    = "tracker";
	private static final String TAG              = "VideoActivity";

	private int mTitle;
	private int mSubtitle;
	private String mVideo;
	private int mTrackerResource;
	private Toolbar mToolbar;
	private FrameLayout mFrame;
	private VideoView mVideoView;
	private ImageView mPlayButton;
	private MediaPlayer mMediaPlayer;
	private int mStopPosition;
	/**
	 * Milliseconds captured in onPause only while the video plays, and sought to in onResume. It
	 * stays 0 until such a pause, so the first onResume seeks to the start.
	 */
	int stopPosition;
	private final int mCurrentPosition = 0;
	/**
	 * This is true from startVideo or onResume until completion or a pause, and while it is true,
	 * taps on the frame do nothing.
	 */
	private boolean mPlaying = false;
	private boolean mPaused;

	/**
	 * Start the activity.
	 *
	 * @param activity The activity
	 * @param title Title resource integer
	 * @param subtitle Subtitle resource integer
	 * @param video Video file name
	 * @param sharedView Shared view used for Material transition to start this activity
	 * @param trackerResource Tracker resource integer
	 */
	public static void startActivity(@NonNull final Activity activity, final int title, final int subtitle,
											@NonNull final String video, @NonNull final View sharedView,
											final int trackerResource) {
		final Intent intent = new Intent(activity, VideoActivity.class);
		intent.putExtra(TITLE_EXTRA, title);
		intent.putExtra(SUBTITLE_EXTRA, subtitle);
		intent.putExtra(VIDEO_EXTRA, video);
		intent.putExtra(TRACKER_EXTRA, trackerResource);
		// The shared view animates into the new activity under the transition name
		// "transition_video".
		final Bundle activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "transition_video").toBundle();
		activity.startActivity(intent, activityOptionsCompat);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Window features must be requested before super.onCreate and setContentView, otherwise
		// requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		// This must run before setActionBar and startVideo, which read mTitle, mSubtitle and
		// mVideo.
		setFields(savedInstanceState);

		final MediaController mediaController = new MediaController(this);
		mediaController.show();

		mToolbar = findViewById(R.id.toolbar);
		mFrame = findViewById(R.id.frame);
		mVideoView = findViewById(R.id.video);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setMediaController(mediaController);
		// Keeps the player handed over once the video is prepared.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				mMediaPlayer = mp;
			}
		});
		mediaController.setMediaPlayer(mVideoView);
		mediaController.setAnchorView(mVideoView);
		mPlayButton = findViewById(R.id.play_button);
		mFrame.setOnClickListener(this);
		setActionBar(mTitle, mSubtitle);
		setFrame();
		startVideo();
		// After playback has been started, this seeks to 1 ms.
		mVideoView.seekTo(1);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The toolbar stays visible in both orientations. Landscape swaps the force-not-fullscreen
		// flag for fullscreen, and portrait does the reverse and, like setFrame, makes the frame
		// transparent.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mToolbar.setVisibility(View.VISIBLE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
								 WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			mToolbar.setVisibility(View.VISIBLE);
			mFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// If the video has finished or was not playing, stopPosition keeps its older value, and
		// onResume seeks to that value.
		if (this.mVideoView.isPlaying()) {
			stopPosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
			mPlaying = false;
			mPaused = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming always seeks to stopPosition and starts playback, whatever state the video was
		// in, so taps are ignored again while it plays.
		mVideoView.seekTo(stopPosition);
		mVideoView.start();
		mPlaying = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// These are saved under the same keys as the launch extras, so setFields restores the same
		// title, subtitle, video and tracker after recreation.
		outState.putInt(TITLE_EXTRA, mTitle);
		outState.putInt(SUBTITLE_EXTRA, mSubtitle);
		outState.putString(VIDEO_EXTRA, mVideo);
		outState.putInt(TRACKER_EXTRA, mTrackerResource);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(final View view) {
		// Only taps on the frame count. A tap hides the play button and calls startVideo, which
		// sets the URI again and plays from the beginning.
		if (view == mFrame) {
			if (mPlaying) {
				return;
			}
			mPlayButton.setVisibility(View.GONE);
			startVideo();
		}
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		// Showing the button and clearing mPlaying makes the next tap on the frame replay the
		// video.
		mPlayButton.setVisibility(View.VISIBLE);
		mPlaying = false;
		mPaused = true;
	}

	/**
	 * Sets the fields from a Bundle.
	 *
	 * @param savedInstanceState Bundle containing serialized information from onSaveInstance()
	 */
	private void setFields(final Bundle savedInstanceState) {
		// Saved state takes precedence over the Intent. Missing int extras become 0, and a missing
		// video name gives null, which startVideo turns into the text "null" in the URI.
		if (savedInstanceState != null) {
			mTitle = savedInstanceState.getInt(TITLE_EXTRA);
			mSubtitle = savedInstanceState.getInt(SUBTITLE_EXTRA);
			mVideo = savedInstanceState.getString(VIDEO_EXTRA);
			mTrackerResource = savedInstanceState.getInt(TRACKER_EXTRA);
		} else {
			final Intent intent = getIntent();
			mTitle = intent.getIntExtra(TITLE_EXTRA, 0);
			mSubtitle = intent.getIntExtra(SUBTITLE_EXTRA, 0);
			mVideo = intent.getStringExtra(VIDEO_EXTRA);
			mTrackerResource = intent.getIntExtra(TRACKER_EXTRA, 0);
		}
	}

	/**
	 * Gives the video frame a transparent background when not in landscape mode.
	 */
	private void setFrame() {
		// In landscape the frame keeps its layout background.
		if (!isInLandscapeMode()) {
			//noinspection ResourceAsColor
			mFrame.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
	}

	/**
	 * Sets up the action bar.
	 *
	 * @param title Title resource id
	 * @param subtitle Subtitle resource id
	 */
	private void setActionBar(final int title, final int subtitle) {
		setSupportActionBar(mToolbar);
		// After setSupportActionBar with the toolbar, getSupportActionBar returns that bar, so
		// these calls have a target.
		getSupportActionBar().setElevation(10f);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setToolbarTitle(title);
		setToolbarSubTitle(subtitle);
		// The navigation icon leaves through onBackPressed, the same path as the back key.
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				onBackPressed();
			}
		});
	}

	private boolean isInLandscapeMode() {
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Landscape means wider than tall: 1920x1080 is true, while 1080x1920 and a square
		// 1080x1080 are false.
		if (metrics.widthPixels > metrics.heightPixels)	{
			return true;
		}
		return false;
	}

	private void setToolbarTitle(final int title) {
		getSupportActionBar().setTitle(title);
		// If FontLoader finds no TextView showing the title, the typeface is left unchanged. The
		// title is set in the normal typeface and the subtitle in bold.
		final TextView text = FontLoader.getTextViewBasedOnText(mToolbar.getTitle(), mToolbar);
		if (text != null) {
			text.setTypeface(FontLoader.getTypeface(this, Typeface.NORMAL));
		}
	}

	private void setToolbarSubTitle(final int subtitle) {
		mToolbar.setSubtitle(subtitle);
		// The subtitle's TextView is found the same way as the title's and set in bold. If none is
		// found, it is left unchanged.
		final TextView text = FontLoader.getTextViewBasedOnText(mToolbar.getSubtitle(), mToolbar);
		if (text != null) {
			text.setTypeface(FontLoader.getTypeface(this, Typeface.BOLD));
		}
	}

	private void startVideo() {
		mPlaying = true;
		final Uri videoUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName()
					+ "/raw/" + mVideo);
		mVideoView.setVideoURI(videoUri);
		mVideoView.requestFocus();
		// Places the video's surface on top of the window.
		mVideoView.setZOrderOnTop(true);
		mVideoView.start();
	}

}
