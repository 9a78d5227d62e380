// The app's host here: a stand-in for the Android system, run under Robolectric. It points the app at
// YouTubeStub, starts MainActivity, creates the services and activities that the app asks the system for,
// and runs the main looper while the app's background work goes on.
package com.lanlevio.moviestube.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.lanlevio.moviestube.MainActivity;
import com.lanlevio.moviestube.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.AppPreferences;
import unnamed.VideoDatabase;

public final class AppHost {
    private static YouTubeStub stub;
    private static final Map<Class<?>, Service> services = new HashMap<>();

    public static MainActivity startApp() throws Exception {
        if (stub == null) {
            stub = YouTubeStub.start();
        }
        // a new process: the history database opens anew in this run's data folder
        Field database = VideoDatabase.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, null);
        AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());
        settings.setApiBaseUrl(stub.apiBase());
        settings.setSuggestionBaseUrl(stub.suggestBase());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        startServices();
        // the home screen has loaded its banner and its rows
        ViewPager banner = activity.findViewById(R.id.viewpager);
        waitUntil(() -> banner.getAdapter().getCount() > 0 && activity.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return activity;
    }

    // creates each service that the app started since the last call
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.put(type, Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
        }
    }

    // the service of the given class that was created last
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) services.get(type);
    }

    // creates the activity that the given one started last
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNextActivity(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // the view of the app's overlay windows that holds the given id
    public static <T extends View> T findInWindows(int id) {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        for (View root : shadow.getViews()) {
            if (root.findViewById(id) != null) {
                return root.findViewById(id);
            }
        }
        return null;
    }

    // runs the main looper until the condition holds, while background threads work
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
