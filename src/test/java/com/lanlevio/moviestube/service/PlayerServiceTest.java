/*
 * Tests the floating player run by PlayerService as seen from outside. The test reads the overlay
 * windows through AppHost.findInWindows, the WebView's loaded page and its last javascript: URL.
 * page() plays the YouTube page's role by calling PlayerJavaScriptInterface callbacks directly. A
 * test taps a home video, then reports ready and state 1, after which the service's commands to
 * the page can be read with lastJs. Other tests send notification actions, home key and screen off
 * broadcasts, and touches on the drag area, then check history, preferences, toasts and
 * orientation.
 */
package com.lanlevio.moviestube.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevio.moviestube.AppTestBase;
import com.lanlevio.moviestube.MainActivity;
import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.stub.AppHost;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.VideoRepository;

public class PlayerServiceTest extends AppTestBase {
    // the first row ("Action Movies") of the stand-in's catalog
    private static final String FIRST = "q8Tz3LmW1xA";
    /**
     * The video after FIRST in that row, the one loaded when FIRST ends or when Next is pressed.
     */
    private static final String SECOND = "Kd2Fh7pQ9sE";
    /**
     * Clicks the first video of the first home row, which shows the player and records history;
     * the page has not reported ready yet, so no video is loaded.
     */
    private void tapFirstRowVideo() {
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        RecyclerView videos = rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.recycler_view);
        videos.getLayoutManager().findViewByPosition(0).performClick();
        idle();
    }

    private static WebView webView() {
        return AppHost.findInWindows(R.id.webView);
    }

    private static String lastJs() {
        // Commands reach the page as javascript: URLs passed to loadUrl, so the last loaded URL is
        // the last command sent.
        return shadowOf(webView()).getLastLoadedUrl();
    }

    // the YouTube page's part: what it reports through PlayerJavaInterface
    private static PlayerService.PlayerJavaScriptInterface page() {
        return (PlayerService.PlayerJavaScriptInterface) shadowOf(webView()).getJavascriptInterface("PlayerJavaInterface");
    }

    private static void click(int id) {
        AppHost.findInWindows(id).performClick();
        idle();
    }

    /**
     * Reports ready and then state 1, idling after each call so work posted to the main looper
     * runs before the next report.
     */
    private void playFirstRowVideo() {
        tapFirstRowVideo();
        page().onPlayerReady();
        idle();
        page().onPlayerStateChanged(1);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tappedVideoLoadsPageThenVideoAndIsSavedInHistory() {
        tapFirstRowVideo();

        assertEquals(View.VISIBLE, AppHost.findInWindows(R.id.layout_root_player).getRootView().getVisibility());
        assertEquals("https://www.youtube.com", shadowOf(webView()).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("function loadVideo(id)"));
        assertEquals("The Iron Horizon", ((TextView) AppHost.findInWindows(R.id.layout_root_player).findViewById(R.id.txt_name)).getText().toString());
        assertEquals(FIRST, new VideoRepository(app).getHistory().get(0).getVideoId());

        page().onPlayerReady();
        idle();
        // Only after the page reports ready is the video's id passed to loadVideo, and view_black
        // goes GONE.
        assertEquals("javascript:loadVideo(\"" + FIRST + "\");", lastJs());
        assertEquals(View.GONE, AppHost.findInWindows(R.id.view_black).getVisibility());
    }

    @Test
    public void pageReportsDriveControlsAndTheEndPlaysTheNext() {
        playFirstRowVideo();
        assertEquals(View.GONE, AppHost.findInWindows(R.id.progressBarPlayer).getVisibility());

        // Times arrive in seconds: 30 of 600 shows "00:30" elapsed and "- 09:30" left, while the
        // seek bar works in milliseconds, max 600000 and progress 30000.
        page().onCurrentTimeChanged(30, 600);
        idle();
        assertEquals("00:30", ((TextView) AppHost.findInWindows(R.id.txt_current_time)).getText().toString());
        assertEquals("- 09:30", ((TextView) AppHost.findInWindows(R.id.txt_time)).getText().toString());
        SeekBar seekBar = AppHost.findInWindows(R.id.seekbar_player);
        assertEquals(600000, seekBar.getMax());
        assertEquals(30000, seekBar.getProgress());

        // State 0 loads the next video of the list, SECOND, which also becomes the newest history
        // entry.
        page().onPlayerStateChanged(0);
        idle();
        assertEquals("javascript:loadVideo(\"" + SECOND + "\");", lastJs());
        assertEquals(SECOND, new VideoRepository(app).getHistory().get(0).getVideoId());
    }

    @Test
    public void playerButtonsCallThePage() {
        playFirstRowVideo();
        page().onCurrentTimeChanged(30, 600);
        idle();

        // The same button sends pauseVideo while the page last reported state 1 and playVideo
        // after it reports state 2, so the command follows the reported state.
        click(R.id.btn_play_pause);
        assertEquals("javascript:pauseVideo();", lastJs());
        page().onPlayerStateChanged(2);
        idle();
        click(R.id.btn_play_pause);
        assertEquals("javascript:playVideo();", lastJs());

        // Next asks for 45, 30 + 15; Prev then asks for 30, so the position counts the skip just
        // sent and not only the page's last report.
        click(R.id.btn_next_15);
        assertEquals("javascript:seekTo(45)", lastJs());
        click(R.id.btn_prev_15);
        assertEquals("javascript:seekTo(30)", lastJs());

        SeekBar seekBar = AppHost.findInWindows(R.id.seekbar_player);
        // Releasing the bar sends its progress in whole seconds: 120000 ms becomes seekTo(120).
        seekBar.setProgress(120000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("javascript:seekTo(120)", lastJs());

        // Quality toggles on each click; the command's last argument is true after the first click
        // and false after the second.
        click(R.id.btn_quality);
        assertTrue(lastJs().endsWith(", true);"));
        click(R.id.btn_quality);
        assertTrue(lastJs().endsWith(", false);"));

        // Full player turns the activity to landscape, and lock screen forces portrait. While
        // locked, full player only shows a toast and keeps portrait, and unlocking leaves the
        // orientation unspecified.
        click(R.id.btn_full_player);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.btn_lock_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.btn_full_player);
        assertEquals("In lock screen mode", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(R.id.btn_lock_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void notificationButtonsSendThePlayersActions() throws Exception {
        playFirstRowVideo();
        // Exactly one notification is shown, with four actions in the listed order; the indexes
        // used below rely on that order.
        assertEquals(1, notifications().size());
        Notification.Action[] actions = notifications().get(0).actions;
        List<String> sent = new ArrayList<>();
        for (Notification.Action action : actions) {
            sent.add(shadowOf(action.actionIntent).getSavedIntent().getAction());
        }
        assertEquals("[action.mvty.ACTION_PLAY_BACK_VIDEO, action.mvty.notification.play.pause, "
                + "action.mvty.ACTION_PLAY_NEXT_VIDEO, action.mvty.ACTION_NOTIFICATION_CLOSE]", sent.toString());

        // Action 2 sends the next-video action, loading SECOND. Action 3 closes: it removes the
        // notification, hides the player window, finishes the activity and stops PlayerService.
        actions[2].actionIntent.send();
        idle();
        assertEquals("javascript:loadVideo(\"" + SECOND + "\");", lastJs());

        actions[3].actionIntent.send();
        idle();
        assertTrue(notifications().isEmpty());
        assertEquals(View.GONE, AppHost.findInWindows(R.id.layout_root_player).getRootView().getVisibility());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().endsWith("PlayerService"));
    }

    @Test
    public void bindingTheRunningPlayerAddsNoSecondWindow() {
        // Counts the overlay views first, since binding to the player that is already running must
        // reuse its windows.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        int windows = windowManager.getViews().size();

        AppHost.service(PlayerService.class).onBind(new Intent(app, PlayerService.class));
        idle();
        assertEquals(windows, windowManager.getViews().size());
    }

    @Test
    public void draggingShowsTheDismissZoneAndDroppingAtTheBottomCloses() throws Exception {
        playFirstRowVideo();
        // The dismiss zone is the root of the window holding view_root; it appears as soon as a
        // drag starts.
        View viewTouch = AppHost.findInWindows(R.id.viewTouch);
        View dismissZone = AppHost.findInWindows(R.id.view_root).getRootView();

        touch(viewTouch, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, dismissZone.getVisibility());
        // Dragging down to y 2000 and releasing there hides the zone and the player window and
        // sends stopVideo to the page.
        touch(viewTouch, MotionEvent.ACTION_MOVE, 10, 2000);
        Thread.sleep(250);
        touch(viewTouch, MotionEvent.ACTION_UP, 10, 2000);

        assertEquals(View.GONE, dismissZone.getVisibility());
        assertEquals(View.GONE, viewTouch.getRootView().getVisibility());
        assertEquals("javascript:stopVideo();", lastJs());
    }

    @Test
    public void homeKeyReturnsToTheFloatingWindowAndATapGoesFullScreenAndBringsTheAppUp() throws Exception {
        playFirstRowVideo();
        View viewTouch = AppHost.findInWindows(R.id.viewTouch);
        View player = AppHost.findInWindows(R.id.layout_root_player);
        int floatingWidth = app.getResources().getDimensionPixelSize(R.dimen.floating_drag_width);

        // A tap in place on the touch area makes the float status 1 and gives the player full
        // width. The back button returns the status to 0 with the floating width, and a second tap
        // goes full again.
        touch(viewTouch, MotionEvent.ACTION_DOWN, 10, 10);
        touch(viewTouch, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, new AppPreferences(app).getFloatStatus());
        click(R.id.btn_back_player);
        assertEquals(0, new AppPreferences(app).getFloatStatus());
        assertEquals(floatingWidth, player.getLayoutParams().width);

        touch(viewTouch, MotionEvent.ACTION_DOWN, 10, 10);
        touch(viewTouch, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, new AppPreferences(app).getFloatStatus());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

        // The home key arrives as ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey". The player
        // drops back to the floating width but stays visible, and the activity is marked as not
        // running.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals(0, new AppPreferences(app).getFloatStatus());
        assertEquals(floatingWidth, player.getLayoutParams().width);
        assertEquals(View.VISIBLE, player.getRootView().getVisibility());
        assertFalse(new AppPreferences(app).isActivityRunning());

        // Earlier starts are cleared so the next check sees only the start caused by this tap,
        // which brings MainActivity back up.
        shadowOf(app).clearNextStartedActivities();
        touch(viewTouch, MotionEvent.ACTION_DOWN, 10, 10);
        touch(viewTouch, MotionEvent.ACTION_UP, 10, 10);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenOffPausesAndShowsOopsUntilDontShowAgain() {
        playFirstRowVideo();

        // Screen off pauses the video and shows a dialog. Its negative button stores isScreenOff
        // as true. A second screen off then opens no new dialog, and the latest one is still the
        // first, now closed.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:pauseVideo();", lastJs());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.oops_lock_screen_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new AppPreferences(app).isScreenOff());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNoNetworkNothingPlays() {
        // With no default network active, a tap only shows a toast: the WebView exists but no page
        // is loaded into it.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        tapFirstRowVideo();

        assertEquals("No network connection!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView()).getLastLoadDataWithBaseURL());
        assertNotNull(webView());
    }
}
