/*
 * Shows long-video search results for the "keyword" extra that MainActivity.openSearch passes in.
 * A BackgroundTask fetches up to 50 results through VideoSearcher off the main thread. Then, on
 * the main thread, it hides the progress view, fills the adapter and shows the "No result" view
 * only if the list is empty. Tapping a row plays the whole result list, starting at that position.
 */
package com.lanlevio.moviestube.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.VideoObject;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.SearchResultAdapter;
import unnamed.VideoSearcher;

public class MoreVideoActivity extends BaseAppCompatActivity {
    private SearchResultAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        // This is null if the intent carries no "keyword" extra; the same value titles the toolbar
        // and drives the search.
        final String keyword = getIntent().getStringExtra("keyword");

        initToolbar(keyword);

        adapter = new SearchResultAdapter(this);
        adapter.setListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                AppUtils.playVideoList(MoreVideoActivity.this, adapter.getVideos(), position);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        final View progressBar = findViewById(R.id.view_progressbar);
        final View emptyView = findViewById(R.id.view_empty);
        // Hidden at the start so only the progress view shows while the search runs.
        emptyView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_empty)).setText("No result");

        final VideoSearcher searcher = new VideoSearcher(this);
        new BackgroundTask(this) {
            ArrayList<VideoObject> videos;

            @Override
            protected void runTask() {
                videos = searcher.searchLongVideos(keyword, 50L);
            }

            @Override
            protected void onTaskFinished() {
                progressBar.setVisibility(View.GONE);
                adapter.setVideos(videos);
                emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.start();
    }

    @Override
    public void onHardwareStateChanged() {

    }

    @Override
    public void onHardwareReleased() {
        // When the release hook fires, the results screen closes instead of staying behind the
        // next screen.
        finish();
    }
}
