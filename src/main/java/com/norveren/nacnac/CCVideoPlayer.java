/*
 * Plays a video file from the app's assets on a SurfaceView laid over the Cocos2d-x view, and
 * reports completion and errors to native code. The constructor posts view and player creation to
 * the UI thread's handler, so surfaceView, layout and mPlayer stay null until that runnable runs.
 * Later calls that post to the same handler run after it, in call order, while playVideo and
 * stopVideo act on the player directly on the caller's thread. The usual flow is attach, then
 * loadVideo, then onPrepared starts playback. onCompletion then either restarts the video or hides
 * the surface and queues nativeOnComplete on the GL thread.
 */
package com.norveren.nacnac;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import junit.framework.Assert;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CCVideoPlayer implements SurfaceHolder.Callback,OnErrorListener,
OnCompletionListener, OnPreparedListener
{

	// Layout
	private Button test;
	private SurfaceView surfaceView;
	private RelativeLayout layout;
	// MediaPlayer
	private MediaPlayer mPlayer;
	
	/**
	 * When true, onCompletion restarts playback instead of hiding the surface and notifying native
	 * code.
	 */
	private boolean repeatOnStop;

	private int nativeIndex;
        
	private final String TAG = "CCVideoPlayer";

    /**
     * Handler of the activity's content view, so every view change is posted to the UI thread
     * through it.
     */
    private Handler viewHandler;
    /**
     * The GL view's queueEvent runs the native callbacks on the render thread rather than the UI
     * thread.
     */
    private Cocos2dxGLSurfaceView cocosHandler;
    
    private Activity activity;
    
	public CCVideoPlayer(Activity activity, int instanceIndex){
		Log.i(TAG, "<init>");			
		
		nativeIndex = instanceIndex;
        
		this.activity = activity;
        
		repeatOnStop = false;
        
        viewHandler = activity.getWindow().getDecorView().findViewById(android.R.id.content).getHandler();
        cocosHandler = Cocos2dxGLSurfaceView.getInstance();
        
		// View.getHandler returns null while the content view is not attached to a window, and the
		// assertion stops construction in that case.
		Assert.assertNotNull(viewHandler);
        
        viewHandler.post(new Runnable() {
            public void run() {
				Log.i("CreateVideoPlayer", "run");

                mPlayer= new MediaPlayer();
                
                //creating the surface view
                surfaceView = new SurfaceView(activity);
                
                SurfaceHolder holder = surfaceView.getHolder();
                // Registering this object means surfaceCreated and surfaceChanged hand the holder
                // to the player once the surface exists.
                holder.addCallback(CCVideoPlayer.this);
                holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                             
                LayoutParams videoParam = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT);
                 
                layout = new RelativeLayout(activity);
                layout.addView(surfaceView, videoParam);
                
                mPlayer.setOnCompletionListener(CCVideoPlayer.this);
                mPlayer.setOnPreparedListener(CCVideoPlayer.this);
                mPlayer.setOnErrorListener(CCVideoPlayer.this);
            }
        });
        
		Log.i(TAG, "</init>");
	}
    
    /**
     * Each call builds a new player bound to the current Cocos2dx activity; nothing is cached.
     */
    public static CCVideoPlayer getInstance(int nativeIndex)
    {
        return new CCVideoPlayer((Activity)Cocos2dxActivity.getContext(), nativeIndex);
    }
            
    public void setRepeatOnStop(boolean value){
    	Log.i(TAG, "setRepeatOnStop:"+value);
    	repeatOnStop = value;
    }
    
    /**
     * Margins are in pixels and inset the surface from each edge of the full-size layout;
     * setFrame(10, 0, 20, 0) leaves a 10-pixel strip at the top and a 20-pixel strip at the
     * bottom.
     */
    public void setFrame(final int top, final int right, final int bottom, final int left){
    	Log.i(TAG, "setFrame("+top+","+right+","+bottom+","+left+")");
		viewHandler.post(new Runnable() {
		    public void run() {

		            LayoutParams videoParam = new RelativeLayout.LayoutParams(
		                    ViewGroup.LayoutParams.FILL_PARENT,
		                    ViewGroup.LayoutParams.FILL_PARENT);
		            videoParam.bottomMargin = bottom;
		            videoParam.leftMargin = left;
		            videoParam.rightMargin = right;
		            videoParam.topMargin = top;
                 
		            surfaceView.setLayoutParams(videoParam);
		            		            
		    }
		});
    }
    
    public void loadVideo(final String path){
    	Log.i(TAG,"loadVideo:"+path);
    	viewHandler.post(new Runnable() {
            public void run() {
                    try{            

            		        surfaceView.setZOrderOnTop(true);
                        	// reset returns the player to the idle state, which setDataSource
                        	// requires, so a second loadVideo on the same player is legal.
                        	mPlayer.reset();
                            
                    		surfaceView.setVisibility(View.VISIBLE);
                    		
                            //loading video from assets folder
                            AssetFileDescriptor afd = activity.getAssets().openFd(path);
                          	// The start offset and length locate the asset inside the package
                          	// file; openFd only works for assets stored uncompressed.
                          	mPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                          	afd.close();
                            
                            // prepareAsync returns at once, and playback starts later in
                            // onPrepared.
                            mPlayer.prepareAsync();

                    }catch (Exception e) {
                            e.printStackTrace();
                            // Load failures go through the player error path. A null player means
                            // nothing is stopped or reset there.
                            onError(null, -404, -1);
                    }
            }
    	});
    }
    
	/**
	 * This is not posted to the UI thread. An IllegalStateException from an unprepared player, or
	 * a null player before creation has run, is printed and swallowed.
	 */
	public void playVideo(){
        Log.i(TAG,"playVideo");
        
		try{
			
			mPlayer.start();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * After stop the player must be prepared again before start; loadVideo does this through reset
	 * and prepareAsync.
	 */
	public void stopVideo()
    {
        Log.i(TAG,"stopVideo");
        
		try{
			mPlayer.stop();
			}catch (Exception e) {e.printStackTrace();}
	}
   
	native public void nativeOnError();
		
	/**
	 * The parent check prevents adding the layout twice, since addContentView throws for a view
	 * that already has a parent.
	 */
	public void attach()
    {
        Log.i(TAG,"attach");
        
        viewHandler.post(new Runnable() {
            public void run() {
                surfaceView.setZOrderOnTop(true);
                
                if (layout.getParent() == null) {
                    activity.addContentView(layout,
                                        new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
                }
            }
        });		
	}
    
	/**
	 * The player is stopped but not released, so a later attach and loadVideo can reuse it.
	 */
	public void unattach()
    {
        Log.i(TAG, "unattach");
        
        viewHandler.post(new Runnable() {
            public void run() {
                try
                {
                    mPlayer.stop();
                    if (layout.getParent() != null) {
                        ((ViewGroup)layout.getParent()).removeView(layout);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
	}
		
	/**
	 * Returning true tells MediaPlayer the error was handled, so it does not also call
	 * onCompletion. For the loadVideo call, with what -404 and a null player, only the surface is
	 * hidden and native code is notified.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(TAG,"onError--->   what:"+what+"    extra:"+extra);
		// error -38 is ignored
		if(what!=-38)
		{
			surfaceView.setVisibility(View.GONE);
			if(mediaPlayer!=null)
			{
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			
			cocosHandler.queueEvent(new Runnable() {
	            public void run() {
	            	
	            	CCVideoPlayer.this.nativeOnError();
	            	
	            }
			});
			
		}
		return true; //OnError is handled by this class
	}

	public native void nativeOnComplete();
	
	/**
	 * With repeatOnStop set, start from the completed state replays from the beginning. Otherwise
	 * the surface drops below the GL view and becomes INVISIBLE, unlike GONE in onError, so it
	 * keeps its layout space.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onCompletion called");
		if(repeatOnStop){
			mPlayer.start();
		}
		else{
			surfaceView.setZOrderOnTop(false);
			surfaceView.setVisibility(View.INVISIBLE);
	        
	        cocosHandler.queueEvent(new Runnable() {
	            public void run() {
	            	Log.e(TAG,"CallingNative");
	            	nativeOnComplete();
	            }
			});
		}
		
	}

	/**
	 * Playback starts as soon as preparation finishes, so a caller of loadVideo does not need
	 * playVideo.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Log.d(TAG, "onPrepared called");
        surfaceView.setZOrderOnTop(true);
		mPlayer.start();
	}

	/**
	 * Rebinding on every change keeps the player drawing to the current surface after a resize
	 * such as setFrame.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		Log.w(TAG,"SurfaceChanged");
        try{
            mPlayer.setDisplay(surfaceholder);
            
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.w(TAG,"SurfaceCreated");
        try{
            mPlayer.setDisplay(holder);
            surfaceView.setZOrderOnTop(true);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is released here; unattach is what stops the player.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.w(TAG,"surfaceDestroyed");
	}	
}
