/*
 * Records microphone audio to a .wav file on external storage through ExtAudioRecorder, using one
 * lazily created shared instance. The order of calls is setFile, then startAudioSession to get a
 * recorder and startRecording to prepare and start it. getPowerSample can then poll the level
 * until stopRecording, which reports the outcome to native code. stopAudioSession releases the
 * recorder, and any recorder call made before startAudioSession meets a null mRecorder.
 */
package com.norveren.nacnac;

import android.os.Environment;
import android.util.Log;

import java.io.File;

class JSMicrophone{

	/**
	 * Empty until setFile builds a path; the path is kept even when file creation then throws.
	 */
	private String fileToSave = "";
	private static final String LOG_TAG = "JSMicrophone";
	private ExtAudioRecorder mRecorder = null;
	/**
	 * Passed to getInstanse, so the recorder is created with compression off.
	 */
	private static final boolean compression = false;
	private static JSMicrophone micInstance;
	
	public static JSMicrophone getInstance()
	{
		if(micInstance==null)
		{
			micInstance = new JSMicrophone();
		}
		return micInstance;
	}
	
	private JSMicrophone(){}
	
	/**
	 * setFile("take1") gives <external storage>/take1.wav; createNewFile returns false for an
	 * existing file, which is then reused.
	 */
	public void setFile(String fileName)
	{
		Log.i(LOG_TAG,"setFile:"+fileName);
		File sampleDir = Environment.getExternalStorageDirectory();
		try
		
		{
		     String extension = ".wav";
		     File audiofile = new File(sampleDir, fileName+extension);
		     fileToSave = audiofile.getAbsolutePath();
		     if(audiofile.createNewFile()){
		    	 Log.i(LOG_TAG,"createNewFile: true");
		     }
		     if(!audiofile.canWrite())
		     {
		    	 Log.i(LOG_TAG,"IsNotWritable");
		     }
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		   Log.e(LOG_TAG, "sdcard access error");
		   return;
		}
		Log.i(LOG_TAG,"setFile:"+fileToSave);
	}
	
	public String getFilePath()
	{
		return fileToSave;
	}
	
	
	public void startAudioSession() {
		Log.e(LOG_TAG, "startAudioSession");
		mRecorder = ExtAudioRecorder.getInstanse(compression);
	}
	
	public void stopAudioSession() {
		Log.e(LOG_TAG, "stopAudioSession");
		mRecorder.release();
	}
	
	public void startRecording() {
		mRecorder.setOutputFile(fileToSave);
		Log.e(LOG_TAG, "StartRecording to:"+fileToSave);
		
		try {
	      mRecorder.prepare();
	      mRecorder.start();
		} 
		catch (Exception e1) {
			e1.printStackTrace();
			Log.e(LOG_TAG, "prepare() failed");
		}
	}
	
	public void startRecording(int numOfSec) {
		startRecording();
	}
	
	/**
	 * Native code receives true only when both stop and reset return normally; any exception
	 * reports false.
	 */
	public void stopRecording() {
		Log.e(LOG_TAG, "stopRecording");
		try {
		      mRecorder.stop();
		      mRecorder.reset();
		      audioRecorderDidFinishRecordingSyccesfully(true);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			audioRecorderDidFinishRecordingSyccesfully(false);
		}
	}
	
	public int getPowerSample() {
		return mRecorder.getMaxAmplitude();
	}
	
	public native void audioRecorderDidFinishRecordingSyccesfully(boolean success);
	
}
