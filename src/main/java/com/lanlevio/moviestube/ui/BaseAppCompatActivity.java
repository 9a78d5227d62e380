/*
 * A base for the app's screens that reacts to app-wide broadcasts. It sets the status bar colour,
 * toggles and releases an orientation lock, flips between portrait and landscape, hides the status
 * bar in landscape while full screen is on, and closes the screen, or the whole process, on
 * request. onCreate reads the settings, applies the colour, starts the hardware receiver and
 * registers the broadcast receiver; onDestroy undoes both registrations. Orientation handling is
 * shared through the orientationLocked flag: lockOrientation sets it, unlockOrientation clears it,
 * and rotateScreen refuses to rotate while it is set.
 */
package com.lanlevio.moviestube.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.service.PlayerService;
import com.lanlevio.moviestube.utils.HardwareReceiver;

import unnamed.AppPreferences;
import unnamed.BackgroundTask;

public abstract class BaseAppCompatActivity extends AppCompatActivity
        implements HardwareReceiver.HardwareCallback {
    /**
     * Points to this screen so anonymous listeners and receivers can reach the Activity, for
     * example for the toast in rotateScreen.
     */
    protected Activity activity;
    /**
     * Set by INTENT_IS_SCREEN. Even when true, the status bar is hidden only while the screen is
     * in landscape.
     */
    private boolean fullScreen = false;
    /**
     * true while lockOrientation has pinned the orientation. unlockOrientation and a repeated
     * INTENT_LOCK_SCREEN clear it.
     */
    private boolean orientationLocked = false;
    HardwareReceiver hardwareReceiver;
    private AppPreferences settings;
    private int originalOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The settings must exist before applyStatusBarColor, which reads the colour choice from
        // them.
        settings = new AppPreferences(this);
        applyStatusBarColor(settings.isColorStatus());
        originalOrientation = getResources().getConfiguration().orientation;
        // This class is the hardware callback, so subclasses must implement its methods;
        // HistoryActivity, for example, finishes on release.
        initHardwareReceiver();
        registerActions();

    }

    // the toolbar of a screen opened from the home screen: its title and a back arrow
    protected void initToolbar(String title) {
        // Needs a content view that contains R.id.toolbar, so subclasses call this after
        // setContentView.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        setTitle(title);
    }

    private void initHardwareReceiver() {
        // The null check stops a second HardwareReceiver from being registered if this method runs
        // again before onDestroy clears the field.
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setCallback(this);
            hardwareReceiver.register();
        }
    }

    private void registerActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR");
        filter.addAction("action.mvty.INTENT_IS_SCREEN");
        filter.addAction("action.mvty.INTENT_CHANGE_SCREEN");
        filter.addAction("action.mvty.INTENT_LOCK_SCREEN");
        filter.addAction("action.mvty.INTENT_BACK_ROTATE_SCREEN");
        filter.addAction("action.mvty.INTENT_CHANGE_FULL_SCREEN");
        filter.addAction("action.mvty.ACTION_FORCE");
        filter.addAction("action.mvty.ACTION_NOTIFICATION_CLOSE");
        filter.addAction("action.mvty.INTENT_SLEEP_TIMER_CLOSE_APP");
        filter.addAction("action.mvty.INTENT_CHANGE_COLOR_STYLE");
        // The receiver stays registered from onCreate to onDestroy, so it also handles broadcasts
        // while the screen is in the background.
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
        if (hardwareReceiver != null) {
            hardwareReceiver.unregister();
            hardwareReceiver = null;
        }
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR".equals(action)) {
                applyStatusBarColor(settings.isColorStatus());
            } else if ("action.mvty.INTENT_IS_SCREEN".equals(action)) {
                // A missing extra counts as false, which turns full screen off.
                fullScreen = intent.getBooleanExtra("isScreen", false);
                updateFullScreenFlag();
            } else if ("action.mvty.INTENT_CHANGE_SCREEN".equals(action)) {
                boolean change = intent.getBooleanExtra("change", false);
                // When change is true, a broadcast of the same action with change set to false is
                // sent about 2000 ms later. That reply hits this branch with false, so it does not
                // schedule another one.
                if (change) {
                    scheduleScreenChange(2000);
                }
            } else if ("action.mvty.INTENT_LOCK_SCREEN".equals(action)) {
                // Each INTENT_LOCK_SCREEN toggles the lock. The first pins the current
                // orientation; the next one releases it to UNSPECIFIED.
                if(!orientationLocked) {
                    lockOrientation();
                }else {
                  unlockOrientation();
                }
            } else if ("action.mvty.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // Stops the player service, logging any failure, and the screen finishes either
                // way.
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            } else if ("action.mvty.INTENT_SLEEP_TIMER_CLOSE_APP".equals(action)) {
                try {
                    stopService(new Intent(getApplicationContext(), PlayerService.class));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            } else if ("action.mvty.INTENT_BACK_ROTATE_SCREEN".equals(action)) {
                // Either releases an active lock, or with no lock turns the screen to the opposite
                // orientation (see unlockOrientation).
                unlockOrientation();
            } else if ("action.mvty.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
                applyStatusBarColor(settings.isColorStatus());
            } else if ("action.mvty.INTENT_CHANGE_FULL_SCREEN".equals(action)) {
                boolean full = intent.getBooleanExtra("full", false);
                // rotateScreen flips the current orientation and shows a toast instead while the
                // orientation is locked.
                rotateScreen(full);
            } else if ("action.mvty.ACTION_FORCE".equals(action)) {
                // Finishes this screen, then ends the whole process.
                finish();
                System.exit(0);
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.M)
    private void applyStatusBarColor(boolean isBlack) {
        if (isBlack) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The full-screen flag depends on orientation, so it is recalculated whenever the
        // configuration changes.
        updateFullScreenFlag();
    }


    /**
     * Example: with fullScreen true in landscape, FLAG_FULLSCREEN is set; after turning to
     * portrait it is cleared. With fullScreen false it is always cleared.
     */
    private void updateFullScreenFlag() {
        if (fullScreen) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    // Fixes the current orientation, using the reverse variants when the display is rotated by 180/270 degrees
    private void lockOrientation() {
        // An existing lock is left alone, so repeated calls do not change it.
        if(orientationLocked)
            return;
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        // getOrientation returns the display rotation. For example, rotation 270 with a landscape
        // configuration requests REVERSE_LANDSCAPE, while rotation 90 with landscape requests
        // plain LANDSCAPE.
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
        // The flag is set even if the configuration is neither portrait nor landscape and no
        // orientation was requested.
        orientationLocked = true;
    }

    // Releases a lock to the sensor; else, as on the player's back, turns the screen the other way
    private void unlockOrientation() {
        if (orientationLocked) {
            // UNSPECIFIED lets the system choose the orientation again. The early return keeps
            // this from also flipping the screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            orientationLocked = false;
            return;
        }
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        // No lock: portrait requests landscape, landscape requests portrait. This request pins the
        // new orientation, even though the flag stays false.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        orientationLocked = false;
    }

    private void rotateScreen(boolean isLandscape) {
        Configuration config = getResources().getConfiguration();
        // Same flip as unlockOrientation's unlocked path, but it is skipped with a toast while the
        // lock is held.
        if (!orientationLocked) {
               if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
        }else {
            Toast.makeText(activity,"In lock screen mode",Toast.LENGTH_SHORT).show();
        }
    }

    // Waits the given time, then broadcasts that the screen change is over
    private void scheduleScreenChange(final int time) {
        // runTask sleeps for the given milliseconds; onTaskFinished then sends the
        // INTENT_CHANGE_SCREEN reply.
        final BackgroundTask releaseTask = new BackgroundTask(this) {
            @Override
            protected void runTask() {
                try {
                    Thread.sleep(time);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            protected void onTaskFinished() {
                super.onTaskFinished();
                Intent intent = new Intent("action.mvty.INTENT_CHANGE_SCREEN");
                // change=false makes the receiver's INTENT_CHANGE_SCREEN branch do nothing, so the
                // reply does not start a loop.
                intent.putExtra("change", false);
                sendBroadcast(intent);
            }
        };
        releaseTask.start();
    }
}
