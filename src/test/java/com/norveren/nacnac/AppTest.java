/*
 * Checks under Robolectric that the app's label and icon resolve through R: the label reads nacnac
 * and the icon drawable is 48 pixels wide.
 */
package com.norveren.nacnac;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void theAppsLabelAndIconResolveThroughR() {
		Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		ApplicationInfo app = activity.getApplicationInfo();
		assertEquals(R.string.app_name, app.labelRes);
		assertEquals(R.drawable.icon, app.icon);
		assertEquals("nacnac", activity.getPackageManager().getApplicationLabel(app).toString());
		assertEquals(48, activity.getDrawable(R.drawable.icon).getIntrinsicWidth());
	}
}
