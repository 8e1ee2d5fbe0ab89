/*
 * Tests JSMicrophone, with ShadowAudioRecord fed from fixed sample arrays and
 * NativeGame.Microphone recording the finish callback. record sets the source, starts a take,
 * waits until every sample has been read, then takes the power sample and stops. The WAV file on
 * disk is then read back byte by byte.
 */
package com.norveren.nacnac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeGame.Microphone.class)
public class JSMicrophoneTest {

	/**
	 * One shared instance; each test starts an audio session on it first.
	 */
	private final JSMicrophone microphone = JSMicrophone.getInstance();

	@Before
	public void startSession() {
		NativeGame.heard.clear();
		microphone.startAudioSession();
	}

	/** Records these samples from the microphone, and gives the power sample taken before stopping. */
	private int record(String name, short[] samples) throws InterruptedException {
		AtomicInteger given = new AtomicInteger();
		CountDownLatch drained = new CountDownLatch(1);
		// Stands in for the device's microphone. The recorder reads again only once it has taken
		// in what it read before, so an empty read means that all the samples are in.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
				// Gives the smaller of the size asked for and what is left. With 5 samples and a
				// size of 1792, the first read gives 5 and the next gives 0, which releases the
				// latch.
				int count = Math.min(size, samples.length - given.get());
				System.arraycopy(samples, given.get(), buffer, offset, count);
				given.addAndGet(count);
				if (count == 0) {
					drained.countDown();
				}
				return count;
			}
		});
		microphone.setFile(name);
		microphone.startRecording(1);
		// The result of await is not checked, so after a 5 s timeout the take is still stopped.
		drained.await(5, TimeUnit.SECONDS);
		int power = microphone.getPowerSample();
		microphone.stopRecording();
		return power;
	}

	@Test
	public void setFileMakesTheWavFileInExternalStorage() {
		microphone.setFile("take1");
		File file = new File(Environment.getExternalStorageDirectory(), "take1.wav");
		assertTrue(file.exists());
		assertEquals(file.getAbsolutePath(), microphone.getFilePath());
	}

	@Test
	public void recordingsAreWavFilesOfTheMicrophonesSamples() throws Exception {
		short[] samples = {0, 1200, -32000, 7, 30000};
		// The loudest absolute value among 0, 1200, -32000, 7 and 30000 is 32000.
		assertEquals(32000, record("take2", samples));
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(microphone.getFilePath()).toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// 5 samples of 2 bytes give 10 bytes after the 44-byte header, so the RIFF size is 36 +
		// 10.
		assertEquals(44 + 10, wav.limit());
		assertEquals("RIFF", new String(wav.array(), 0, 4));
		assertEquals(36 + 10, wav.getInt(4));
		assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
		// Offsets 20, 22, 24 and 34 hold the format (1, PCM), the channels, the sample rate and
		// the bits per sample.
		assertEquals(List.of(1, 1, 44100, 16), List.of((int) wav.getShort(20), (int) wav.getShort(22),
				wav.getInt(24), (int) wav.getShort(34)));
		assertEquals("data", new String(wav.array(), 36, 4));
		assertEquals(10, wav.getInt(40));
		short[] recorded = new short[5];
		wav.position(44);
		wav.asShortBuffer().get(recorded);
		assertArrayEquals(samples, recorded);

		// 5 and not 32000: the loudest value starts from zero again for the new take, and 3
		// samples give 6 data bytes.
		assertEquals(5, record("take3", new short[] {5, -5, 3}));
		assertEquals(44 + 6, new File(microphone.getFilePath()).length());
		microphone.stopAudioSession();
	}

	@Test
	public void theGameHearsWhetherTheRecordingFinished() throws Exception {
		// A path under a folder that doesn't exist gives false; the next, writable take gives
		// true.
		record("no-such-folder/take", new short[] {1});
		record("take4", new short[] {1});
		assertEquals(List.of("audioRecorderDidFinishRecordingSyccesfully(false)",
				"audioRecorderDidFinishRecordingSyccesfully(true)"), NativeGame.heard);
	}
}
