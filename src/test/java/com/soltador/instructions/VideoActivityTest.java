/*
 * Robolectric tests of the video screen, launched with title and subtitle resource ids and a raw
 * clip name as extras. They check the toolbar text, that the clip resolves to the raw resource and
 * plays at once, and that the play button appears on completion and restarts playback on a tap.
 * They also check that a tap after a background round trip does not restart the clip, and that
 * rotation keeps both the activity and its position.
 */
package com.soltador.instructions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.soltador.utilities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

	private final int mTitle = com.soltador.common.R.string.VideoMountingKey;
	private final int mSubtitle = com.soltador.common.R.string.VideoMountingTextKey;

	private ActivityController<VideoActivity> launch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
				.putExtra("title", mTitle).putExtra("subtitle", mSubtitle).putExtra("video", "mounting_units");
		// setup() runs the full create, start and resume sequence, and by then the clip is
		// expected to be playing.
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	@Test
	public void showsTitleAndPlaysClip() {
		VideoActivity activity = launch().get();
		Toolbar toolbar = activity.findViewById(R.id.toolbar);
		assertEquals(activity.getString(mTitle), toolbar.getTitle().toString());
		assertEquals(activity.getString(mSubtitle), toolbar.getSubtitle().toString());
		VideoView video = activity.findViewById(R.id.video);
		ShadowVideoView shadow = Shadows.shadowOf(video);
		assertTrue(shadow.getVideoURIString().endsWith("/raw/mounting_units"));
		assertTrue(video.isPlaying());
	}

	@Test
	public void playButtonShowsAtEndAndRestartsClip() {
		VideoActivity activity = launch().get();
		View play = activity.findViewById(R.id.play_button);
		VideoView video = activity.findViewById(R.id.video);
		ShadowVideoView shadow = Shadows.shadowOf(video);
		// Pausing first lets the later isPlaying check show that the tap itself restarted
		// playback.
		video.pause();
		// The completion listener is called directly, since Robolectric's VideoView never plays to
		// the end of a clip on its own.
		shadow.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, play.getVisibility());
		activity.findViewById(R.id.frame).performClick();
		assertEquals(View.GONE, play.getVisibility());
		assertTrue(video.isPlaying());
	}

	/** Back in the app while the clip plays, a tap on it starts nothing anew. */
	@Test
	public void tapAfterReturningLeavesPlayingClip() {
		ActivityController<VideoActivity> controller = launch();
		VideoView video = controller.get().findViewById(R.id.video);
		// Walks the activity through going to the background and back to the foreground without
		// recreating it.
		controller.pause().stop().restart().start().resume();
		assertTrue(video.isPlaying());
		controller.get().findViewById(R.id.frame).performClick();
		// getPrevVideoState gives the state before the current one. It stays PAUSE only if the tap
		// caused no further state change after the resume.
		assertEquals(ShadowVideoView.PAUSE, Shadows.shadowOf(video).getPrevVideoState());
	}

	@Test
	public void rotationKeepsPosition() {
		ActivityController<VideoActivity> controller = launch();
		VideoActivity activity = controller.get();
		VideoView video = activity.findViewById(R.id.video);
		video.seekTo(700);
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// Getting the same instance back shows the activity handles the rotation itself instead of
		// being recreated.
		assertSame(activity, controller.get());
		assertEquals(700, ((VideoView) controller.get().findViewById(R.id.video)).getCurrentPosition());
	}
}
