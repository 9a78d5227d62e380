/*
 * Lists the videos from the repository's history in a RecyclerView and plays the list from the
 * tapped position. loadHistory fills the list on a BackgroundTask, stopping any load still
 * running, and shows a progress bar, then the list or an empty view. Clear-all resets each video's
 * history marker, saves it back, and broadcasts ACTION_REFRESH_HISTORY; the screen's own receiver
 * catches that and reloads. Back either asks the floating player to show, when the float setting
 * is above zero, or closes the screen with a slide.
 */
package com.lanlevio.moviestube.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;

import java.util.ArrayList;

import unnamed.AppPreferences;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.VideoHistoryAdapter;
import unnamed.VideoRepository;

public class HistoryActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private VideoHistoryAdapter adapter;
    private TextView emptyText;
    private View progressBar;
    private View emptyView;
    private VideoRepository historyStore;
    /**
     * loadHistory replaces this list, and both click handling and clear-all use the current list.
     */
    private ArrayList<VideoObject> videos;
    /**
     * The load in progress, kept so a new load can stop it first.
     */
    public BackgroundTask loadTask;
    private AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);

        // Must follow setContentView, since initToolbar looks up the toolbar in this layout.
        initToolbar("History");

        historyStore = new VideoRepository(this);
        settings = new AppPreferences(this);
        adapter = new VideoHistoryAdapter(this);
        videos = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setListener(new VideoHistoryAdapter.VideoItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Passes the whole list and the tapped index, so playback starts at that item with
                // the rest queued.
                AppUtils.playVideoList(activity, videos, position);
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.view_progressbar);
        progressBar.setVisibility(View.GONE);

        emptyView = findViewById(R.id.view_empty);
        emptyView.setVisibility(View.GONE);

        emptyText = (TextView) findViewById(R.id.txt_empty);
        emptyText.setText("No result");
        // Registers the refresh receiver here and again in onResume, and onDestroy unregisters it.
        registerActions();
        loadHistory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear_all, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            // Only opens the dialog when there is something to clear, but consumes the menu click
            // either way.
            if (videos.size() > 0) {
                showClearAllDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showClearAllDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirm");
        alert.setMessage("Clear all history?");
        alert.setNegativeButton("Cancel", null);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Each video is zeroed and saved one at a time; with 3 videos, that is 3
                // repository updates followed by one refresh broadcast, which reloads the
                // now-cleared list through refreshReceiver.
                for (int i = 0; i < videos.size(); i++) {
                    VideoObject obj = videos.get(i);
                    obj.setHistory(0);
                    historyStore.updateHistory(obj);
                }
                sendBroadcast(new Intent("action.mvty.ACTION_REFRESH_HISTORY"));
            }
        });
        AlertDialog dialog = alert.create();
        // The dialog uses the overlay window type from AppUtils instead of the activity's default
        // window type.
        dialog.getWindow().setType(AppUtils.getOverlayWindowType());
        dialog.show();
    }

    private void registerActions() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.mvty.ACTION_REFRESH_HISTORY");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.mvty.ACTION_REFRESH_HISTORY")) {
                loadHistory();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters this screen's receiver before the base class unregisters its own in
        // super.onDestroy.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onHardwareStateChanged() {

    }

    @Override
    public void onHardwareReleased() {
        // When the hardware is released, this screen closes.
        finish();
    }

    private void loadHistory() {
        // Stops the previous task so an older load cannot finish after this one.
        if (loadTask != null) {
            loadTask.stopTask();
        }
        videos = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadTask = new BackgroundTask(this) {

            @Override
            protected void runTask() {
                // The repository read runs in runTask, and the list is handed to the adapter only
                // in onTaskFinished.
                videos = historyStore.getHistory();
            }

            @Override
            protected void onTaskFinished() {
                super.onTaskFinished();
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                recyclerView.setVisibility(View.VISIBLE);
                // An empty result shows the empty view with "No result"; the list itself is
                // visible either way.
                if (videos.size() > 0)
                    emptyView.setVisibility(View.GONE);
                else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.start();
    }
    @Override
    public void onBackPressed() {
        // When the float status setting is above zero, the screen stays open and broadcasts that
        // value so the floating player can show. Otherwise it finishes with the same slide
        // animation as the toolbar back arrow.
        if (settings.getFloatStatus() > 0) {
            Intent intent  = new Intent("action.mvty.INTENT_FLOAT_SHOW");
            intent.putExtra("showFloat", settings.getFloatStatus());
            sendBroadcast(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registers the refresh receiver again each time the screen resumes.
        registerActions();
    }
}
