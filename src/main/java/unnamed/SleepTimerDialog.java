/*
 * Shows a dialog for setting the sleep timer on a circular seek bar (0 to 120 minutes, in
 * milliseconds) and switching it on or off. Both settings are saved in AppPreferences, and each
 * change broadcasts a start or end intent. While the dialog exists, it listens for timer-sender
 * broadcasts and moves the seek bar to the reported value unless the user is dragging. The
 * receiver is registered in onCreateDialog and unregistered in onDestroy.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.view.CircularSeekBar;

public class SleepTimerDialog extends DialogFragment {
    AlertDialog.Builder dialogBuilder;

    private BroadcastReceiver timerReceiver;

    /**
     * Colours are ARGB ints with full alpha; active and inactive colours mark the progress arc
     * according to whether the timer is enabled.
     */
    final int colorActive = 0xffff1744;
    final int colorCircle = 0xffb4b4b4;
    final int colorPointer = 0xffdb002b;
    final int colorInactive = 0xff656565;

    CircularSeekBar seekBar;
    TextView timeText;

    private AppPreferences settings;
    int timerValue = 0;
    /**
     * True from touch start to touch release, so incoming timer broadcasts don't move the pointer
     * under the user's finger.
     */
    boolean seeking = false;

    public SleepTimerDialog() {
        // The receiver is only created here; registerTimerReceiver attaches it when the dialog is
        // built.
        timerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action.mvty.INTENT_TIMER_SENDER")) {
                    int timer = intent.getIntExtra("timer", 0);

                    // The reported value is read from the "timer" extra, defaulting to 0 when it
                    // is absent.
                    if (!seeking) seekBar.setProgress(timer);
                }
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        registerTimerReceiver();

        return buildDialog(getActivity());
    }

    private Dialog buildDialog(final FragmentActivity activity) {

        settings = new AppPreferences(activity);
        timerValue = settings.getTimeSleep();

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_timer_sleep,
                null);

        dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                R.style.AlertDialog_Custom_Dark));
        dialogBuilder.setTitle("Time sleep");
        dialogBuilder.setView(dialogView);

        timeText = (TextView) dialogView.findViewById(R.id.txt_minute);
        // The stored sleep time is in milliseconds, which is why the millisecond formatter is used
        // here and in the seek listeners.
        timeText.setText(DurationFormatter.formatDurationMillis(settings.getTimeSleep()));

        seekBar = (CircularSeekBar) dialogView.findViewById(R.id.seek_timer);
        seekBar.setPointerColor(colorPointer);
        seekBar.setPointerHaloColor(colorActive);
        seekBar.setPointerAlphaOnTouch(colorActive);
        seekBar.setPointerAlpha(colorActive);
        seekBar.setCircleColor(colorCircle);

        if (settings.isEnableSleep()) {
            seekBar.setCircleProgressColor(colorActive);
        } else {
            seekBar.setCircleProgressColor(colorInactive);
        }

        // The maximum is 1000 * 60 * 120 = 7,200,000 ms, that is 120 minutes.
        seekBar.setMax(1000 * 60 * 120);
        seekBar.setProgress(settings.getTimeSleep());
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
                // The new time is saved only when the touch is released; onProgressChanged merely
                // updates the label while dragging.
                seeking = false;
                int progress = seekBar.getProgress();
                timeText.setText(DurationFormatter.formatDurationMillis(progress));

                settings.setTimeSleep(progress);

                // After saving, it broadcasts start if the timer is enabled and end otherwise, so
                // listeners always learn the current state.
                if (settings.isEnableSleep()) {
                    activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_START"));
                } else {
                    activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_END"));
                }
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                timeText.setText(DurationFormatter.formatDurationMillis(progress));
            }
        });

        Switch timerSwitch = (Switch) dialogView.findViewById(R.id.switch_time);
        timerSwitch.setChecked(settings.isEnableSleep());
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.setEnableSleep(checked);

                if (checked) {
                    // Switching on only recolours the arc and broadcasts start when the stored
                    // time is above 1000 ms; with a stored time of 0, the enabled flag is saved
                    // but nothing is sent.
                    if (settings.getTimeSleep() > 1000) {
                        seekBar.setCircleProgressColor(colorActive);

                        activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_START"));
                    }

                } else {
                    seekBar.setCircleProgressColor(colorInactive);

                    activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_END"));

                }
            }
        });

        // Opening the dialog broadcasts the current enabled state once.
        if (settings.isEnableSleep()) {
            activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_START"));
        } else {
            activity.sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_END"));
        }

        // The empty listener leaves the button with only the dialog's default dismiss behaviour.
        dialogBuilder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setType(AppUtils.getOverlayWindowType());

        return dialog;
    }

    private void registerTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.mvty.INTENT_TIMER_SENDER");

        getActivity().registerReceiver(timerReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreateDialog.
        getActivity().unregisterReceiver(timerReceiver);

        super.onDestroy();
    }
}
