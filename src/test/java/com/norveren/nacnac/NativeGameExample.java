/*
 * Runs the video, web and microphone features one after another in a single activity and prints
 * what it sees instead of asserting. The video is given 2 s and the microphone a 440 Hz tone. The
 * UI steps idle the main looper before their views exist, while the recording runs in real time
 * and needs a real sleep.
 */
package com.norveren.nacnac;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the native game's part: the calls that the game's C++ makes through JNI, one job after
 * another. NativeGame's shadows answer the game's native callbacks and print them.
 * Run: mvn -q test -Dtest=NativeGameExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeGame.Video.class, NativeGame.Microphone.class})
public class NativeGameExample {

	// Prints the margins in setFrame's order, top, right, bottom, left, so setFrame(10, 20, 30,
	// 40) prints 10,20,30,40.
	private static String margins(View view) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		return params.topMargin + "," + params.rightMargin + "," + params.bottomMargin + "," + params.leftMargin;
	}

	@Test
	public void play() throws Exception {
		// Robolectric's MediaPlayer and AudioRecord don't decode or hear: these stand in for the
		// device's decoder, which finds the video 2 s long, and its microphone, which hears a
		// 440 Hz tone in real time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so the sine runs on without a jump between buffers.
			private long sample;

			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, sample++) {
					// At amplitude 8000 no sample is louder than 8000; the phase 2π·440·n/44100
					// gives 440 cycles per second at 44100 samples per second.
					buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
				}
				try {
					// Sleeps for as long as the samples last: 1792 samples take 40 ms, so reading
					// keeps pace with real time.
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		CCVideoPlayer video = CCVideoPlayer.getInstance(0);
		video.setFrame(10, 20, 30, 40);
		video.attach();
		video.loadVideo("video.mp4");
		looper.idle();
		View surface = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		MediaPlayer player = ReflectionHelpers.getField(video, "mPlayer");
		// Minus one leaves out the GL view at child 0, counting only the layers over the game.
		System.out.println("video: views over the game " + (content.getChildCount() - 1) + ", surface margins "
				+ margins(surface) + ", playing " + player.isPlaying());
		// 2001 ms passes the 2000 ms end, so completion fires and NativeGame prints
		// nativeOnComplete.
		looper.idleFor(Duration.ofMillis(2001));
		System.out.println("video: at its end playing " + player.isPlaying() + ", surface visible "
				+ (surface.getVisibility() == View.VISIBLE));
		video.unattach();
		looper.idle();
		System.out.println("video: unattached, views over the game " + (content.getChildCount() - 1));

		CCWebView web = CCWebView.getInstance();
		web.setFrame(5, 5, 5, 5);
		web.loadWebContent("<h1>nacnac</h1>");
		looper.idle();
		// After unattach removed the video layer, child 1 is the web layer.
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		System.out.println("web: margins " + margins(webView) + ", JavaScript "
				+ webView.getSettings().getJavaScriptEnabled() + ", loaded " + shadowOf(webView).getLastLoadDataWithBaseURL().data);
		web.unload();
		looper.idle();
		System.out.println("web: unloaded, views over the game " + (content.getChildCount() - 1));

		JSMicrophone microphone = JSMicrophone.getInstance();
		microphone.startAudioSession();
		microphone.setFile("take1");
		microphone.startRecording(1);
		// A real sleep, because the recording thread reads at real-time pace; the tone keeps the
		// power sample at 8000 or below.
		Thread.sleep(600);
		System.out.println("microphone: power sample " + microphone.getPowerSample());
		microphone.stopRecording();
		microphone.stopAudioSession();
		System.out.println("microphone: " + microphone.getFilePath() + ", "
				+ new File(microphone.getFilePath()).length() + " bytes");
	}
}
