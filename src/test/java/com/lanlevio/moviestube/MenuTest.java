/*
 * Drives the home screen's side menu, where tapMenu clicks one menu row and returns the dialog it
 * opened. Row 1 is the sleep timer, set by dragging a CircularSeekBar and counted down while its
 * switch is on, with the time left kept in AppPreferences. Row 2 sets the floating player size,
 * rows 3 to 5 start rating, sharing and feedback intents, and row 6 shows the about dialog. The
 * timer tests also check that the countdown stops when PlayerService is destroyed, and that
 * reaching zero finishes the activity and stops the service.
 */
package com.lanlevio.moviestube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lanlevio.moviestube.service.PlayerService;
import com.lanlevio.moviestube.stub.AppHost;
import com.lanlevio.moviestube.view.CircularSeekBar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AppPreferences;

public class MenuTest extends AppTestBase {

    /**
     * The dialog returned is the latest one Robolectric recorded, so for rows that open no dialog
     * the result is not meaningful and is ignored.
     */
    private Dialog tapMenu(int position) {
        RecyclerView menu = activity.findViewById(R.id.menu_list);
        menu.getLayoutManager().findViewByPosition(position).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sleepTimerIsSetByDraggingAndCountsDownWhileSwitchedOn() {
        Dialog dialog = tapMenu(1);
        CircularSeekBar seekBar = dialog.findViewById(R.id.seek_timer);
        TextView minutes = dialog.findViewById(R.id.txt_minute);
        // The seek bar gets a 200 by 200 box by hand so the touch coordinates map to angles around
        // its centre at (100, 100).
        seekBar.layout(0, 0, 200, 200);

        // a quarter turn of the 120 minutes
        touch(seekBar, MotionEvent.ACTION_DOWN, 100, 10);
        // From the top at (100, 10) to the right edge at (190, 100) is a quarter turn: 120 minutes
        // / 4 = 30 minutes = 1,800,000 ms, and the value is already saved as the sleep time.
        touch(seekBar, MotionEvent.ACTION_MOVE, 190, 100);
        touch(seekBar, MotionEvent.ACTION_UP, 190, 100);
        assertEquals(30 * 60000, seekBar.getProgress());
        assertEquals("30:00", minutes.getText().toString());
        assertEquals(30 * 60000, new AppPreferences(app).getTimeSleep());

        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        seekBar.draw(new Canvas(bitmap));
        assertEquals(0xffb4b4b4, bitmap.getPixel(12, 100));     // circle, past the progress
        assertEquals(0xff656565, bitmap.getPixel(162, 38));     // progress arc, timer off
        assertEquals(0xffdb002b, bitmap.getPixel(188, 100));    // pointer, at the progress

        ((Switch) dialog.findViewById(R.id.switch_time)).setChecked(true);
        // With the switch on, idling 3.5 seconds lets three whole seconds tick off, so 30:00
        // becomes 29:57, and a toast gives the minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("The app will auto close in about 30 minutes from now!", ShadowToast.getTextOfLatestToast());
        assertEquals("29:57", minutes.getText().toString());

        ((Switch) dialog.findViewById(R.id.switch_time)).setChecked(false);
        // Once switched off, another 3.5 seconds changes nothing, and the stored time keeps the
        // three seconds already counted: 1,800,000 - 3,000 = 1,797,000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("29:57", minutes.getText().toString());
        assertEquals(30 * 60000 - 3000, new AppPreferences(app).getTimeSleep());
    }

    @Test
    public void sleepCountdownStopsWhenThePlayerIsDestroyed() {
        // Starts from 10 minutes stored and counts for 1.5 seconds, then destroys the service
        // directly; the time read right after must stay the same through 3.5 more seconds.
        new AppPreferences(app).setTimeSleep(10 * 60000);
        Dialog dialog = tapMenu(1);
        ((Switch) dialog.findViewById(R.id.switch_time)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        AppHost.service(PlayerService.class).onDestroy();
        int left = new AppPreferences(app).getTimeSleep();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(left, new AppPreferences(app).getTimeSleep());
    }

    @Test
    public void sleepTimerEndClosesTheAppAndThePlayer() throws Exception {
        // With only 1.5 seconds stored, the countdown soon reaches zero; waitUntil runs the looper
        // until the activity is finishing, and by then PlayerService has been stopped.
        new AppPreferences(app).setTimeSleep(1500);
        Dialog dialog = tapMenu(1);
        ((Switch) dialog.findViewById(R.id.switch_time)).setChecked(true);

        AppHost.waitUntil(() -> activity.isFinishing());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("PlayerService"));
    }

    @Test
    public void floatingSizeIsStoredAndResizesThePlayer() {
        // Row 2 opens a support AlertDialog with a list of sizes; item 3 is chosen and confirmed
        // with the positive button.
        AlertDialog dialog = (AlertDialog) tapMenu(2);
        ListView sizes = dialog.getListView();
        sizes.performItemClick(null, 3, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The chosen index, 3, is stored as is, and the player's overlay width becomes the
        // floating_drag_width_large dimension.
        assertEquals(3, new AppPreferences(app).getFloatingSize());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large),
                AppHost.findInWindows(R.id.layout_root_player).getLayoutParams().width);
    }

    @Test
    public void rateShareFeedbackAndAbout() {
        tapMenu(3);
        // Rating opens the market details URI for the app's own package.
        assertEquals("market://details?id=com.lanlevio.moviestube", shadowOf(app).getNextStartedActivity().getDataString());
        tapMenu(4);
        // Sharing goes through a chooser; the inner intent carries the Play Store link as its
        // text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.lanlevio.moviestube", share.getStringExtra(Intent.EXTRA_TEXT));
        tapMenu(5);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        // Feedback is an ACTION_SENDTO intent with a fixed subject.
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("Feedback for MoviesTube", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        // The about dialog shows the version in its standard message view.
        Dialog about = tapMenu(6);
        assertEquals("Version 1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
