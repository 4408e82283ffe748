/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not part of this project): a plain
 * Activity with no GL view. There is no GL thread, so runOnGLThread runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Plain Activity; runnables run at once.
 */
public class Cocos2dxActivity extends Activity
{
	public void runOnGLThread(Runnable runnable)
	{
		runnable.run();
	}
}
