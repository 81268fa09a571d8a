// Stand-in for the Cocos2d-x engine's activity, which no registry serves: a plain Activity with no
// GL surface, whose runOnGLThread runs the task at once on the calling thread.
package org.cocos2dx.lib;

import android.app.Activity;

public abstract class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
