/*
 * Checks that CCWebView adds one layer over the game that fills the content's width, and that it
 * enables JavaScript and file access, sets the web view's margins from setFrame, and hands over
 * the HTML as given. unload then removes the layer.
 */
package com.norveren.nacnac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCWebViewTest {

	@Test
	public void theWebLayerIsAddedFramedLoadedAndUnloaded() {
		Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		CCWebView web = CCWebView.getInstance();
		web.setFrame(1, 2, 3, 4);
		web.loadWebContent("<p>50% off, #1</p>");
		// Layer changes are posted to the main looper, so nothing is added until it idles.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, content.getChildCount());
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(1).getLayoutParams().width);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getAllowFileAccess());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(List.of(1, 2, 3, 4),
				List.of(params.topMargin, params.rightMargin, params.bottomMargin, params.leftMargin));
		// The text holds % and #, and it reaches loadDataWithBaseURL unchanged.
		assertEquals("<p>50% off, #1</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

		web.unload();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
	}
}
