/*
 * Builds the home screen: a banner pager of videos for the first stored category that
 * auto-advances, and a vertical list of playlists for every other category. Category names are
 * parsed from a JSON string kept in AppPreferences, and background tasks search videos for each
 * name. Each playlist result goes through sendPlaylist to messageHandler, which adds it to the
 * list adapter. The banner's auto-slide is a self-reposting Handler loop that starts once banner
 * data exists or on resume, and stops on pause.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.PlaylistArrayVideoObject;
import com.lanlevio.moviestube.object.VideoObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;

    private ViewPager viewPager;
    private VideoPagerAdapter bannerAdapter;
    private VideoSearcher searcher;
    AppPreferences settings;

    private ArrayList<VideoObject> bannerVideos;

    BackgroundTask playlistTask;
    private ProgressBar progressBar;
    private Activity activity;
    private View containerView;
    /**
     * Set by initViews once the views are looked up; loadPlaylists and startAutoSlide do nothing
     * while it is false, so neither touches views that don't exist yet.
     */
    private boolean viewCreated = false;
    /**
     * Shared by the page-change listener, the arrow buttons and the slide loop, so manual swipes
     * and automatic slides continue from the same page.
     */
    private int currentPage = 0;
    private Handler slideHandler = new Handler();
    private View arrowView;
    private View prevButton;
    private View nextButton;
    /**
     * Guards the slide loop so at most one delayed slide chain is queued on slideHandler at a
     * time.
     */
    private boolean autoSliding = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);
        initViews(view);

        return view;
    }

    /**
     * viewCreated is set before initBanner and loadPlaylists run, because loadPlaylists returns
     * without doing anything while the flag is false.
     */
    protected void initViews(View view) {
        activity = getActivity();
        settings = new AppPreferences(activity);
        searcher = new VideoSearcher(activity);
        playlistAdapter = new PlaylistAdapter(activity);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(playlistAdapter);
        playlistAdapter.setListener(new PlaylistAdapter.PlaylistClickListener() {
            @Override
            public void onVideoClick(View view, int pos, ArrayList<VideoObject> videoObjects) {
                AppUtils.playVideoList(activity, videoObjects, pos);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        viewCreated = true;

        initBanner(view);
        loadPlaylists();
    }

    public void initBanner(View view) {
        arrowView = view.findViewById(R.id.view_arrow);
        nextButton = view.findViewById(R.id.view_next_page);
        prevButton = view.findViewById(R.id.view_prev_page);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows step one page from currentPage; onPageSelected hides the previous
                // arrow on the first page and the next arrow on the last one.
                viewPager.setCurrentItem(currentPage - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(currentPage + 1);
            }
        });

        // The arrows stay hidden until loadBanner's task has delivered videos to the adapter.
        arrowView.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        bannerAdapter = new VideoPagerAdapter(activity);
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;

                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);

                // Both arrows are shown first, and then at most one is hidden. With 20 banner
                // videos, page 0 hides the previous arrow and page 19 hides the next arrow.
                // Because of the else-if, a single-video banner only hides the previous arrow.
                if (i == 0) {
                    prevButton.setVisibility(View.GONE);
                } else if (i == bannerVideos.size() - 1) {
                    nextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        bannerAdapter.setListener(new VideoPagerAdapter.PagerClickListener() {
            @Override
            public void onPageClick(View view, int pos) {
                // Tapping a banner page plays the whole banner list, starting at the tapped
                // position.
                AppUtils.playVideoList(activity, bannerAdapter.getVideos(), pos);
            }
        });

        containerView = view.findViewById(R.id.container_view_pager);
        // The container is sized to the adapter's page height plus 20 dp, so the pager gets a
        // fixed height.
        containerView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, bannerAdapter.getPageHeight() + AppUtils.dpToPx(activity, 20)));

        loadBanner();
    }

    private void loadBanner() {
        // The field is reset before the task starts; runTask replaces it with the search result,
        // and onTaskFinished hands that result to the adapter.
        bannerVideos = new ArrayList<>();

        new BackgroundTask(activity) {
            ArrayList<String> names = new ArrayList<>();

            @Override
            protected void runTask() {
                names = getPlaylistNames();
                // The banner uses the first category name, trimmed and lower-cased, as its search
                // term; loadPlaylists drops this same name from its list.
                bannerVideos = searcher.searchLongVideos(names.get(0).trim().toLowerCase(), 20L);
            }

            @Override
            protected void onTaskFinished() {
                super.onTaskFinished();

                bannerAdapter.setVideos(bannerVideos);
                arrowView.setVisibility(View.VISIBLE);

                // Auto-slide can only begin here or later, because startAutoSlide needs the
                // adapter to hold at least one page.
                startAutoSlide();

            }
        }.start();

    }

    /**
     * Every 3000 ms the loop advances one page, wraps from the last page back to 0, and posts
     * itself again. It runs until stopAutoSlide clears slideHandler. For example, with 20 pages
     * and currentPage 19, the next tick moves the banner to page 0.
     */
    private void scheduleSlide() {
        slideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bannerAdapter.getCount() - 1 == currentPage) {
                    currentPage = 0;
                } else {
                    currentPage++;
                }
                viewPager.setCurrentItem(currentPage, true);

                scheduleSlide();
            }
        }, 3000);
    }

    private void startAutoSlide() {
        // All three conditions must hold: no chain already running, views created, and banner data
        // present. A call made before the banner loads is therefore a no-op, and onTaskFinished
        // starts the loop later.
        if (!autoSliding && viewCreated && bannerAdapter.getCount() > 0) {
            autoSliding = true;

            scheduleSlide();
        }
    }

    private void stopAutoSlide() {

        if (autoSliding) {
            // Passing null removes every pending runnable and message on slideHandler, which
            // breaks the self-reposting chain; the flag is then cleared so a later start can begin
            // a new chain.
            slideHandler.removeCallbacksAndMessages(null);
            autoSliding = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        startAutoSlide();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopAutoSlide();
    }

    /**
     * Any previous playlist task is stopped before a new one starts, so only the latest task feeds
     * the adapter. The progress bar shows until onTaskFinished hides it.
     */
    public void loadPlaylists() {

        if (viewCreated) {
            if (playlistTask != null) {
                playlistTask.stopTask();
            }

            progressBar.setVisibility(View.VISIBLE);

            playlistTask = new BackgroundTask(activity) {
                ArrayList<String> names = new ArrayList<>();
                ArrayList<VideoObject> videos = new ArrayList<>();

                @Override
                protected void runTask() {
                    names = getPlaylistNames();
                    // The first category belongs to the banner, so playlists are built from the
                    // second name onward.
                    names.remove(0);
                    for (int i = 0; i < names.size(); i++) {
                        videos = searcher.searchLongVideos(names.get(i).trim().toLowerCase(), 20L);

                        // Categories whose search returns no videos are skipped and never reach
                        // the adapter.
                        if (videos.size() > 0) {
                            // Results are delivered one category at a time through messageHandler
                            // instead of touching the adapter from runTask, so the list grows as
                            // each search completes.
                            HomeFragment.this.sendPlaylist(1,
                                    new PlaylistArrayVideoObject(names.get(i), videos));
                        }
                    }
                }

                @Override
                protected void onTaskFinished() {
                    super.onTaskFinished();
                    progressBar.setVisibility(View.GONE);
                }
            };
            playlistTask.start();
        }

    }

    /**
     * Expects a JSON object with an array "list" of objects, each having a "name" string. On a
     * JSONException it prints the stack trace and returns the names parsed so far, which may be an
     * empty list.
     */
    private ArrayList<String> getPlaylistNames() {
        ArrayList<String> names = new ArrayList<>();
        String json = settings.getCategoriesJson();

        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                names.add(object.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * Packs a message code and a parcelable playlist into the message's Bundle; code 1 is the only
     * one the handler acts on.
     */
    public void sendPlaylist(int which, PlaylistArrayVideoObject object) {
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putInt("message", which);
        b.putParcelable("arrayVideo", object);
        msg.setData(b);

        messageHandler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int which = data.getInt("message");

            // Any code other than 1 is ignored.
            if (which == 1) {
                PlaylistArrayVideoObject videos = data.getParcelable("arrayVideo");
                playlistAdapter.addPlaylist(videos);
            }
        }
    };

}
