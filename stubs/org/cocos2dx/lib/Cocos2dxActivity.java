// Stand-in for the cocos2d-x engine's activity, which is not part of this project: only the
// members that the project calls. It remembers itself for getContext() and shows a
// Cocos2dxGLSurfaceView as its content view.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
