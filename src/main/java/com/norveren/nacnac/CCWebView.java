/*
 * Shows an HTML string inside a WebView laid over the Cocos2d-x activity. The constructor posts
 * CreateWebView to the UI thread's handler, which builds the WebView with JavaScript, plugins and
 * file access enabled and adds it to the content view straight away. setFrame, loadWebContent and
 * unload post to the same handler, so they run after creation in the order called. unload removes
 * the view and destroys the WebView, after which the instance cannot show content again.
 */
package com.norveren.nacnac;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CCWebView {

	private WebView webView;
	private RelativeLayout layout;
	
	private Handler viewHandler;
	
	/**
	 * Each call creates a new web view on the current Cocos2dx activity; nothing is shared between
	 * calls.
	 */
	public static CCWebView getInstance()
	{
		return new CCWebView((Activity)Cocos2dxActivity.getContext());
	}
	
	public CCWebView(Activity activity){
				
        viewHandler = activity.getWindow().getDecorView().findViewById(android.R.id.content).getHandler();
        viewHandler.post(new CreateWebView(this,activity));
	}
	
	/**
	 * Margins in pixels inset the view inside its full-size layout; for example, top 50 with the
	 * others 0 leaves a 50-pixel band above the page.
	 */
	public void setFrame(final int top, final int right, final int bottom, final int left){
    	Log.i("CCWebView","setFrame("+top+","+right+","+bottom+","+left+")");
		viewHandler.post(new Runnable() {
		    public void run() {
		            LayoutParams params = new RelativeLayout.LayoutParams(
		                    ViewGroup.LayoutParams.FILL_PARENT,
		                    ViewGroup.LayoutParams.FILL_PARENT);
		            params.bottomMargin = bottom;
		            params.leftMargin = left;
		            params.rightMargin = right;
		            params.topMargin = top;
		            webView.setLayoutParams(params);
		    }
		});
    }
    	
	public void loadWebContent(final String html){
		viewHandler.post(new Runnable() {
		    public void run() {
				// With a null base URL the page loads as about:blank, and the string is decoded as
				// UTF-8 HTML.
				webView.loadDataWithBaseURL(null,html,"text/html","UTF-8",null);	    	
		    }
		});
	}
	
	public void unload(){
		viewHandler.post(new RemoveWebView(this));
	}
	
	/**
	 * ccwebView is always the enclosing instance, because the constructor passes this, so writing
	 * webView through it and layout through the outer reference set fields on the same object.
	 */
	private class CreateWebView implements Runnable {
		
		private CCWebView ccwebView;
		private Activity activity;
		
		public CreateWebView(CCWebView ccweb,Activity a){
			ccwebView = ccweb;
			activity = a;
		}
		
	    public void run() {
	    	ccwebView.webView = new WebView(activity);
	    	ccwebView.webView.getSettings().setJavaScriptEnabled(true);
	    	ccwebView.webView.getSettings().setPluginsEnabled(true);
	    	ccwebView.webView.getSettings().setAllowFileAccess(true);
	    	ccwebView.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	    	
	    	layout = new RelativeLayout(activity);
	        LayoutParams params = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.FILL_PARENT,
	                ViewGroup.LayoutParams.FILL_PARENT);
	    	layout.addView(ccwebView.webView, params);
	    	
	    	activity.addContentView(CCWebView.this.layout, params);
	    }
	}
	
	/**
	 * The WebView is taken out of the view hierarchy before destroy, the order Android requires
	 * for destroying a WebView.
	 */
	private class RemoveWebView implements Runnable {
		
		private CCWebView ccwebView;
		
		public RemoveWebView(CCWebView web)
		{
			ccwebView = web;
		}
		
		@Override
		public void run() {
			((ViewGroup)ccwebView.layout.getParent()).removeView(ccwebView.layout);
			ccwebView.webView.destroy();
		}
	
	};
	
}
