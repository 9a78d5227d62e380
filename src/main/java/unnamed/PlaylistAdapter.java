/*
 * Shows a list of playlists. Each row holds the playlist name, a horizontal nested RecyclerView of
 * its videos driven by a fresh VideoListAdapter, and a see-all label that opens MoreVideoActivity
 * with the lowercased, trimmed name as the "keyword" extra. Playlists are appended one at a time
 * through addPlaylist, which redraws the whole list. Taps on any video in any row go to the single
 * PlaylistClickListener given to setListener, along with the index inside that row and that row's
 * video list.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevio.moviestube.R;
import com.lanlevio.moviestube.object.PlaylistArrayVideoObject;
import com.lanlevio.moviestube.object.VideoObject;
import com.lanlevio.moviestube.ui.MoreVideoActivity;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at click time, so it may be set after rows are bound; while it is null, video taps are
     * ignored.
     */
    PlaylistClickListener listener;

    private Activity activity;
    private ArrayList<PlaylistArrayVideoObject> playlists;

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // The cast holds because onCreateViewHolder only ever creates a PlaylistViewHolder.
        bindPlaylistViewHolder((PlaylistViewHolder) holder, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createPlaylistViewHolder(viewGroup, viewType);
    }

    public void addPlaylist(PlaylistArrayVideoObject playlistObject) {
        playlists.add(playlistObject);
        notifyDataSetChanged();
    }

    public PlaylistAdapter(Activity a) {
        this.activity = a;
        this.playlists = new ArrayList<>();
    }

    public PlaylistViewHolder createPlaylistViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout parameters on the item layout's root are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_ft_recycleview, null);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(view);
        return viewHolder;
    }

    @SuppressLint("NewApi")
    public void bindPlaylistViewHolder(PlaylistViewHolder holder, final int position) {
        final String keyword = this.playlists.get(position).getName();
        final ArrayList<VideoObject> videos = this.playlists.get(position).getVideos();
        holder.title.setText(keyword);
        // A new inner adapter is built on every bind, so a recycled row drops the previous
        // playlist's adapter and click listener.
        final VideoListAdapter adapter = new VideoListAdapter(activity);
        adapter.setVideos(videos);
        adapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                if (PlaylistAdapter.this.listener != null) {
                    // Passes the inner adapter's list so the receiver can look up the tapped video
                    // by the given index.
                    PlaylistAdapter.this.listener.onVideoClick(v, index, adapter.getVideos());
                }
            }
        });
        holder.videoList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        holder.videoList.setLayoutManager(layoutManager);
        holder.videoList.setAdapter(adapter);
        holder.videoList.setNestedScrollingEnabled(false);
        holder.seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MoreVideoActivity.class);
                // Normalises the name captured at bind time; for example " Action Movies " is sent
                // as "action movies". toLowerCase uses the default locale.
                intent.putExtra("keyword", keyword.toLowerCase().trim());
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, though the constructor always assigns one.
        return this.playlists != null ? this.playlists.size() : 0;
    }

    public void setListener(PlaylistClickListener listener) {
        this.listener = listener;
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView title, seeAll;
        RecyclerView videoList;

        public PlaylistViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.txt_name);
            videoList = (RecyclerView) v.findViewById(R.id.recycler_view);
            seeAll = (TextView) v.findViewById(R.id.txt_see_all);
        }
    }

    public interface PlaylistClickListener {
        void onVideoClick(View v, int position, ArrayList<VideoObject> list);
    }
}
