/*
 * A subclass puts blocking work in runTask and may override onTaskFinished to use the results on
 * the main thread. Each call to start runs runTask on a new thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

// Runs runTask() on its own thread, then onTaskFinished() on the main thread unless stopped
public abstract class BackgroundTask {
    private final Handler mainHandler;
    private volatile boolean stopped = false;

    public BackgroundTask(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    protected abstract void runTask();

    protected void onTaskFinished() {
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runTask();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!stopped) {
                            onTaskFinished();
                        }
                    }
                });
            }
        }).start();
    }

    public void stopTask() {
        // Does not interrupt runTask; it only skips onTaskFinished if it is set before the posted
        // callback runs on the main thread.
        stopped = true;
    }
}
