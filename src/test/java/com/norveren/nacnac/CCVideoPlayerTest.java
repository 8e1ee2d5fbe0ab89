/*
 * Tests CCVideoPlayer under Robolectric, with MediaPlayer given a 1 s video and the native
 * callbacks recorded by NativeGame.Video. The main looper runs posted work only when idle is
 * called, so each step idles before it checks views or player state. The views are found by
 * position under the activity's content.
 */
package com.norveren.nacnac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.Video.class)
public class CCVideoPlayerTest {

	private ViewGroup content;
	private CCVideoPlayer video;

	@Before
	public void startGame() {
		// heard is static, so clearing it keeps one test's callbacks out of the next.
		NativeGame.heard.clear();
		// Robolectric's MediaPlayer doesn't decode: this stands in for the decoder, a 1 s video.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		content = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get().findViewById(android.R.id.content);
		video = CCVideoPlayer.getInstance(0);
		video.attach();
		// Runs the work that attach posted, so the layer exists before each test begins.
		idle(0);
	}

	private void idle(int millis) {
		// Runs the main looper's tasks that fall due within millis, moving its clock forward; 0
		// runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private SurfaceView surface() {
		// Child 0 of content is the game's GL view; child 1 is the layer that attach adds, and its
		// first child is the SurfaceView.
		return (SurfaceView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
	}

	private MediaPlayer player() {
		// Reads the private field by reflection, so renaming mPlayer breaks these tests.
		return ReflectionHelpers.getField(video, "mPlayer");
	}

	@Test
	public void attachAddsTheLayerOnceAndUnattachStopsAndRemovesIt() {
		// A second attach after startGame's; the count of 2 below shows that it adds no second
		// layer.
		video.attach();
		video.loadVideo("video.mp4");
		idle(0);
		assertEquals(2, content.getChildCount());
		video.unattach();
		idle(0);
		assertEquals(1, content.getChildCount());
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
	}

	@Test
	public void setFrameInsetsTheSurface() {
		video.setFrame(1, 2, 3, 4);
		idle(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface().getLayoutParams();
		// setFrame's four arguments become the top, right, bottom and left margins, in that order.
		assertEquals(List.of(1, 2, 3, 4),
				List.of(params.topMargin, params.rightMargin, params.bottomMargin, params.leftMargin));
	}

	@Test
	public void loadVideoPlaysToTheEndThenTheGameHearsIt() {
		video.loadVideo("video.mp4");
		// 500 ms is halfway through the 1000 ms video, so it is still playing.
		idle(500);
		assertTrue(player().isPlaying());
		video.stopVideo();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player()).getState());
		video.loadVideo("video.mp4");
		// 1001 ms passes the 1000 ms end, so completion fires once: the surface turns INVISIBLE
		// and the game hears nativeOnComplete.
		idle(1001);
		assertFalse(player().isPlaying());
		assertEquals(View.INVISIBLE, surface().getVisibility());
		assertEquals(List.of("nativeOnComplete"), NativeGame.heard);
		video.playVideo();
		assertTrue(player().isPlaying());
	}

	@Test
	public void repeatOnStopPlaysAgainAndTheGameHearsNothing() {
		video.setRepeatOnStop(true);
		video.loadVideo("video.mp4");
		idle(1001);
		// With repeat on, the end at 1000 ms starts the video again, so it plays at 1001 ms and no
		// callback arrives.
		assertTrue(player().isPlaying());
		assertEquals(View.VISIBLE, surface().getVisibility());
		assertEquals(List.of(), NativeGame.heard);
	}

	@Test
	public void aMissingAssetOrAPlayerErrorBesidesMinus38HidesTheSurfaceAndTheGameHearsIt() {
		video.loadVideo("missing.mp4");
		idle(0);
		// A missing asset leaves the surface GONE, unlike completion, which leaves it INVISIBLE.
		assertEquals(View.GONE, surface().getVisibility());
		assertEquals(List.of("nativeOnError"), NativeGame.heard);

		video.loadVideo("video.mp4");
		idle(0);
		// Error -38 leaves the surface visible and adds no callback; heard still holds only the
		// missing asset's one.
		shadowOf(player()).invokeErrorListener(-38, 0);
		assertEquals(View.VISIBLE, surface().getVisibility());
		assertEquals(1, NativeGame.heard.size());
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(View.GONE, surface().getVisibility());
		assertEquals(List.of("nativeOnError", "nativeOnError"), NativeGame.heard);
	}
}
