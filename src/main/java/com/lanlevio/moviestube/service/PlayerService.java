/*
 * Runs a video player inside a system overlay window, driving a WebView page through javascript:
 * URLs that call its loadVideo, playVideo, pauseVideo, stopVideo, seekTo and setQuality functions.
 * The page reports back through PlayerJavaScriptInterface, whose callbacks post messages to
 * timerHandler (state and time) or delayHandler (ready, hide controls), and those handlers update
 * the controls on the main thread. Broadcast intents carry playlist picks, next/previous,
 * notification commands and sleep timer events in through actionReceiver, and the service
 * broadcasts layout, screen and timer changes out. The overlay switches between a draggable
 * floating window and full screen in updateLayoutForMode, storing the mode through
 * AppPreferences.setFloatStatus. initPlayer builds the preferences, views and receivers that every
 * other member uses, so it must run first, and isCreated keeps it to one run.
 */
package com.lanlevio.moviestube.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.moviestube.MainActivity;
import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;
import com.lanlevio.moviestube.utils.HardwareReceiver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import unnamed.VideoRepository;
import unnamed.NotificationHelper;
import unnamed.WeakRefHandler;
import unnamed.AppPreferences;
import unnamed.DurationFormatter;
import unnamed.AppUtils;

/**
 * Acts as its own listener for the control buttons, the touch overlay, the seek bar and the
 * hardware receiver, so all those inputs end in onClick, onTouch, onStopTrackingTouch and the
 * HardwareCallback methods below.
 */
public class PlayerService extends Service implements OnClickListener, OnTouchListener, SeekBar.OnSeekBarChangeListener, HardwareReceiver.HardwareCallback {
    /**
     * In onTouch, an ACTION_UP arriving less than this many milliseconds after ACTION_DOWN counts
     * as a tap and expands the floating window to full screen.
     */
    private static int tapTimeout = 200;
    /**
     * Runs the once-a-second sleep countdown Runnable; startSleepTimer and onDestroy clear every
     * callback on it.
     */
    final Handler uiHandler = new Handler();
    /**
     * Cover over the player that message 9 hides once the page reports ready.
     */
    View blackView;
    HardwareReceiver hardwareReceiver;
    /**
     * Window parameters for rootView in the WindowManager; updateLayoutSize, onTouch and
     * closeFloating all change this one object and push it back with updateViewLayout.
     */
    LayoutParams layoutParams;
    /**
     * Window position at ACTION_DOWN; each move adds the finger's raw offset to it, e.g. window x
     * 100, finger down at raw x 300 and now at 340 gives x 140.
     */
    int dragStartX;
    int dragStartY;
    float touchStartX;
    float touchStartY;
    /**
     * Refreshed by updateLayoutForMode and setQualityMode; onTouch reads its height to find the
     * lowest drag position.
     */
    DisplayMetrics displayMetrics;
    PopupWindow popupWindow;
    /**
     * Task of the running sleep timer; startSleepTimer replaces it and closeSleepTimer flags it
     * stopped and drops it.
     */
    SleepTimerTask sleepTimer;
    private Context appContext;
    private RelativeLayout containerPlayer;
    private ImageView mBtnBack, mBtnPlayPause, mBtnQuality, mImgLockScreen, mBtnFullScreen;
    private SeekBar mSeekBar;
    private TextView mTxtCurrentTime, mTxtDuration, mTxtTitle;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private RelativeLayout layoutRootPlayer;
    private AppPreferences settings;
    private NotificationHelper playbackHelper;
    private VideoRepository history;
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    private View viewTouch, containerControlPlayer;
    private RelativeLayout rootView;
    private long lastTouchTime;
    /**
     * Handles delayed and one-off messages by their what value: 1 hides controls, 4 plays next, 6
     * shows an error toast, 9 reveals the player and loads the current video.
     */
    private final Handler delayHandler = new PlayerHandler(this);
    public boolean isActive = false;
    /**
     * Pixel size given to the root layout in floating mode; starts from the default dimens and
     * updateSizeFromPrefs may overwrite it.
     */
    int dragWidth = 0;
    int dragHeight = 0;
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Reassigned to layoutParams at the start of each onTouch, so during a drag both names refer
     * to the same parameters object.
     */
    LayoutParams floatingParams = layoutParams;
    /**
     * Set while a drag sits at the lowest allowed position; releasing the finger then closes the
     * floating window.
     */
    boolean isNearBottom = false;
    /**
     * Milliseconds left on the sleep countdown, lowered by 1000 on each tick.
     */
    int sleepRemaining = 0;
    private Thread sleepThread;
    /**
     * Chooses the layout in updateLayoutForMode and, in onTouch, whether touches drag and expand
     * the window or toggle the control bar.
     */
    private boolean isFullScreen = false;
    /**
     * Returned from onBind; LocalBinder declares no members, so binding gives a client no handle
     * on this service.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * Lets onBind skip initPlayer when onCreate has already run it.
     */
    private boolean isCreated = false;
    private boolean isPlaying = false;
    /**
     * Set by the page's onPlayerReady; before that a list click loads the page and replayIfReady
     * does nothing.
     */
    private boolean isPlayerReady = false;
    /**
     * Flipped by the lock button; while set, the back and full-screen buttons in landscape only
     * broadcast a full-screen change instead of rebuilding the layout.
     */
    private boolean isScreenLocked = false;
    /**
     * Keeps a second lock-screen dialog from opening while one is on screen.
     */
    private boolean isDialogShowing = false;

    /**
     * Values stored through setFloatStatus; INTENT_FLOAT_SHOW acts only when the stored status is
     * above normalMode.
     */
    private int normalMode = 0, fullMode = 1;
    /**
     * Playlist; each list-click broadcast replaces it with the list sent in the intent.
     */
    private ArrayList<VideoObject> videoLists = new ArrayList<>();
    private int videoPosition = 0;
    private Random random = new Random();
    private VideoObject currentVideoObject = new VideoObject();
    /**
     * Last video ID passed to loadVideoUrl; onCurrentTimeChanged drops time reports unless the
     * current video's ID equals it, so a late report for an earlier video does not move the seek
     * bar.
     */
    private String currentUrl = null;
    private boolean isHdQuality = false;
    /**
     * Video length in milliseconds, replaced by each time update; it is the seek bar maximum and
     * the scale for buffer percentages.
     */
    private int totalTime = 1000;
    private boolean isControlBarShow = true;
    /**
     * Milliseconds after showing the control bar before message 1 hides it.
     */
    private int delayTime = 5000;
    /**
     * Set once playVideoAt has picked a video and cleared by closeFloating; loadVideoIfReady does
     * nothing while it is false.
     */
    private boolean isPrepared = false;

    /**
     * Set when the screen turns off during playback; makes loadVideoIfReady show the notification
     * through startPlaybackHelper with true instead of false.
     */
    private boolean isScreenOff = false;

    /**
     * Created on the thread that constructs the service, so JavaScript interface callbacks, which
     * WebView runs on its own background thread, reach the views through this handler.
     */
    final Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The message1 key carries the type passed to postPlayerState: 7 from
            // onPlayerStateChanged, 8 from onCurrentTimeChanged.
            switch (bundle.getInt("message1")) {
                // player state changed
                case 7:
                    int state = bundle.getInt("state");
                    switch (state) {
                        // Shows the spinner and the play icon.
                        case -1:
                            updatePlayPauseIcon(false);
                            mProgressBar.setVisibility(View.VISIBLE);
                            break;
                        // Advances to the next video through playNext, so repeat and shuffle
                        // settings decide what plays.
                        case 0:
                            updatePlayPauseIcon(false);
                            playNext();
                            break;
                        // Keeps playing in this window only while the services flag is set; list
                        // clicks set it when the activity is running and closeFloating clears it,
                        // otherwise the page player is stopped.
                        case 1:
                            if (settings.isServices()) {
                                updatePlayPauseIcon(true);
                                mProgressBar.setVisibility(View.GONE);
                                loadVideoIfReady();
                            } else {
                                stopVideo();
                            }
                            break;
                        // Shows the play icon and spinner and refreshes the notification.
                        case 2:
                            updatePlayPauseIcon(false);
                            mProgressBar.setVisibility(View.VISIBLE);
                            loadVideoIfReady();
                            break;

                        case 3:
                            mProgressBar.setVisibility(View.VISIBLE);
                            break;

                        case 5:
                            updatePlayPauseIcon(false);
                            break;
                        default:
                            break;
                    }
                    break;

                // playback time changed
                case 8:
                    // For type 8 the state key holds the current time in milliseconds; e.g. a
                    // report of 30 s of 200 s arrives as 30000 and 200000, setting the bar maximum
                    // to 200000 and its progress to 30000.
                    int currenttime = bundle.getInt("state");
                    totalTime = bundle.getInt("totaltime");
                    mSeekBar.setMax(totalTime);
                    updateProgress(currenttime);
                    break;

                default:
                    break;
            }
            // Returning false passes the message on to Handler.handleMessage, which this anonymous
            // handler does not override, so nothing else happens.
            return false;
        }
    });
    private boolean isSleepRunning = false;
    /**
     * Dispatches on the intent action; registerActionReceiver lists the actions that reach it.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @SuppressLint("LongLogTag")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sets the services flag when the activity runs so the playing state keeps playback
            // going, loads the page on first use, then replaces the playlist and plays the chosen
            // index.
            if ("action.mvty.ACTION_ITEM_LISTVIEW_CLICKED".equals(action)) {
                Log.e("PlayerService", "onReceive()---> ACTION_ITEM_LISTVIEW_CLICKED: ");
                if (settings.isActivityRunning()) {
                    settings.setServices(true);
                }
                // Before the page is ready, playVideoAt cannot load the video; it is loaded later
                // when onPlayerReady posts message 9 and loadCurrentVideo runs.
                if (!isPlayerReady) {
                    loadPlayerPage();
                }

                if (getAppContext() != null) {
                    Log.e("PlayerService", "onReceive()---> play if getActivity() != null: ");
                    rootView.setVisibility(View.VISIBLE);
                    videoLists = intent.getParcelableArrayListExtra("videoLists");
                    int position = intent.getIntExtra("videoPosition", 0);
                    playVideoAt(position);
                    updateLayoutForMode();
                }
            } else if ("action.mvty.ACTION_UPDATE_SEEKBAR".equals(action)) {

            } else if ("action.mvty.ACTION_MEDIA_BUFFERING_UPDATED".equals(action)) {
                // Buffer percentage from 0 to 100, scaled to milliseconds in updateBufferProgress.
                int percen = intent.getIntExtra("percen", 0);
                updateBufferProgress(percen);
            } else if ("action.mvty.INTENT_FLOAT_SHOW".equals(action)) {
                // Acts only when the stored status is fullMode; the branches below repeat the back
                // button's handling.
                if (settings.getFloatStatus() > normalMode) {
                    // In landscape and unlocked it stays full screen, asks for the screen to
                    // rotate back and rebuilds the layout; when locked it only broadcasts a
                    // full-screen request.
                    if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!isScreenLocked) {
                            settings.setFloatStatus(normalMode);
                            isFullScreen = true;
                            sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
                            sendBroadcast(new Intent("action.mvty.INTENT_BACK_ROTATE_SCREEN"));
                            updateLayoutForMode();
                        } else {
                            sendFullScreenBroadcast(true);
                        }
                    } else {
                        // In portrait it drops back to the floating window and clears the status
                        // bar colour flag.
                        settings.setFloatStatus(normalMode);
                        isFullScreen = false;
                        settings.setColorStatus(false);
                        sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
                        updateLayoutForMode();
                    }
                }
            } else if ("action.mvty.ACTION_PLAY_NEXT_VIDEO".equals(action)) {
                playNext();
            } else if ("action.mvty.ACTION_PLAY_BACK_VIDEO".equals(action)) {
                playPrevious();
            } else if ("action.mvty.notification.play.pause".equals(action)) {
                togglePlayPause();
            } else if ("action.mvty.ACTION_NOTIFICATION_CLOSE".equals(action)) {
                // If the activity runs, only hides the window; otherwise closeFloating stops the
                // service.
                closeFloating(settings.isActivityRunning());
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            } else if ("action.mvty.ACTION_SHOW_MESSAGE".equals(action)) {
                String show = intent.getStringExtra("show");
                String name = intent.getStringExtra("name");
                showToast(show + " " + name);
            } else if ("action.mvty.ACTION_MEDIA_WAITING_FOR_LOADING".equals(action)) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else if ("action.mvty.ACTION_PLAY_THIS_POSITION".equals(action)) {
                // Jumps to an index in the current playlist without replacing it.
                videoPosition = intent.getIntExtra("videoPosition", 0);
                playVideoAt(videoPosition);
            } else if (action.equals("action.mvty.INTENT_SLEEP_TIMER_END")) {
                closeSleepTimer();
            } else if (action.equals("action.mvty.INTENT_SLEEP_TIMER_CLOSE_APP")) {
                // Sent by SleepTimerTask when its time runs out; passing false makes closeFloating
                // stop the service.
                closeFloating(false);
            } else if (action.equals("action.mvty.INTENT_SLEEP_TIMER_START")) {
                startSleepTimer();
            } else if ("action.mvty.INTENT_CHANGE_COLOR_STYLE".equals(action)) {
            } else if ("action.mvty.INTENT_PLAYER_SIZE_CHANGED".equals(action)) {
                updateLayoutForMode();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Builds the player if onCreate has not already done so.
        if (!isCreated) initPlayer();
        return binder;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Preferences and views are built before the receiver is registered, since every branch of
     * onReceive uses them.
     */
    private void initPlayer() {
        appContext = getApplicationContext();
        initComponents();
        initFloatingWindow();
        registerActionReceiver();
        isCreated = true;
    }

    private void initComponents() {
        playbackHelper = new NotificationHelper(this);
        settings = new AppPreferences(this);
        history = new VideoRepository(this);
        initHardwareReceiver();
    }

    private void initHardwareReceiver() {
        // Creates and registers the hardware receiver at most once; onDestroy unregisters it and
        // sets it back to null.
        if (hardwareReceiver == null) {
            hardwareReceiver = new HardwareReceiver(this);
            hardwareReceiver.setCallback(this);
            hardwareReceiver.register();
        }
    }


    /**
     * Pushes the new size to the WindowManager; rootView must already have been added.
     */
    private void updateLayoutSize(int w, int h) {
        layoutParams.width = w;
        layoutParams.height = h;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    private void initFloatingWindow() {
        Log.e("PlayerService", "initFloatingWindow()---> : ");
        // TYPE_PHONE is deprecated from Android O onward, where overlay windows must use
        // TYPE_APPLICATION_OVERLAY.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? LayoutParams.TYPE_PHONE : LayoutParams.TYPE_APPLICATION_OVERLAY;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Not focusable, so key input stays with the app underneath; not touch modal, so touches
        // outside the window pass through; shown over the lock screen.
        layoutParams = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                windowType,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_HARDWARE_ACCELERATED,
                android.graphics.PixelFormat.TRANSLUCENT);
        // Inflated with no parent because the WindowManager becomes its parent in addView.
        rootView = (RelativeLayout) layoutInflater.inflate(R.layout.player_layout, null);
        layoutRootPlayer = (RelativeLayout) rootView.findViewById(R.id.layout_root_player);
        layoutRootPlayer.setOnClickListener(this);
        // Added hidden; the first list click makes it visible.
        rootView.setVisibility(View.GONE);
        windowManager.addView(rootView, layoutParams);
        initViews(rootView);
    }

    /**
     * Binds the views and routes each control button to onClick; the drag size starts from the
     * default dimensions.
     */
    private void initViews(View rootView) {
        blackView = rootView.findViewById(R.id.view_black);
        containerControlPlayer = rootView.findViewById(R.id.container_control_player);
        containerPlayer = (RelativeLayout) rootView.findViewById(R.id.containerPlayer);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarPlayer);
        mProgressBar.setVisibility(View.VISIBLE);
        mBtnBack = (ImageView) rootView.findViewById(R.id.btn_back_player);
        mImgLockScreen = (ImageView) rootView.findViewById(R.id.btn_lock_screen);
        mBtnFullScreen = (ImageView) rootView.findViewById(R.id.btn_full_player);
        mBtnQuality = (ImageView) rootView.findViewById(R.id.btn_quality);

        mBtnBack.setOnClickListener(this);
        mBtnQuality.setOnClickListener(this);
        mBtnFullScreen.setOnClickListener(this);

        mBtnPlayPause = (ImageView) rootView.findViewById(R.id.btn_play_pause);
        mBtnPlayPause.setOnClickListener(this);
        rootView.findViewById(R.id.btn_next_15).setOnClickListener(this);
        rootView.findViewById(R.id.btn_prev_15).setOnClickListener(this);

        mImgLockScreen.setOnClickListener(this);

        mSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_player);
        mSeekBar.setOnSeekBarChangeListener(this);

        mTxtCurrentTime = (TextView) rootView.findViewById(R.id.txt_current_time);
        mTxtDuration = (TextView) rootView.findViewById(R.id.txt_time);
        mTxtTitle = (TextView) rootView.findViewById(R.id.txt_name);

        // Default floating size, later replaced by updateSizeFromPrefs according to the stored
        // size.
        dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
        dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);

        initWebView(rootView);
    }

    /**
     * Configures the WebView that hosts the player page and attaches the overlay that takes
     * touches above it.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView(View rootView) {
        viewTouch = rootView.findViewById(R.id.viewTouch);
        mWebView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings ws = mWebView.getSettings();
        // JavaScript must be enabled, since every playback command is a javascript: URL.
        ws.setJavaScriptEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMediaPlaybackRequiresUserGesture exists from API 17; turning it off lets loadVideo
        // start playback without a tap inside the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }
        ws.setDomStorageEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ws.setPluginState(WebSettings.PluginState.ON);
        mWebView.setWebViewClient(new PlayerWebViewClient());
        // The page calls back through the object named PlayerJavaInterface.
        mWebView.addJavascriptInterface(new PlayerJavaScriptInterface(this), "PlayerJavaInterface");
        mWebView.setWebChromeClient(new PlayerWebChromeClient());

        // viewTouch gets both listeners; onTouch returns false, so the click listener still fires
        // after a touch.
        viewTouch.setOnClickListener(this);
        viewTouch.setOnTouchListener(this);
    }

    /**
     * Loads the raw HTML with a base URL so the page's relative references and origin resolve
     * against that site; the page then reports ready through onPlayerReady.
     */
    private void loadPlayerPage() {
        mWebView.loadDataWithBaseURL("https://www.youtube.com", readPlayerHtml(), "text/html", "utf-8", null);
    }

    /**
     * Reads the raw resource line by line, adding back each newline that readLine strips; on any
     * exception it prints the trace and returns an empty string.
     */
    private String readPlayerHtml() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.player);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = buffer.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            inputStream.close();
            return builder.toString();
        } catch (Exception x) {
            x.printStackTrace();
        }
        return "";
    }

    /**
     * Also sets isPlaying, which togglePlayPause and onScreenOff read, so it runs on every
     * reported state change.
     */
    private void updatePlayPauseIcon(boolean isPlayer) {
        if (!isPlayer) {
            mBtnPlayPause.setImageResource(R.drawable.ic_play_white);
            isPlaying = false;
        } else {
            mBtnPlayPause.setImageResource(R.drawable.ic_pause_white);
            isPlaying = true;
        }
        updatePlayIcon();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
    }

    /**
     * Does nothing if the activity is already running; NEW_TASK is required to start an activity
     * from a service context, and SINGLE_TOP reuses an instance already on top.
     */
    private void launchMainActivity() {
        if (settings.isActivityRunning()) return;
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_player:
                // Same handling as the INTENT_FLOAT_SHOW branch of actionReceiver.
                if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!isScreenLocked) {
                        settings.setFloatStatus(normalMode);
                        isFullScreen = true;
                        sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
                        sendBroadcast(new Intent("action.mvty.INTENT_BACK_ROTATE_SCREEN"));
                        updateLayoutForMode();
                    } else {
                        sendFullScreenBroadcast(true);
                    }
                } else {
                    settings.setFloatStatus(normalMode);
                    isFullScreen = false;
                    settings.setColorStatus(false);
                    sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
                    updateLayoutForMode();
                }
                break;

            case R.id.btn_quality:
                // Flips the HD flag and icon, then sends the new quality to the page.
                if (isHdQuality) {
                    mBtnQuality.setImageResource(R.drawable.ic_sd_quality);
                    isHdQuality = false;
                } else {
                    mBtnQuality.setImageResource(R.drawable.ic_hd_quality);
                    isHdQuality = true;
                }
                setQualityMode(isHdQuality);
                break;

            case R.id.btn_play_pause:
                togglePlayPause();
                break;

            case R.id.btn_next_15:
                seekForward();
                break;

            case R.id.btn_prev_15:
                seekBackward();
                break;

            case R.id.btn_full_player:
                // Unlike the back button, the landscape path sends no status bar colour broadcast,
                // and in portrait it broadcasts a full-screen request with false.
                if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (!isScreenLocked) {
                        settings.setFloatStatus(normalMode);
                        isFullScreen = true;
                        sendBroadcast(new Intent("action.mvty.INTENT_BACK_ROTATE_SCREEN"));
                        updateLayoutForMode();
                    } else {
                        sendFullScreenBroadcast(true);
                    }
                } else {
                    sendFullScreenBroadcast(false);
                }
                break;

            case R.id.btn_lock_screen:
                // Broadcasts on every press, then flips the lock flag and its icon.
                sendBroadcast(new Intent("action.mvty.INTENT_LOCK_SCREEN"));
                if (!isScreenLocked) {
                    isScreenLocked = true;
                    mImgLockScreen.setImageResource(R.drawable.ic_lock_on_active);
                } else {
                    isScreenLocked = false;
                    mImgLockScreen.setImageResource(R.drawable.ic_lock_off_normal);
                }
                break;
        }
    }

    /**
     * Moves 15000 ms ahead of the seek bar position; e.g. progress 62500 gives 77500 and
     * seekToMillis sends seekTo(77).
     */
    private void seekForward() {
        int v = mSeekBar.getProgress() + 15000;
        mTxtCurrentTime.setText(DurationFormatter.formatDurationMillis(v));
        mSeekBar.setProgress(v);
        seekToMillis(v);
    }

    /**
     * Moves 15000 ms back; e.g. progress 62500 gives 47500 and a seek to 47 seconds.
     */
    private void seekBackward() {
        int v = mSeekBar.getProgress() - 15000;
        mTxtCurrentTime.setText(DurationFormatter.formatDurationMillis(v));
        mSeekBar.setProgress(v);
        seekToMillis(v);
    }

    /**
     * Restores the lock icon from the flag when a new video starts.
     */
    private void updateLockIcon() {
        if (!isScreenLocked) {
            mImgLockScreen.setImageResource(R.drawable.ic_lock_off_normal);
        } else {
            mImgLockScreen.setImageResource(R.drawable.ic_lock_on_active);
        }
    }

    /**
     * The full extra tells the receiver which way to switch.
     */
    private void sendFullScreenBroadcast(boolean isFullScreen) {
        Intent intent = new Intent("action.mvty.INTENT_CHANGE_FULL_SCREEN");
        intent.putExtra("full", isFullScreen);
        sendBroadcast(intent);
    }

    private void playPrevious() {
        advanceToPrevious();
    }

    private void playNext() {
        advanceToNext();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int v, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Seeks only when the user lets go of the thumb, since onProgressChanged is empty, so each
     * drag sends one seek; the spinner stays until a playing state hides it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.seekbar_player) {
            mTxtCurrentTime.setText(DurationFormatter.formatDurationMillis(seekBar.getProgress()));
            seekToMillis(seekBar.getProgress());
            mSeekBar.setProgress(seekBar.getProgress());
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Makes floatingParams the live window parameters for this gesture.
        floatingParams = layoutParams;
        switch (motionEvent.getAction()) {
            // Records the press time and starting positions; in floating mode it also asks for the
            // delete target to be shown.
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                if (!isFullScreen) {
                    sendBroadcast(new Intent("action.mvty.INTENT_SHOW_DELETE_FLOATING"));
                }
                dragStartX = floatingParams.x;
                dragStartY = floatingParams.y;
                touchStartX = motionEvent.getRawX();
                touchStartY = motionEvent.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                floatingParams.x = dragStartX + (int) (motionEvent.getRawX() - touchStartX);
                floatingParams.y = dragStartY + (int) (motionEvent.getRawY() - touchStartY);
                windowManager.updateViewLayout(rootView, floatingParams);
                // h is the lowest allowed y, half the screen height minus half the touched view's
                // height; e.g. screen 1920 and view 400 give 760.
                int h = displayMetrics.heightPixels / 2 - view.getHeight() / 2;
                // At or past h the position is held at h and the delete target is marked active;
                // once above h - 50 (710 in the example) it is cleared, and inside that 50-pixel
                // band neither broadcast is sent.
                if (floatingParams.y >= h) {
                    floatingParams.y = h;
                    if (!isFullScreen) {
                        sendBroadcast(new Intent("action.mvty.INTENT_MOVE_TO_FLOATING"));
                        isNearBottom = true;
                    }
                } else if (floatingParams.y < (h - 50)) {
                    if (!isFullScreen) {
                        sendBroadcast(new Intent("action.mvty.INTENT_REMOVE_TO_FLOATING"));
                        isNearBottom = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // In floating mode the delete target is hidden, and a release at the bottom closes
                // the window.
                if (!isFullScreen) {
                    sendBroadcast(new Intent("action.mvty.INTENT_HIDDEN_DELETE_FLOATING"));
                    if (isNearBottom) {
                        closeFloating(settings.isActivityRunning());
                        isNearBottom = false;
                    }
                }
                // A floating press shorter than tapTimeout expands to full screen and opens the
                // activity; in full screen any release toggles the control bar.
                if (!isFullScreen) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastTouchTime < tapTimeout) {
                        isFullScreen = true;
                        settings.setColorStatus(true);
                        sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
                        updateLayoutForMode();
                        launchMainActivity();
                    }
                } else {
                    Log.e("PlayerService", "onTouch()---> : ssssss");
                    if (!isControlBarShow)
                        showControls();
                    else
                        hideControls();
                }
                break;
        }
        // Returns false so the click listener on viewTouch also receives the gesture.
        return false;
    }

    /**
     * Recentres the window at 0,0 so it next appears in the middle; when stop is true the window
     * is only hidden, otherwise the service stops. Both paths clear the services flag, stop the
     * page video and cancel the notification.
     */
    private void closeFloating(boolean stop) {
        isPrepared = false;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = 0;
        layoutParams.y = 0;
        windowManager.updateViewLayout(rootView, layoutParams);
        settings.setColorStatus(false);

        if (stop) {
            rootView.setVisibility(View.GONE);
        } else {
            stopPlayerService();
        }

        settings.setServices(false);
        stopPlayback();
        stopPlaybackHelper();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout on rotation, but only once initPlayer has created the views.
        super.onConfigurationChanged(newConfig);
        if (isCreated) {
            updateLayoutForMode();
        }
    }

    private void sendScreenStateBroadcast(boolean isScreen) {
        // Tells listeners whether the player is in full screen.
        Intent intent = new Intent("action.mvty.INTENT_IS_SCREEN");
        intent.putExtra("isScreen", isScreen);
        sendBroadcast(intent);
    }

    /**
     * Builds one of three layouts: full screen in landscape with auto-hiding controls, full screen
     * in portrait below the status bar with hidden controls, or the floating window sized from
     * preferences; the mode is also stored through setFloatStatus.
     */
    private void updateLayoutForMode() {
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutRootPlayer.getLayoutParams();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        sendScreenStateBroadcast(isFullScreen);
        if (isFullScreen) {
            try {
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                params.setMargins(0, 0, 0, 0);
                settings.setFloatStatus(fullMode);

                if (getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showControls();
                    // Fills the whole screen and arms message 1 so the shown controls hide after
                    // delayTime.
                    updateLayoutSize(screenWidth, screenHeight);
                    // message 1 hides the control bar
                    delayHandler.removeMessages(1);
                    delayHandler.sendEmptyMessageDelayed(1, delayTime);
                    ViewGroup.LayoutParams playerParams = containerPlayer.getLayoutParams();
                    playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerPlayer.setLayoutParams(playerParams);
                } else {
                    hideControls();
                    // Leaves room for the status bar, and the player height comes from
                    // AppUtils.scaleToReference applied to the screen width.
                    int statusBarHeight = AppUtils.getStatusBarHeight(getAppContext());
                    updateLayoutSize(screenWidth, (screenHeight - statusBarHeight));
                    ViewGroup.LayoutParams playerParams = containerPlayer.getLayoutParams();
                    playerParams.height = AppUtils.scaleToReference(screenWidth);
                    playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    containerPlayer.setLayoutParams(playerParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hideControls();
            settings.setFloatStatus(normalMode);
            // Floating: window wraps its content, any pending hide is cancelled, and the root
            // layout takes the preference size just read into dragWidth and dragHeight.
            updateLayoutSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            isControlBarShow = false;
            delayHandler.removeMessages(1);
            ViewGroup.LayoutParams playerParams = containerPlayer.getLayoutParams();
            playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            containerPlayer.setLayoutParams(playerParams);
            updateSizeFromPrefs();

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dragWidth, dragHeight);
            layoutRootPlayer.setLayoutParams(layout);
        }
    }

    /**
     * Every action onReceive handles must appear in this filter, or that broadcast never arrives.
     */
    public void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.mvty.ACTION_MEDIA_READY_TO_PLAY");
        intentFilter.addAction("action.mvty.ACTION_MEDIA_WAITING_FOR_LOADING");
        intentFilter.addAction("action.mvty.ACTION_UPDATE_SEEKBAR");
        intentFilter.addAction("action.mvty.ACTION_MEDIA_BUFFERING_UPDATED");
        intentFilter.addAction("action.mvty.ACTION_ITEM_LISTVIEW_CLICKED");
        intentFilter.addAction("action.mvty.INTENT_FLOAT_SHOW");
        intentFilter.addAction("action.mvty.ACTION_PLAY_NEXT_VIDEO");
        intentFilter.addAction("action.mvty.ACTION_PLAY_BACK_VIDEO");
        intentFilter.addAction("action.mvty.notification.play.pause");
        intentFilter.addAction("action.mvty.ACTION_NOTIFICATION_CLOSE");
        intentFilter.addAction("action.mvty.ACTION_SHOW_MESSAGE");
        intentFilter.addAction("action.mvty.ACTION_PLAY_THIS_POSITION");
        intentFilter.addAction("action.mvty.INTENT_SLEEP_TIMER_END");
        intentFilter.addAction("action.mvty.INTENT_SLEEP_TIMER_START");
        intentFilter.addAction("action.mvty.INTENT_SLEEP_TIMER_CLOSE_APP");
        intentFilter.addAction("action.mvty.INTENT_PLAYER_SIZE_CHANGED");
        intentFilter.addAction("action.mvty.INTENT_CHANGE_COLOR_STYLE");
        intentFilter.addAction("action.mvty.ACTION_REFESH_BOOKMARKS");
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("PlayerService", "onDestroy()---> : ");
        // Drops any sleep countdown still posted before the window is closed.
        uiHandler.removeCallbacksAndMessages(null);
        // closeFloating with false stops playback and calls stopSelf through stopPlayerService.
        closeFloating(false);
        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The overlay must be removed from the WindowManager, since it was added outside any
        // activity.
        if (rootView != null) {
            windowManager.removeView(rootView);
        }

        stopService(new Intent(this, ServiceFloating.class));
        settings.setServices(false);
        stopPlaybackHelper();
        hardwareReceiver.unregister();
        hardwareReceiver = null;
    }

    /**
     * Sets the icon from isPlaying alone.
     */
    private void updatePlayIcon() {
        if (!isPlaying) {
            mBtnPlayPause.setImageResource(R.drawable.ic_play_white);
        } else {
            mBtnPlayPause.setImageResource(R.drawable.ic_pause_white);
        }
    }

    /**
     * Stored sizes 0 to 3 select the small, default, medium or large dimensions; any other value
     * keeps the current size.
     */
    private void updateSizeFromPrefs() {
        if (settings.getFloatingSize() == 0) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_small);
            dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_small);
        } else if (settings.getFloatingSize() == 1) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width);
            dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height);
        } else if (settings.getFloatingSize() == 2) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_medium);
            dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_medium);
        } else if (settings.getFloatingSize() == 3) {
            dragWidth = getResources().getDimensionPixelSize(R.dimen.floating_drag_width_large);
            dragHeight = getResources().getDimensionPixelSize(R.dimen.floating_drag_height_large);
        }
    }

    public void showToast(String txt) {
        Toast.makeText(appContext, txt, Toast.LENGTH_SHORT).show();
    }

    /**
     * Skipped when the user chose not to see it again or one is already open; because it is not
     * cancelable, only its buttons clear isDialogShowing.
     */
    private void showLockScreenDialog() {
        if (settings.isScreenOff()) return;
        if (isDialogShowing)
            return;
        isDialogShowing = true;
        AlertDialog.Builder mDialog = new AlertDialog.Builder(new ContextThemeWrapper(appContext, R.style.AppCompatAlertDialogStyle));
        mDialog.setTitle("Oops");
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.oops_lock_screen_message));
        mDialog.setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settings.setScreenOff(true);
                isDialogShowing = false;
            }
        });
        mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isDialogShowing = false;
            }
        });

        AlertDialog dialog = mDialog.create();
        int type;
        // A dialog shown from a service needs an overlay window type: TYPE_SYSTEM_ERROR below
        // Android O, TYPE_APPLICATION_OVERLAY from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            type = LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        dialog.getWindow().setType(type);
        dialog.show();
    }

    private void onScreenOff() {
        // Does nothing when getIsHd() is above zero; otherwise, if playing, it marks the screen
        // off, shows the dialog, pauses and shows the notification through startPlaybackHelper.
        if (settings.getIsHd() > 0) return;
        if (isPlaying) {
            isScreenOff = true;
            showLockScreenDialog();
            pauseVideo();
            loadVideoIfReady();
        }
    }

    public void stopPlayerService() {
        // Stops the page video before the service stops itself.
        haltPlayback();
        stopSelf();
    }

    public void stopPlayback() {
        haltPlayback();
    }

    /**
     * Before the page is ready this does nothing; message 9 loads the video later instead.
     */
    private void replayIfReady() {
        if (!isPlayerReady) return;
        haltPlayback();
        if (currentVideoObject != null) {
            loadVideoUrl(currentVideoObject.getVideoId());
        }
    }

    /**
     * Remembers the ID for the time-report check, then calls the page's loadVideo with it quoted;
     * e.g. abc becomes javascript:loadVideo("abc");.
     */
    public void loadVideoUrl(String url) {
        currentUrl = url;
        String msg = "javascript:loadVideo(\"%s\");";
        String js = String.format(Locale.US, msg, url);
        mWebView.loadUrl(js);
    }

    public void playVideo() {
        mWebView.loadUrl("javascript:playVideo();");
    }

    public void pauseVideo() {
        mWebView.loadUrl("javascript:pauseVideo();");
    }

    public void stopVideo() {
        mWebView.loadUrl("javascript:stopVideo();");
    }

    /**
     * Locale.US keeps the %d digits ASCII whatever the device locale.
     */
    public void seekToPosition(int seconds) {
        String msg = "javascript:seekTo(%d)";
        String js = String.format(Locale.US, msg, seconds);
        mWebView.loadUrl(js);
    }

    /**
     * Sends the screen width in pixels and the HD flag; e.g. width 1080 and true give
     * javascript:setQuality("1080", true);.
     */
    public void setQualityMode(boolean isHD) {
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        String msg = "javascript:setQuality(\"%s\", %b);";
        String js = String.format(Locale.US, msg, width, isHD);
        mWebView.loadUrl(js);
    }

    @SuppressLint("SetTextI18n")
    private void updateQualityIcon() {
        if (isHdQuality) {
            mBtnQuality.setImageResource(R.drawable.ic_hd_quality);
        } else {
            mBtnQuality.setImageResource(R.drawable.ic_sd_quality);
        }
    }

    /**
     * Chooses by isPlaying, which reflects the last state the page reported, not the button icon.
     */
    public void togglePlayPause() {
        if (isPlaying) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    public void haltPlayback() {
        stopVideo();
    }

    /**
     * Integer division drops the milliseconds, e.g. 77500 becomes seekTo(77).
     */
    public void seekToMillis(int msec) {
        seekToPosition(msec / 1000);
    }

    /**
     * An index of -1 or equal to the list size wraps to the other end only when repeat mode is 2;
     * otherwise it returns without playing. E.g. with 5 videos, next from index 4 asks for 5,
     * which becomes 0 under repeat 2.
     */
    public void playVideoAt(int index) {
        if (index < 0) {
            if (settings.getRepeat() == 2) {
                videoPosition = videoLists.size() - 1;
                playVideoAt(videoPosition);
            }
            return;
        }

        if (index == videoLists.size()) {
            if (settings.getRepeat() == 2) {
                videoPosition = 0;
                playVideoAt(videoPosition);
            }
            return;
        }

        // The order matters: the new video is recorded and announced, the old one stopped and the
        // new ID loaded, then isPrepared is set so the notification refresh goes ahead.
        currentVideoObject = videoLists.get(index);
        videoPosition = index;
        notifyNewVideo();
        replayIfReady();
        isPrepared = true;
        loadVideoIfReady();
    }

    /**
     * Saves history first so the history refresh broadcast sees the new entry, then tells
     * listeners about the video and resets the controls.
     */
    private void notifyNewVideo() {
        saveHistory();
        Intent in = new Intent("action.mvty.INTENT_PLAY_NEW_VIDEO");
        in.putExtra("videoObject", currentVideoObject);
        sendBroadcast(in);
        resetControls();
        updateQualityIcon();
        updateLockIcon();

        // Landscape arms the auto-hide for the controls; portrait cancels any pending hide.
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            delayHandler.removeMessages(1);
            delayHandler.sendEmptyMessageDelayed(1, delayTime);
        } else {
            delayHandler.removeMessages(1);
        }
    }

    private void resetControls() {
        mTxtTitle.setText(currentVideoObject.getName());
        mTxtCurrentTime.setText("00:00");
        mTxtDuration.setText("00:00");
        mSeekBar.setProgress(0);
        mBtnPlayPause.setImageResource(R.drawable.ic_play_white);
    }

    public void saveHistory() {
        // Stamps the video with the current counter and then increments it, so later plays get
        // larger numbers; e.g. count 12 gives this video 12 and stores 13.
        getCurrentVideo().setHistory(settings.getCountHistory());

        // Updates the stored row if the video ID is already saved, otherwise inserts it.
        if (history.containsVideo(getCurrentVideo().getVideoId())) {
            history.updateHistory(getCurrentVideo());
        } else {
            history.saveVideo(getCurrentVideo());
        }
        settings.setCountHistory(settings.getCountHistory() + 1);

        sendBroadcast(new Intent("action.mvty.ACTION_REFRESH_HISTORY"));
    }

    /**
     * Repeat mode 1 replays the same video; shuffle picks any index with equal chance, the current
     * one included; otherwise the next index, which playVideoAt wraps or stops at the end.
     */
    public void advanceToNext() {
        if (videoLists == null || videoLists.size() <= 0)
            return;

        // repeat mode 1 replays the current video
        if (settings.getRepeat() == 1) {
            playVideoAt(videoPosition);
        } else if (settings.isRandom()) {
            videoPosition = random.nextInt(videoLists.size());
            playVideoAt(videoPosition);
        } else {
            playVideoAt(videoPosition + 1);
        }
    }

    /**
     * Mirrors advanceToNext, stepping back one index instead of forward.
     */
    public void advanceToPrevious() {
        if (videoLists == null || videoLists.size() <= 0)
            return;

        if (settings.getRepeat() == 1) {
            playVideoAt(videoPosition);
        } else if (settings.isRandom()) {
            videoPosition = random.nextInt(videoLists.size());
            playVideoAt(videoPosition);
        } else {
            playVideoAt(videoPosition - 1);
        }
    }

    public VideoObject getCurrentVideo() {
        // Returns a new VideoObject instead of the stored one when the list is empty or the
        // position is past its end.
        if (videoLists == null || videoLists.size() <= 0 || videoPosition >= videoLists.size()) {
            return new VideoObject();
        }
        return currentVideoObject;
    }

    private void updateBufferProgress(int percentage) {
        // Converts the percentage to milliseconds on the seek bar scale; e.g. 40 percent of 200000
        // gives 80000. Multiplying first keeps the integer division from dropping to zero.
        mSeekBar.setSecondaryProgress(percentage * totalTime / 100);
    }

    /**
     * Also dismisses popupWindow if it is open.
     */
    public void hideControls() {
        isControlBarShow = false;
        if (containerControlPlayer.getVisibility() == View.VISIBLE)
            containerControlPlayer.setVisibility(View.GONE);

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Each call cancels and re-arms message 1, so the controls stay delayTime after the last show.
     */
    public void showControls() {
        isControlBarShow = true;
        containerControlPlayer.setVisibility(View.VISIBLE);
        delayHandler.removeMessages(1);
        delayHandler.sendEmptyMessageDelayed(1, delayTime);
    }

    private void loadCurrentVideo() {
        // Loads nothing when no video ID is set yet.
        if (getCurrentVideo() != null && !TextUtils.isEmpty(getCurrentVideo().getVideoId())) {
            loadVideoUrl(getCurrentVideo().getVideoId());
        }
    }

    /**
     * Packs the type, state and length into a bundle so JavaScript callbacks reach the views
     * through timerHandler on the main thread.
     */
    public void postPlayerState(int type, int state, int totalTime) {
        Message m = new Message();
        Bundle data = new Bundle();
        data.putInt("message1", type);
        data.putInt("state", state);
        data.putInt("totaltime", totalTime);
        m.setData(data);
        timerHandler.sendMessage(m);
    }

    /**
     * Shows elapsed time and the time left; e.g. 30000 of 200000 leaves 170000, shown with a
     * leading minus sign since it is positive.
     */
    private void updateProgress(int milisecond) {
        mTxtCurrentTime.setText(DurationFormatter.formatDurationMillis(milisecond));
        int time = totalTime - milisecond;
        mTxtDuration.setText(time > 0 ? "- " + DurationFormatter.formatDurationMillis(time) : DurationFormatter.formatDurationMillis(time));
        mSeekBar.setProgress(milisecond);
    }

    public void stopPlaybackHelper() {
        playbackHelper.cancelNotification();
    }

    public void startPlaybackHelper() {
        playbackHelper.showNotification(getCurrentVideo(), true);
    }

    /**
     * Only refreshes the playback notification, and only after playVideoAt has set isPrepared.
     */
    public void loadVideoIfReady() {
        if (!isPrepared) return;
        if (!isScreenOff) {
            playbackHelper.showNotification(getCurrentVideo(), false);
        } else {
            startPlaybackHelper();
        }
    }

    @Override
    public void onHardwareStateChanged() {

    }

    /**
     * Both branches drop to the floating window and rebuild the layout; when getFloatEn() is not
     * positive the window is also closed, and because the activity flag was just set true it is
     * hidden rather than the service stopped. The flag is then cleared.
     */
    @Override
    public void onHardwareReleased() {
        if (settings.getFloatEn() <= 0) {
            settings.setActivityRunning(true);
            settings.setFloatStatus(normalMode);
            isFullScreen = false;
            settings.setColorStatus(false);
            sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
            updateLayoutForMode();
            closeFloating(settings.isActivityRunning());
        } else {
            settings.setActivityRunning(true);
            settings.setFloatStatus(normalMode);
            isFullScreen = false;
            settings.setColorStatus(false);
            sendBroadcast(new Intent("action.mvty.INTENT_CHANGE_STATUSBAR_COLOR"));
            updateLayoutForMode();
        }
        settings.setActivityRunning(false);
    }

    /**
     * Flags the task stopped, so its thread still sleeps but sends nothing; clearing
     * isSleepRunning makes the countdown send one last update and stop.
     */
    public void closeSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.setStopped(true);
            sleepTimer = null;
            isSleepRunning = false;
        }
    }

    /**
     * Cancels any earlier task and countdown and starts a new countdown; a stored time of 1000 ms
     * or less starts no closing task.
     */
    private void startSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.setStopped(true);
            sleepTimer = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        isSleepRunning = true;
        showSleepCountdown();
        int timeToSleep = settings.getTimeSleep();
        if (timeToSleep <= 1000) return;
        // The worker thread sleeps for the whole time, then broadcasts
        // INTENT_SLEEP_TIMER_CLOSE_APP, which actionReceiver turns into closeFloating(false).
        sleepTimer = new SleepTimerTask(timeToSleep);
        sleepThread = new Thread(sleepTimer);
        sleepThread.start();
    }

    public int toMinutes(int time) {
        // Whole minutes, truncated; e.g. 90000 ms gives 1.
        return time / 60000;
    }

    private void showSleepCountdown() {
        // Each tick, every 1000 ms, subtracts 1000 and stores and broadcasts what remains, e.g.
        // 300000 becomes 299000 after the first tick.
        int countdown = 1000;
        sleepRemaining = settings.getTimeSleep();
        Toast.makeText(getApplicationContext(), "The app will auto close in about " + toMinutes(sleepRemaining) + " minutes from now!", Toast.LENGTH_SHORT).show();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isSleepRunning) {
                    sleepRemaining = sleepRemaining - countdown;
                    sendTimerUpdate(sleepRemaining);
                    uiHandler.postDelayed(this, countdown);
                } else {
                    uiHandler.removeCallbacks(this);
                    sendTimerUpdate(sleepRemaining);
                }
            }
        }, countdown);
    }

    private void sendTimerUpdate(int value) {
        // Values of zero or below are neither stored nor broadcast.
        if (value > 0) {
            settings.setTimeSleep(value);
            Intent update = new Intent("action.mvty.INTENT_TIMER_SENDER");
            update.putExtra("timer", value);
            sendBroadcast(update);
        }
    }

    /**
     * One-shot timer run on its own thread; stopped lets the main thread cancel it without
     * interrupting the sleep.
     */
    class SleepTimerTask implements Runnable {
        private long sleepMillis;
        private boolean stopped = false;

        public SleepTimerTask(long duration) {
            sleepMillis = duration;
        }

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            try {
                // If interrupted, it goes straight on to the checks below instead of waiting out
                // the time.
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Fires only if not stopped and sleep is still enabled, and disabling it first means
            // the close broadcast goes out once.
            if (!stopped && settings.isEnableSleep()) {
                settings.setEnableSleep(false);
                sendBroadcast(new Intent("action.mvty.INTENT_SLEEP_TIMER_CLOSE_APP"));
            }
        }
    }

    /**
     * Has no members; onBind returns it.
     */
    public class LocalBinder extends Binder {

    }

    public class PlayerWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    class PlayerWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            Bitmap defaultPoster = null;
            try {
                defaultPoster = super.getDefaultVideoPoster();
            } catch (Exception ignored) {
            }
            return (defaultPoster == null) ? Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565) : defaultPoster;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }
    }

    class PlayerJavaScriptInterface {
        private PlayerService service;

        public PlayerJavaScriptInterface(PlayerService context) {
            service = context;
        }

        @JavascriptInterface
        public boolean isPreKitKat() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        @JavascriptInterface
        public void onCurrentTimeChanged(long current, long duration) {
            if (currentVideoObject.getVideoId().equals(currentUrl) && current > 0) {
                service.postPlayerState(8, (int) current * 1000, (int) duration * 1000);
            }
        }

        @JavascriptInterface
        public void onPlayerReady() {
            isPlayerReady = true;
            // message 9 hides the black cover and loads the current video
            delayHandler.sendEmptyMessage(9);
        }

        @JavascriptInterface
        public void onPlayerStateChanged(int status) {
            service.postPlayerState(7, status, 0);
        }

        @JavascriptInterface
        public void onPlayerError(String errorCode) {
        }

        @JavascriptInterface
        public void onSizeScreen(int widthScreen, int heightScreen) {

        }
    }

    /**
     * Static, so it holds no implicit reference to the service; it reaches it through getReferent
     * and drops the message when that returns null.
     */
    static class PlayerHandler extends WeakRefHandler<PlayerService> {
        public PlayerHandler(PlayerService reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerService playerService = getReferent();
            if (playerService == null) return;
            switch (msg.what) {
                // hide control bar
                case 1:
                    playerService.hideControls();
                    break;

                // play next video
                case 4:
                    playerService.playNext();
                    break;

                // playback error
                case 6:
                    // Only shows a toast; no next video is started here.
                    Toast.makeText(playerService.appContext, "Video error. Player will auto play next video!", Toast.LENGTH_SHORT).show();
                    break;

                // player ready, load current video
                case 9:
                    // Uncovers the player, then loads the current video if one has been chosen.
                    playerService.blackView.setVisibility(View.GONE);
                    playerService.loadCurrentVideo();
                    break;

                default:
                    break;
            }
        }
    }
}
