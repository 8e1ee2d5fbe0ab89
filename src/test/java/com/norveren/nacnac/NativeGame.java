/*
 * Test classes name Video or Microphone in @Config shadows, and those shadows' callbacks all land,
 * in order, in one static list.
 */
package com.norveren.nacnac;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadows that answer the game's native callbacks in place of its C++: each one is printed and
 * kept in heard.
 */
public class NativeGame {

	/**
	 * Only cleared by the tests themselves, so it holds every callback since the last clear.
	 */
	public static final List<String> heard = new ArrayList<>();

	static void hear(String callback) {
		System.out.println("game heard " + callback);
		heard.add(callback);
	}

	@Implements(CCVideoPlayer.class)
	public static class Video {
		@Implementation
		protected void nativeOnComplete() {
			hear("nativeOnComplete");
		}

		@Implementation
		protected void nativeOnError() {
			hear("nativeOnError");
		}
	}

	@Implements(JSMicrophone.class)
	public static class Microphone {
		@Implementation
		protected void audioRecorderDidFinishRecordingSyccesfully(boolean success) {
			hear("audioRecorderDidFinishRecordingSyccesfully(" + success + ")");
		}
	}
}
