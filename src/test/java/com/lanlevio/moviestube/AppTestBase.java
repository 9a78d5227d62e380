/*
 * Gives every Robolectric test here a freshly started app. Before each test, AppHost.startApp
 * resets the history database, points the app at YouTubeStub, builds MainActivity and waits until
 * the home screen has loaded. The Application is kept for preferences, repositories and shadow
 * queries. Subclasses drive the UI through idle, which runs the main looper's queued work, and
 * through touch, which sends one motion event and then idles.
 */
package com.lanlevio.moviestube;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanlevio.moviestube.stub.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Each test starts from MainActivity's home screen, loaded from the stand-in
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        activity = AppHost.startApp();
        app = RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down time and event time are both now, with metaState 0. Idling afterwards lets work posted
     * by the touch handler run before the test checks any state.
     */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }
}
