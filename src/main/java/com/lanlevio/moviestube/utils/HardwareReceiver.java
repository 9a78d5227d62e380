/*
 * Registers itself on its stored context for the close-system-dialogs broadcast, sorts each
 * broadcast by its "reason" extra and forwards it to a single HardwareCallback.
 */
package com.lanlevio.moviestube.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Tells its callback when the home key or the recent-apps key closes the system dialogs
public class HardwareReceiver extends BroadcastReceiver {
    private Context context;
    private HardwareCallback callback;

    public HardwareReceiver(Context context) {
        this.context = context;
    }

    public void setCallback(HardwareCallback callback) {
        this.callback = callback;
    }

    public void register() {
        // register and unregister must be paired on this same stored context; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) return;
        String reason = intent.getStringExtra("reason");
        // A broadcast with any other reason, or with none, goes to onHardwareStateChanged.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            callback.onHardwareReleased();
        } else {
            callback.onHardwareStateChanged();
        }
    }

    public interface HardwareCallback {
        void onHardwareStateChanged();

        void onHardwareReleased();
    }
}
