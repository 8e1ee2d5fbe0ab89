/*
 * Records microphone samples on a background thread and writes them as 16-bit little-endian PCM
 * after a 44-byte WAV header. prepare writes the header with zero sizes, the thread appends
 * samples and counts their bytes in payloadSize, and stop joins the thread and then rewrites the
 * header with the final count. The loudest sample is kept under the object's lock for
 * getMaxAmplitude, which reads it and clears it.
 */
package com.norveren.nacnac;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into an uncompressed WAV file, 16-bit PCM mono. Its calls follow
 * android.media.MediaRecorder's: setOutputFile, prepare, start and stop record one file, reset
 * readies it for the next one, release frees the microphone.
 */
public class ExtAudioRecorder
{
	private static final String TAG = "ExtAudioRecorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int BITS_PER_SAMPLE = 16;

	private final AudioRecord audioRecord;
	private final short[] buffer;

	private String filePath;
	private RandomAccessFile file;
	private Thread recordingThread;
	private volatile boolean recording;
	private int payloadSize;
	/**
	 * Guarded by this object's lock: the recording thread raises it, while getMaxAmplitude and
	 * reset read or clear it.
	 */
	private int maxAmplitude;

	/**
	 * Only uncompressed recording is made: no caller asks for a compressed one.
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed)
	{
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder()
	{
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// bufferSize counts bytes, two for each 16-bit sample, so 3584 bytes, for example, give
		// 1792 shorts.
		buffer = new short[bufferSize / 2];
	}

	public void setOutputFile(String path)
	{
		filePath = path;
	}

	/**
	 * Opens the output file and writes the WAV header. stop fills in its sizes.
	 */
	public void prepare() throws IOException
	{
		file = new RandomAccessFile(filePath, "rw");
		// Truncating drops an older file's bytes, so a shorter take leaves nothing of a longer one
		// behind.
		file.setLength(0);
		payloadSize = 0;
		file.write(header());
	}

	public void start()
	{
		// Started before the thread, so the thread's first read meets a recording AudioRecord.
		audioRecord.startRecording();
		recording = true;
		recordingThread = new Thread(new Runnable() {
			public void run() {
				record();
			}
		}, TAG);
		recordingThread.start();
	}

	private void record()
	{
		while (recording) {
			int read = audioRecord.read(buffer, 0, buffer.length);
			if (read <= 0) {
				continue;
			}
			ByteBuffer samples = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
			synchronized (this) {
				for (int i = 0; i < read; i++) {
					samples.putShort(buffer[i]);
					// The short is widened to int before abs, so -32768 gives 32768.
					maxAmplitude = Math.max(maxAmplitude, Math.abs(buffer[i]));
				}
			}
			try {
				file.write(samples.array());
				payloadSize += read * 2;
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				// Ends the loop; stop still rewrites the header, counting only the bytes that were
				// written.
				recording = false;
			}
		}
	}

	/**
	 * Ends the recording and writes the header's sizes. Throws when nothing is recording.
	 */
	public void stop() throws IOException, InterruptedException
	{
		if (recordingThread == null) {
			throw new IllegalStateException("stop called while not recording");
		}
		recording = false;
		// Stopping after the flag is cleared releases a read that is waiting, so the loop can see
		// the flag; join then waits for the last write, so payloadSize is final before the header
		// is rewritten.
		audioRecord.stop();
		recordingThread.join();
		// With the thread cleared, a second stop throws.
		recordingThread = null;
		file.seek(0);
		file.write(header());
		file.close();
		file = null;
	}

	public synchronized void reset()
	{
		filePath = null;
		maxAmplitude = 0;
	}

	public void release()
	{
		audioRecord.release();
	}

	/**
	 * The loudest sample since the last call.
	 */
	public synchronized int getMaxAmplitude()
	{
		int max = maxAmplitude;
		maxAmplitude = 0;
		return max;
	}

	private byte[] header()
	{
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is the file length less its first 8 bytes: 44 + payload − 8, so 10 bytes
		// of samples give 46.
		header.put("RIFF".getBytes()).putInt(36 + payloadSize).put("WAVEfmt ".getBytes());
		header.putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE);
		// Byte rate 44100 × 16 / 8 = 88200; block align is 2 bytes for one channel.
		header.putInt(SAMPLE_RATE * BITS_PER_SAMPLE / 8).putShort((short) (BITS_PER_SAMPLE / 8));
		header.putShort((short) BITS_PER_SAMPLE).put("data".getBytes()).putInt(payloadSize);
		return header.array();
	}
}
