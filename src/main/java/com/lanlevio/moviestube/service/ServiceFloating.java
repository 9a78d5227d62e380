/*
 * Shows a full-width strip at the bottom of the screen in a system overlay window, hidden at
 * first, that other components drive through broadcasts. The show and hide actions toggle its
 * visibility, and the move-to and remove actions switch its background between a focus colour and
 * the default colour. onCreate registers the receiver and adds the view to the WindowManager, and
 * onDestroy removes both.
 */
package com.lanlevio.moviestube.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lanlevio.moviestube.R;

public class ServiceFloating extends Service {
    RelativeLayout dismissView;
    private WindowManager windowManager;
    LayoutInflater inflater;
    private RelativeLayout rootView;


    /**
     * The receiver runs on the main thread, and onCreate sets up dismissView and rootView before
     * it returns, so the handlers can use them without null checks.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.mvty.INTENT_SHOW_DELETE_FLOATING")) {
                dismissView.setVisibility(View.VISIBLE);
            } else if (action.equals("action.mvty.INTENT_HIDDEN_DELETE_FLOATING")) {
                dismissView.setVisibility(View.GONE);
            } else if (action.equals("action.mvty.INTENT_MOVE_TO_FLOATING")) {
                updateBackground(false);
            } else if (action.equals("action.mvty.INTENT_REMOVE_TO_FLOATING")) {
                updateBackground(true);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered before the views exist. This works because broadcasts are
        // delivered on the main thread only after onCreate returns.
        registerActions();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // The strip is full width and only as tall as its content. NOT_FOCUSABLE leaves key input
        // with the window below, and NOT_TOUCH_MODAL passes touches outside the strip to the
        // windows behind it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        dismissView = (RelativeLayout) inflater.inflate(R.layout.view_dismiss_floating, null);

        rootView = dismissView.findViewById(R.id.view_root);

        // Starts with the default colour, so it looks neutral until a MOVE_TO broadcast switches
        // it to the focus colour.
        updateBackground(true);

        // Hidden until an INTENT_SHOW_DELETE_FLOATING broadcast arrives.
        dismissView.setVisibility(View.GONE);

        windowManager.addView(dismissView, params);
    }


    /**
     * true selects floating_bg, the resting colour used by REMOVE_TO and onCreate; false selects
     * floating_bg_focus, used by MOVE_TO.
     */
    private void updateBackground(boolean isDefaultBG) {
        if (isDefaultBG) {
            rootView.setBackgroundColor(getResources().getColor(R.color.floating_bg));
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.floating_bg_focus));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissView != null) {
            // The view was added to the WindowManager in onCreate, so it has to be removed here,
            // or the overlay stays on screen after the service ends.
            windowManager.removeView(dismissView);
        }
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }


    public void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.mvty.INTENT_SHOW_DELETE_FLOATING");
        intentFilter.addAction("action.mvty.INTENT_HIDDEN_DELETE_FLOATING");
        intentFilter.addAction("action.mvty.INTENT_MOVE_TO_FLOATING");
        intentFilter.addAction("action.mvty.INTENT_REMOVE_TO_FLOATING");
        registerReceiver(actionReceiver, intentFilter);
    }

}
